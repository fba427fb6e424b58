/*
 * Abstract fragment base that builds its view eagerly: every constructor calls the subclass's
 * intView and keeps the result, and getView returns it. requestHttpSend issues an xUtils request
 * and hands the response body to the subclass's processFinalData, or shows a toast on failure.
 */
package com.brinevo.ibu.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 基类
 */
public abstract class BasePager extends Fragment {
    public Context context;
    public String result;
    public Activity activity;

    private View view;
    public BasePager(Context context,Activity activity){
        this.context = context;
        this.activity = activity;
        // intView runs during this constructor, before subclass field initializers, so it must not
        // rely on subclass fields.
        this.view = intView();
    }
    public BasePager(Context context,Activity activity,String result){
        this.context = context;
        this.activity = activity;
        this.result = result;
        this.view = intView();
    }
    /**
     * This constructor leaves activity and result null.
     */
    public BasePager(Context context){
        this.context = context;
        this.view = intView();
    }
    public abstract View intView();

    @Override
    public View getView(){
        return this.view;
    }


    //http请求
    public void requestHttpSend(HttpRequest.HttpMethod requesMethod, String url, RequestParams params){
        // A new HttpUtils is created for each call, and the toast on failure uses the stored
        // context.
        HttpUtils http = new HttpUtils();
        http.send(requesMethod, url,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        processFinalData(responseInfo.result);

                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(context,"网络连接异常",Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * 解析数据
     * @param result
     */
    protected abstract void processFinalData(String result);

}
