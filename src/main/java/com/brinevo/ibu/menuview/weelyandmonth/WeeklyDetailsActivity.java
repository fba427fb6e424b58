/*
 * Shows one weekly report's details, chosen by the "id" intent extra. onCreate first binds the
 * views, then sends a signed POST to Config.GET_WEEKREPORT_INFO_URL with device and session
 * headers from Config. The signature is the SHA1 of username, id and Config.KEY joined as a query
 * string. On success, Gson maps the JSON body to WeekDetailsModel, and its title, creation date,
 * this-week content and next-week content fill the four text views.
 */
package com.brinevo.ibu.menuview.weelyandmonth;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.CryptoUtil;
import com.brinevo.ibu.model.WeekDetailsModel;
import com.brinevo.ibu.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WeeklyDetailsActivity extends AppCompatActivity {
    private TitleBarView tbv_title;
    private TextView tvDate, etThisweek, etNext,tv_titless;
    private Gson gson;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weeklydetailsactivity);
        // If the extra is missing, id is null, and Java string concatenation puts the text "null"
        // into the signed string.
        id = getIntent().getStringExtra("id");
        // Views are bound before the request starts, because the success callback writes straight
        // into these fields.
        assignViews();
        gson = new Gson();
        // The signed input is "username=<name>&id=<id>" plus "&key=<key>" added below, and the
        // same username and id go out as form fields.
        String partner = "username=" + Config.USERNAME;
        partner += ("&id=" + id );
        RequestParams requestParams = new RequestParams();
        requestParams.addHeader("imei", Config.IMEI);
        requestParams.addHeader("version", "V3R51A1P1");
        requestParams.addHeader("SEED", Config.SEED);
        requestParams.addHeader("SessionId", Config.NEWSESSIONID);
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("username", Config.USERNAME));
        nameValuePairs.add(new BasicNameValuePair("id", id));
        nameValuePairs.add(new BasicNameValuePair("signiture", CryptoUtil.SHA1(partner + "&key=" + Config.KEY)));
        requestParams.addBodyParameter(nameValuePairs);
        final HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, Config.GET_WEEKREPORT_INFO_URL, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("TAG", responseInfo.result);
                //解析json数据
                WeekDetailsModel weekDetailsModel = gson.fromJson(responseInfo.result, WeekDetailsModel.class);
                // The model's fields are shown as received, with no formatting applied to the date
                // or content.
                tv_titless.setText(weekDetailsModel.reportTitle);
                tvDate.setText(weekDetailsModel.reportcreatedate);
                etThisweek.setText(weekDetailsModel.reportContent);
                etNext.setText(weekDetailsModel.reportContentNext);
            }

            // On failure a short message is shown, and the views keep their layout defaults.
            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("TAG", "load weekly report failed: " + s, e);
                Toast.makeText(getApplicationContext(), "周报加载失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void assignViews() {
        tbv_title = (TitleBarView) findViewById(R.id.tbv_title);
        tbv_title.setTitle("周报详情");
        tvDate = (TextView) findViewById(R.id.tv_date);
        tv_titless = (TextView) findViewById(R.id.tv_titless);
        // Only the this-week content view is given scrolling; the other views use their layout
        // behavior.
        etThisweek = (TextView) findViewById(R.id.et_thisweek);
        etNext = (TextView) findViewById(R.id.et_next);
        // 让TextView具有可滚动性
        etThisweek.setMovementMethod(ScrollingMovementMethod.getInstance());
    }
}
