/*
 * Sends theme requests to a server through HttpConsumingTask: one fetches the theme list for a
 * business, and the other adds a theme. Both build the same headers (a fixed session id, the
 * device IMEI and version R2). Both bodies hold the configured username plus a JSON string under
 * data, and the reply goes to the given UICallBack. The latest task is kept in httpConsumingTask
 * so that cancleTask can stop it.
 */
package com.garratia.ibu.location.module.locationui.biz;

import android.app.ProgressDialog;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.location.common.entity.Entity;
import com.garratia.ibu.location.common.entity.ThemeRequesEntity;
import com.garratia.ibu.location.common.intf.HttpConsumingTask;
import com.garratia.ibu.location.common.intf.RequestEntity;
import com.garratia.ibu.location.common.intf.UICallBack;

import java.util.HashMap;

public class ThemeBiz {
    private ProgressDialog progressDialog;
    private Context context;
    /**
     * Holds only the most recently started request; starting another one replaces it, so
     * cancleTask cannot reach earlier ones.
     */
    public HttpConsumingTask<Entity> httpConsumingTask;
    
    public ThemeBiz(Context context){
        this.context=context;
    }
    
    
    /**
     * reques must be a ThemeRequesEntity or the cast throws ClassCastException. The JSON carries
     * its businessId and the fixed type daily.
     */
    public void getListTheme(String url,Entity reques,UICallBack uiCallBack){
        final ThemeRequesEntity themeRequesEntity=(ThemeRequesEntity)reques;
        HashMap<String, String> hashMapHead = new HashMap<String, String>();
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        hashMapHead.put("SessionId", "232323232");
        // getDeviceId needs the phone-state permission and throws SecurityException without it.
        hashMapHead.put("imei", tm.getDeviceId());
        hashMapHead.put("version", "R2");
        HashMap<String, String> hashMapBody=new HashMap<String, String>();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("businessId", themeRequesEntity.businessId);
        jsonObject.addProperty("businessBehType", "daily");
        hashMapBody.put("username", Config.USERNAME);
        hashMapBody.put("data", jsonObject.toString());
        RequestEntity entity=new RequestEntity(url,hashMapHead,hashMapBody);
        // doCancel is left empty, so cancelling runs no extra cleanup here.
        httpConsumingTask = new HttpConsumingTask<Entity>(uiCallBack, context) {
            @Override
            protected void doCancel() {

            }
        };
        httpConsumingTask.execute(entity);
    }
    
    
    
    public void addTheme(String url,Entity reques,UICallBack uiCallBack){
        final ThemeRequesEntity themeRequesEntity=(ThemeRequesEntity)reques;
        HashMap<String, String> hashMapHead = new HashMap<String, String>();
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        hashMapHead.put("SessionId", "232323232");
        hashMapHead.put("imei", tm.getDeviceId());
        hashMapHead.put("version", "R2");
        HashMap<String, String> hashMapBody=new HashMap<String, String>();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("businessId", themeRequesEntity.businessId);
        jsonObject.addProperty("businessBehType", "daily");
        // On top of the list request's fields, an added theme carries its behthem and createtime.
        jsonObject.addProperty("behthem", themeRequesEntity.behthem);
        jsonObject.addProperty("createtime", themeRequesEntity.createtime);
        hashMapBody.put("username", Config.USERNAME);
        hashMapBody.put("data", jsonObject.toString());
        RequestEntity entity=new RequestEntity(url,hashMapHead,hashMapBody);
        httpConsumingTask = new HttpConsumingTask<Entity>(uiCallBack, context) {
            @Override
            protected void doCancel() {

            }
        };
        httpConsumingTask.execute(entity);
    }
    
    
    
    /**
     * Does nothing if no request has been started yet.
     */
    public void cancleTask(){
        if(httpConsumingTask!=null){
            httpConsumingTask.cancel();
        }
    }
}
