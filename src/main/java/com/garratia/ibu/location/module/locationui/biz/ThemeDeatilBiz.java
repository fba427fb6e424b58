/*
 * Sends two requests for a single theme through HttpConsumingTask: one fetches its details and the
 * other uploads a location record for it. The detail request takes its session id and IMEI from
 * Config, uses version V3R51A1P1 and posts behid as a plain body field. The upload uses a fixed
 * session id, the device IMEI and version R2, and wraps its fields in a JSON string under data.
 * Each call replaces httpConsumingTask, which is what cancleTask cancels.
 */
package com.garratia.ibu.location.module.locationui.biz;

import android.app.ProgressDialog;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.location.common.entity.Entity;
import com.garratia.ibu.location.common.entity.LocationEntity;
import com.garratia.ibu.location.common.entity.ThemeRequesEntity;
import com.garratia.ibu.location.common.intf.HttpConsumingTask;
import com.garratia.ibu.location.common.intf.RequestEntity;
import com.garratia.ibu.location.common.intf.UICallBack;

import java.util.HashMap;

public class ThemeDeatilBiz {
    private ProgressDialog progressDialog;
    private Context context;
    public HttpConsumingTask<Entity> httpConsumingTask;

    public ThemeDeatilBiz(Context context) {
        this.context = context;
    }

    /**
     * reques must be a ThemeRequesEntity; its behid selects the theme, and the reply goes to
     * uiCallBack.
     */
    public void getDetailTheme(String url, Entity reques, UICallBack uiCallBack) {
        final ThemeRequesEntity loctionEntity = (ThemeRequesEntity) reques;
        HashMap<String, String> hashMapHead = new HashMap<String, String>();
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        hashMapHead.put("SessionId", Config.SESSIONID);
        hashMapHead.put("imei", Config.IMEI);
        hashMapHead.put("version", "V3R51A1P1");
        HashMap<String, String> hashMapBody = new HashMap<String, String>();
        hashMapBody.put("username", Config.USERNAME);
        hashMapBody.put("behid", loctionEntity.behid);
        RequestEntity entity = new RequestEntity(url, hashMapHead,
                hashMapBody);
        httpConsumingTask = new HttpConsumingTask<Entity>(uiCallBack,
                context) {
            @Override
            protected void doCancel() {

            }
        };
        httpConsumingTask.execute(entity);
    }

    public void uploadLoaction(String url, Entity reques, UICallBack uiCallBack) {
        // reques must be a LocationEntity, or the cast throws ClassCastException.
        final LocationEntity loctionEntity = (LocationEntity) reques;
        HashMap<String, String> hashMapHead = new HashMap<String, String>();
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        hashMapHead.put("SessionId", "232323232");
        // getDeviceId throws SecurityException without the phone-state permission.
        hashMapHead.put("imei", tm.getDeviceId());
        hashMapHead.put("version", "R2");
        HashMap<String, String> hashMapBody = new HashMap<String, String>();
        JsonObject jsonObject = new JsonObject();
        // The server's behid field takes the entity's themeId, which ties the location to a theme.
        jsonObject.addProperty("behid", loctionEntity.themeId);
        jsonObject.addProperty("locationinfo", loctionEntity.locationinfo);
        jsonObject.addProperty("createtime", loctionEntity.createtime);
        hashMapBody.put("username", Config.USERNAME);
        hashMapBody.put("data", jsonObject.toString());
        RequestEntity entity = new RequestEntity(url, hashMapHead,
                hashMapBody);
        httpConsumingTask = new HttpConsumingTask<Entity>(uiCallBack,
                context) {
            @Override
            protected void doCancel() {

            }
        };
        httpConsumingTask.execute(entity);
    }

    /**
     * Cancels only the most recent request, and does nothing if none was started.
     */
    public void cancleTask() {
        if (httpConsumingTask != null) {
            httpConsumingTask.cancel();
        }
    }

}
