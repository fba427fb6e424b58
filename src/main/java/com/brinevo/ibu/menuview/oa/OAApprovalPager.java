package com.brinevo.ibu.menuview.oa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.belvolin.activity.IBUMainActivity;
import com.belvolin.customer.IBUSearchPublicActivity;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.CryptoUtil;
import com.brinevo.ibu.base.BasePager;
import com.brinevo.ibu.model.OAApplyPagerModel;
import com.brinevo.ibu.utils.HttpUtilsComm;
import com.brinevo.ibu.utils.ToastUtils;
import com.brinevo.ibu.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

//oa审批流程 代码与OAApplyPager 相同
@SuppressLint("ValidFragment")
public class OAApprovalPager extends BasePager implements   AdapterView.OnItemClickListener, XListView.IXListViewListener, View.OnClickListener {

    private ProgressBar loading;
    /**
     * Set by onRefresh so the next accepted reply empties allData first; onLoadMore clears it so
     * replies append.
     */
    private boolean onRefresh = false;
    /**
     * Page to ask for next; starts at 1 and rises by one with each accepted reply.
     */
    private int thispager = 1;
    private XListView lv_content;
    /**
     * Shared with the adapter and never reassigned, so every change is made in place and shown by
     * a notify.
     */
    private final List<OAApplyPagerModel.WorkflowListEntity> allData = new ArrayList<>();
    private Gson gson;

    /**
     * Page count from the last accepted reply, checked by onLoadMore before each request.
     */
    private int totalPager;
    /**
     * Keyword used by refresh and load-more; empty until again() sets it.
     */
    public String realValue = "";

    public OAApprovalPager(Context context, FragmentActivity activity, String isShow) {
        super(context, activity, isShow);
    }

    @Override
    public View intView() {
        // Uses the same layout as OAApplyPager; the search button is kept only as a local, since
        // just its click listener is needed.
        View inflate = View.inflate(context, R.layout.oaapplypager, null);
        gson = new Gson();
        lv_content = (XListView) inflate.findViewById(R.id.lv_content);
        Button bt_search = (Button) inflate.findViewById(R.id.btn_top_public_search);

        loading = (ProgressBar) inflate.findViewById(R.id.loading);
        lv_content.setOnItemClickListener(this);
        lv_content.setXListViewListener(this);
        bt_search.setOnClickListener(this);
        RequestParams params = getRequestParams(1, "");
        requestHttpSend(HttpRequest.HttpMethod.POST, Config.OA_ALLLIST, params);


        return inflate;
    }

    // 接著数据
    @Override
    protected void processFinalData(String result) {
        Log.i("OAApprovalPager", result);
        // As in the apply list, only a body whose parsed code is "100" passes and its rows are used.
        if (!TextUtils.isEmpty(result) && "100".equals(gson.fromJson(result, OAApplyPagerModel.class).code)) {
            loading.setVisibility(View.GONE);
            OAApplyPagerModel oaApplyPagerModel = gson.fromJson(result, OAApplyPagerModel.class);
            if ("100".equals(oaApplyPagerModel.code)) {
                this.totalPager = oaApplyPagerModel.totalpage;

                // With totalpage 2, the replies for pages 1 and 2 move thispager to 2 and then 3,
                // and 3 is past totalPager.
                thispager++;
                lv_content.setPullLoadEnable(true); //可以加载更多
                lv_content.setPullRefreshEnable(true); //可以刷新
                lv_content.setAutoLoadEnable(true);
                List<OAApplyPagerModel.WorkflowListEntity> workflowList = oaApplyPagerModel.workflowList;
                // Fewer than 10 rows is taken as the last page, so pull-to-load, just turned on,
                // is turned off again.
                if (workflowList.size() < 10) {
                    lv_content.setPullLoadEnable(false);
                }
                if (onRefresh) {
                    allData.clear();
                }
                allData.addAll(workflowList);
                // Built once on the first accepted reply; later replies change allData and only
                // notify.
                if (adapter == null) {
                    adapter = new OAApp_ly_proval_Adapter(context, allData);
                    lv_content.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

        } else {
            // Any other reply hides loading and turns off refresh, load-more and auto-load, with
            // no message shown.
            lv_content.setPullLoadEnable(false);
            loading.setVisibility(View.GONE);
            lv_content.setPullRefreshEnable(false);
            lv_content.setAutoLoadEnable(false);
        }

    }

    @NonNull
    public RequestParams getRequestParams(int pager, String keyWord) {
        // 参数签名
        String data = "username=" + Config.USERNAME;
        data += "&currentpage=" + pager;
        data += "&data=" + setJsonData(keyWord);

        // 将表单的值放入集合中
        List<BasicNameValuePair> filedParameter = new ArrayList<>();
        filedParameter.add(new BasicNameValuePair("username",  Config.USERNAME));
        filedParameter.add(new BasicNameValuePair("currentpage", pager + ""));
        filedParameter.add(new BasicNameValuePair("data", setJsonData(keyWord)));
        // The signature covers username, currentpage and data in field order, then the key: SHA1
        // of "username=...&currentpage=...&data=...&key=...". Any change to a sent field must be
        // mirrored here.
        String signiture = data + "&key=" + Config.KEY;
        String signiture_SHA1 = CryptoUtil.SHA1(signiture);
        filedParameter.add(new BasicNameValuePair("signiture", signiture_SHA1));
        return HttpUtilsComm.getRequestParams(filedParameter);
    }

    /**
     * Backslashes are doubled first, then quotes are escaped, so the escape added for a quote is
     * not doubled; x\y becomes "keyWord":"x\\y".
     */
    private String setJsonData(String keyWord) {
        // 转义关键字中的反斜杠和引号，保证 JSON 合法
        String escaped = keyWord == null ? null : keyWord.replace("\\", "\\\\").replace("\"", "\\\"");
        String search = "\"keyWord\":\"" + escaped + "\"";
        return "{\"flag\":\"todoList\"," + search + "}";
    }

    private OAApp_ly_proval_Adapter adapter;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 1 maps to allData[0]; position 0 and positions past the last row open nothing.
        if (position > 0 && position < allData.size() + 1) {
            // The intent is started through context cast to IBUMainActivity with request code
            // 9999, so this pager needs an IBUMainActivity context or the cast throws
            // ClassCastException.
            Intent intent = new Intent(context, OAApprovalDetails_Activity.class);
            intent.putExtra("id", allData.get(position - 1).id + "");
            intent.putExtra("status", allData.get(position - 1).status);


         ((IBUMainActivity)context).startActivityForResult(intent, 9999);
        }
    }

    @Override
    public void onRefresh() {
        // Back to page 1 with the current keyword; the reply replaces the rows instead of adding
        // to them.
        onRefresh = true;
        thispager = 1;
        RequestParams params = getRequestParams(thispager, realValue);
        requestHttpSend(HttpRequest.HttpMethod.POST, Config.OA_ALLLIST, params);
        lv_content.setRefreshTime("刚刚");
        lv_content.stopRefresh();

    }


    @Override
    public void onLoadMore() {
        onRefresh = false;
        // Within totalPager the page in thispager is requested; past it only the last-page toast
        // shows, pull-to-load stays on, and each further pull shows the toast again.
        if (thispager <= totalPager) {
            RequestParams params = getRequestParams(thispager, realValue);
            requestHttpSend(HttpRequest.HttpMethod.POST, Config.OA_ALLLIST, params);
        } else {
            ToastUtils.show(context, "已经加载到最后一页", 0);
        }
        lv_content.stopLoadMore();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Starts IBUSearchPublicActivity with type 6 from the host activity under request code
            // 10086, so that activity, not this pager, receives the result.
            case R.id.btn_top_public_search:
                Intent intent = new Intent();
                intent.setClass(context, IBUSearchPublicActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 6);
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, 10086);
                break;
        }
    }
    /**
     * Stores the new keyword, resets to page 1, empties and redraws the list at once, then
     * requests page 1 to refill it.
     */
    public void again(String realValuessdfs) {
        this.realValue = realValuessdfs;
        thispager = 1;
        allData.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        RequestParams params = getRequestParams(1, realValue);
        requestHttpSend(HttpRequest.HttpMethod.POST, Config.OA_ALLLIST, params);
    }

}
