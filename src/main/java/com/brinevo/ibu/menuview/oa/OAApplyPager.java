/*
 * Lists the workflows fetched with flag myList for Config.USERNAME as a paged, pull-to-refresh
 * list, and opens OAApplyDetails_Activity for a tapped row. intView builds the view and asks for
 * page 1 with an empty keyword. onRefresh, onLoadMore and again send further requests to
 * Config.OA_ALLLIST, each built by getRequestParams with a SHA1 signature over its fields.
 * processFinalData parses the JSON text into OAApplyPagerModel and adds its rows to allData, which
 * the adapter shows. The fields thispager, totalPager, onRefresh and realValue carry the paging
 * position, the replace-or-append mode and the current keyword between these calls.
 */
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
import android.widget.TextView;

import com.google.gson.Gson;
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

/*
* oa流程已申请 界面
* */
@SuppressLint("ValidFragment")
public class OAApplyPager extends BasePager implements OAFragment.SetResultListener, AdapterView.OnItemClickListener, XListView.IXListViewListener, View.OnClickListener {


    private ProgressBar loading;
    /**
     * True after a refresh, so the next accepted reply empties allData before adding its rows;
     * onLoadMore sets it back to false so replies append.
     */
    private boolean onRefresh = false;
    /**
     * Next page number to ask for; it starts at 1 and goes up by one after each accepted reply, so
     * it is 2 once page 1 has arrived.
     */
    private int thispager = 1;
    private XListView lv_content;
    /**
     * The adapter is given this same list; because the field is final, it is only cleared and
     * refilled in place, and the adapter keeps seeing the current rows.
     */
    private final List<OAApplyPagerModel.WorkflowListEntity> allData = new ArrayList<>();
    private Gson gson;

    /**
     * Page count from the last accepted reply; onLoadMore stops sending once thispager is past it.
     */
    private int totalPager;
    /**
     * Keyword sent by refresh and load-more; it stays empty until again() stores one.
     */
    public String realValue = "";
    private TextView textView;
    private Button bt_search;
    private TextView tv;

    public OAApplyPager(Context context, FragmentActivity activity, String isShow) {
        super(context, activity, isShow);
    }

    @Override
    public View intView() {
        // The listeners are set before the first request goes out, and the adapter is not made
        // here but on the first accepted reply.
        View inflate = View.inflate(context, R.layout.oaapplypager, null);
        gson = new Gson();
        textView = (TextView) inflate.findViewById(R.id.tv);
        lv_content = (XListView) inflate.findViewById(R.id.lv_content);
        bt_search = (Button) inflate.findViewById(R.id.btn_top_public_search);
        loading = (ProgressBar) inflate.findViewById(R.id.loading);
        lv_content.setOnItemClickListener(this);
        bt_search.setOnClickListener(this);
        lv_content.setXListViewListener(this);
        RequestParams params = getRequestParams(1, "");
        requestHttpSend(HttpRequest.HttpMethod.POST, Config.OA_ALLLIST, params);


        return inflate;
    }

    // 接著数据
    @Override
    public void processFinalData(String result) {
        Log.i("OAApplyPager", result);
        // Only a body whose parsed code is "100" passes this check and has its rows shown. Any other
        // body hides loading and blocks further pulls.
        if (!TextUtils.isEmpty(result) && "100".equals(gson.fromJson(result, OAApplyPagerModel.class).code)) {
            loading.setVisibility(View.GONE);
            OAApplyPagerModel oaApplyPagerModel = gson.fromJson(result, OAApplyPagerModel.class);
            if ("100".equals(oaApplyPagerModel.code)) {
                List<OAApplyPagerModel.WorkflowListEntity> workflowList = oaApplyPagerModel.workflowList;
                // With totalpage 3, the replies for pages 1, 2 and 3 leave thispager at 2, 3 and
                // 4; at 4 onLoadMore shows the last-page toast instead of sending.
                this.totalPager = oaApplyPagerModel.totalpage;
                thispager++;
                lv_content.setPullLoadEnable(true); //可以加载更多
                lv_content.setPullRefreshEnable(true); //可以刷新
                lv_content.setAutoLoadEnable(true);
                // Pull-to-load was just turned on; a page with fewer than 10 rows is taken as the
                // last one and turns it off again.
                if (workflowList.size() < 10) { //点击更多时候 数据到底提示
                    lv_content.setPullLoadEnable(false);
                }
                if (onRefresh) {
                    allData.clear();
                }
                allData.addAll(workflowList);


                // The adapter is built once around allData; later replies change that same list
                // and only need a notify.
                if (adapter == null) {
                    adapter = new OAApp_ly_proval_Adapter(context, allData);
                    lv_content.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

        } else {
            lv_content.setPullLoadEnable(false);
            loading.setVisibility(View.GONE);
            lv_content.setPullRefreshEnable(false);
            lv_content.setAutoLoadEnable(false);
            ToastUtils.show(context, "没有数据", 0);
        }

    }


    @NonNull
    public RequestParams getRequestParams(int pager, String keyWord) {
        // 参数签名
        String data = "username=" + Config.USERNAME;
        // For page 2 and keyword abc the signed text so far is
        // username=<name>&currentpage=2&data={"flag":"myList","keyWord":"abc"}.
        data += "&currentpage=" + pager;
        data += "&data=" + setJsonData(keyWord);

        // 将表单的值放入集合中

        List<BasicNameValuePair> filedParameter = new ArrayList<>();
        filedParameter.add(new BasicNameValuePair("username", Config.USERNAME));
        filedParameter.add(new BasicNameValuePair("currentpage", pager + ""));
        filedParameter.add(new BasicNameValuePair("data", setJsonData(keyWord)));
        // The signed string joins the same three field values in the same order, with the key
        // last: username=...&currentpage=...&data=...&key=.... Changing a sent field without
        // changing this string makes the signature disagree with it.
        String signiture = data + "&key=" + Config.KEY;
        String signiture_SHA1 = CryptoUtil.SHA1(signiture);
        filedParameter.add(new BasicNameValuePair("signiture", signiture_SHA1));
        return HttpUtilsComm.getRequestParams(filedParameter);
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslash put in front of a quote
     * is not doubled again; a"b becomes {"flag":"myList","keyWord":"a\"b"}.
     */
    private String setJsonData(String keyWord) {
        // 转义关键字中的反斜杠和引号，保证 JSON 合法
        String escaped = keyWord == null ? null : keyWord.replace("\\", "\\\\").replace("\"", "\\\"");
        String search = "\"keyWord\":\"" + escaped + "\"";
        return "{\"flag\":\"myList\"," + search + "}";
    }

    private OAApp_ly_proval_Adapter adapter;

    // 回调函数到这里会被回调
    @Override
    public void setResults(String word) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions are one above allData indexes, so position 1 opens allData[0]; position 0
        // and positions past the last row open nothing.
        if (position > 0 && position < allData.size() + 1) {
            Intent intent = new Intent(context, OAApplyDetails_Activity.class);
            intent.putExtra("id", allData.get(position - 1).id + "");
            intent.putExtra("status", allData.get(position - 1).status);
            context.startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // Restarts at page 1 with the keyword in realValue and marks the reply as a replacement
        // for the current rows.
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
        // Sends the page in thispager only while it is within totalPager; past it, shows the
        // last-page toast and turns pull-to-load off.
        if (thispager <= totalPager) {
            RequestParams params = getRequestParams(thispager, realValue);
            requestHttpSend(HttpRequest.HttpMethod.POST, Config.OA_ALLLIST, params);
        } else {
            ToastUtils.show(context, "已经加载到最后一页", 0);
            lv_content.setPullLoadEnable(false);
        }
        // Runs in both branches, so the load-more state ends whether or not a request was sent.
        lv_content.stopLoadMore();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens IBUSearchPublicActivity with type 6 through the host activity under request
            // code 10085, so the result is delivered to that activity and not to this pager.
            case R.id.btn_top_public_search:
                Intent intent = new Intent();
                intent.setClass(context, IBUSearchPublicActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 6);
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, 10085);
                break;
        }
    }

    /**
     * Starts a new search: stores the keyword, goes back to page 1, empties allData and redraws at
     * once, then asks for page 1, whose rows then fill the emptied list.
     */
    public void again(String realValuessdfs) {
        this.realValue = realValuessdfs;
        thispager = 1;
        allData.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        RequestParams params = getRequestParams(1, realValue);
        requestHttpSend(HttpRequest.HttpMethod.POST, Config.OA_ALLLIST, params);
    }
}
