/*
 * Loads the company notice list page by page from the notice list endpoint into an XListView, with
 * pull-to-refresh, load-more and keyword search. Each request is a signed POST built by
 * getRequestParams. Responses come back through processFinalData, which appends the entries to
 * allData and advances thispager. Refresh and search restart at page 1, and load-more asks for
 * thispager as long as it does not pass totalPager. Tapping an unread entry marks it read on the
 * server before opening its details.
 */
package com.brinevo.ibu.menuview.announcement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.belvolin.customer.IBUSearchPublicActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.CryptoUtil;
import com.brinevo.ibu.base.BasePager;
import com.brinevo.ibu.model.CompanyPagetr_Model;
import com.brinevo.ibu.utils.HttpUtilsComm;
import com.brinevo.ibu.utils.ToastUtils;
import com.brinevo.ibu.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

@SuppressLint("ValidFragment")
public class CompanyNoticesPager extends BasePager implements AdapterView.OnItemClickListener, XListView.IXListViewListener,View.OnClickListener{
    private XListView   lv_content;
    private Gson gson;
    /**
     * Set by onRefresh and cleared by onLoadMore; when true, the next successful response replaces
     * allData instead of appending to it.
     */
    private boolean onRefresh=false;
    private int totalPager;
    private ProgressBar loading;
    /**
     * Shared with the adapter by reference, so it is changed in place and never reassigned.
     */
    private final List<CompanyPagetr_Model.WorkflowDispatchListEntity> allData=new ArrayList<>();
    /**
     * Next page to request; it starts at 1 and goes up by one after each successful response.
     */
    private int thispager=1;
    private NoticeAllLists_Adapter adapter;
    private Button bt_search;

    /**
     * The current search keyword, reused by refresh and load-more so that paging stays within the
     * search results.
     */
    public String realValue = "";


    public CompanyNoticesPager(Context context, Activity activity) {
        super(context,activity);
    }

    @Override
    public View intView() {
        gson = new Gson();
        View view = View.inflate(context, R.layout.factorypager,null);
        bt_search = (Button) view.findViewById(R.id.btn_top_public_search);
        lv_content = (XListView) view.findViewById(R.id.xlv_listview);
        loading = (ProgressBar) view.findViewById(R.id.loading);
        // The first page is requested with an empty keyword as soon as the view is built.
        RequestParams params=getRequestParams(1,"");
        requestHttpSend(HttpRequest.HttpMethod.POST, Config.NOTICE_ALLLIST, params);
        bt_search.setOnClickListener(this);
        lv_content.setOnItemClickListener(this);
        lv_content.setXListViewListener(this);

        return view;
    }

    @NonNull
    public RequestParams getRequestParams(int pager,String keyWord) {
        // The signed string must list the same fields, in the same order and with the same values,
        // as the pairs that are sent. For page 2 it reads
        // username=<user>&currentpage=2&data=<json>, and SHA1 is taken over it with &key= and the
        // configured key appended.
        String map="username="+ Config.USERNAME;
        map+="&currentpage="+pager;
        map+="&data="+setJsonData(keyWord);
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("username", Config.USERNAME));
        nameValuePairs.add(new BasicNameValuePair("currentpage", ""+pager));
        nameValuePairs.add(new BasicNameValuePair("data", setJsonData(keyWord)));
        nameValuePairs.add(new BasicNameValuePair("signiture", CryptoUtil.SHA1(map + "&key=" + Config.KEY)));
        return HttpUtilsComm.getRequestParams(nameValuePairs);
    }
    private String setJsonData(String keyWord){
        if (keyWord != null) {
            // Backslashes are escaped before quotes so the added quote escapes are not doubled;
            // for example, the keyword a"b becomes a\"b inside the JSON string.
            keyWord = keyWord.replace("\\", "\\\\").replace("\"", "\\\"");
        }
        String s="\"keyWord\":\""+keyWord+"\"";
        return "{"+"\"flag\":\"todoList\","+s+"}";

    }
    @Override
    protected void processFinalData(String result) {
        // The parsed code must equal "100" before any data is used.
        if(!TextUtils.isEmpty(result)&&"100".equals(gson.fromJson(result, CompanyPagetr_Model.class).code)) {
            loading.setVisibility(View.GONE);
            Log.i("OAApplyPager", result);
            CompanyPagetr_Model companypagetr_model = gson.fromJson(result, CompanyPagetr_Model.class);
            if("100".equals(companypagetr_model.code)) {
                // Example: a first load with totalpage 3 leaves thispager at 2; load-more then
                // asks for pages 2 and 3, after which thispager is 4 and onLoadMore shows the
                // last-page toast.
                totalPager = companypagetr_model.totalpage;
                thispager++;
                lv_content.setPullLoadEnable(true);
                lv_content.setPullRefreshEnable(true);
                lv_content.setAutoLoadEnable(true);
                List<CompanyPagetr_Model.WorkflowDispatchListEntity> workflowDispatchList = companypagetr_model.workflowDispatchList;
                // A page with fewer than 10 entries is treated as the last one, so pulling up to
                // load more is turned off.
                if (workflowDispatchList.size() < 10) {
                    lv_content.setPullLoadEnable(false);
                }
                if (onRefresh) {
                    allData.clear();

                }

                allData.addAll(workflowDispatchList);
                if (adapter == null) {
                    adapter = new NoticeAllLists_Adapter(context, allData, "notice");
                    lv_content.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();

                }
            }
        }else{
            // An empty or non-100 response hides the spinner and turns off refresh, load-more and
            // auto-load on the list.
            lv_content.setPullLoadEnable(false);
            loading.setVisibility(View.GONE);
            lv_content.setPullRefreshEnable(false);
            lv_content.setAutoLoadEnable(false);

        }

    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // position 0 是列表头，数据项从 1 开始
        if (position > 0&&position < allData.size()+1) {

            // Only entries flagged 0 are sent to the read endpoint; as in the list request, the
            // signature covers username and id in that order.
            if ("0".equals(allData.get(position - 1).readedFlag)) {//标为已读
                HttpUtils httpUtils = new HttpUtils();
                // The entry is captured here rather than looked up by position again in the
                // callback, because allData may be cleared or reloaded before the response
                // arrives.
                final CompanyPagetr_Model.WorkflowDispatchListEntity clicked = allData.get(position - 1);
                String map = "username=" + Config.USERNAME;
                map += "&id=" + allData.get(position - 1).id;

                List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("username", Config.USERNAME));
                nameValuePairs.add(new BasicNameValuePair("id", "" + allData.get(position - 1).id));
                nameValuePairs.add(new BasicNameValuePair("signiture", CryptoUtil.SHA1(map + "&key=" + Config.KEY)));
                RequestParams paramss = HttpUtilsComm.getRequestParams(nameValuePairs);
                httpUtils.send(HttpRequest.HttpMethod.POST, Config.NOTICE_READDISPATCH, paramss, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // On a 100 code the local flag is set to 1, so the adapter shows the entry
                        // as read without a reload; a failed request leaves it unread.
                        if (!TextUtils.isEmpty(responseInfo.result) && "100".equals(gson.fromJson(responseInfo.result, CompanyPagetr_Model.class).code))
                        {
                            clicked.readedFlag = "1";
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                    }
                });
            }
            // The details screen opens right away, without waiting for the read request, and
            // receives the id as a string.
            Intent intent = new Intent(context, NoticeDetails_Activity.class);
            intent.putExtra("id", allData.get(position - 1).id + "");
            context.startActivity(intent);
        }


    }

    @Override
    public void onRefresh() {
        // Page 1 is requested with the current keyword, and the refresh indicator is stopped as
        // soon as the request is sent.
        onRefresh=true;
        thispager=1;
        RequestParams	params=getRequestParams(thispager,realValue);
        requestHttpSend(HttpRequest.HttpMethod.POST, Config.NOTICE_ALLLIST, params);
        lv_content.setRefreshTime("刚刚");
        lv_content.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        onRefresh=false;
        // thispager already points past the last loaded page, so it is compared with totalPager
        // directly.
        if(thispager<=totalPager) {
            RequestParams params = getRequestParams(thispager,realValue);
            requestHttpSend(HttpRequest.HttpMethod.POST, Config.NOTICE_ALLLIST, params);
        }else{
            ToastUtils.show(context,"已经加载到最后一页",0);
        }
        lv_content.stopLoadMore();
    }

    /**
     * 按关键字重新请求第一页数据
     */
    public void again(final String value) {//value 为要搜索的最新关键字
        realValue = value;
        thispager = 1;
        // allData is emptied and the adapter notified at once, so old results disappear before the
        // first page for the new keyword arrives.
        allData.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        RequestParams params = getRequestParams(1, realValue);
        requestHttpSend(HttpRequest.HttpMethod.POST, Config.NOTICE_ALLLIST, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_top_public_search:
                Intent intent = new Intent();
                intent.setClass(context, IBUSearchPublicActivity.class);
                Bundle bundle = new Bundle();
                // The search screen receives type 6 and request code 10086; the owning fragment
                // matches 10086 and calls again with the returned keyword.
                bundle.putInt("type", 6);
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, 10086);
                break;
        }
    }
}
