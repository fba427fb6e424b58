/*
 * Shows a paged list of business posts fetched from a server, with pull-down to reload page 1 and
 * pull-up to load the next page. getList shows a progress dialog, builds a JSON body holding the
 * page number and posts it on a new thread. The worker parses the reply into BusinessEntity
 * objects and sends exactly one Message to mHandler, which runs on the UI thread and updates
 * mBusinessList, the adapter, the dialog and the pull indicator. A broadcast with the action named
 * in myDownLoadsBusiRef also reloads page 1. mCurrentpage and mTotalpage are written by the worker
 * and read by the refresh listener, and mDestroyed makes the handler drop replies that arrive
 * after onDestroy.
 */
package com.belvolin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.belvolin.adapter.IBUBUsinessAdapter;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.location.common.entity.BusinessEntity;
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshBase;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IBUBusinessListActivity extends BaseActivity {

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private IBUBUsinessAdapter myAdapter;
    private ArrayList<BusinessEntity> mBusinessList = new ArrayList<BusinessEntity>();
    private ImageButton mImageButtonBack;
    private ImageButton mImageButtonAdd;

    /**
     * Registered in initData and unregistered in onDestroy, so it only delivers reloads while the
     * activity exists.
     */
    private myDownLoadsBusiRef mDownLoadsBusiRef;

    /**
     * Both start at 1 and are overwritten from the reply's "currentpage" and "totalpage" on
     * success; pull-up loads more only while mTotalpage > mCurrentpage.
     */
    private int mCurrentpage = 1;
    private int mTotalpage = 1;

    /**
     * Holds the reply's "tip" text, written by the worker thread and shown by the failure toast;
     * each worker resets it to "" first.
     */
    private String resultString;

    private String mTitle;
    private String mContent;

    /**
     * Set on the UI thread before the worker thread starts. Each worker uses the value copied when
     * it was started as the request body.
     */
    private String map;
    // dialog
    private GarratiaProgressDialog pbDialog;
    /**
     * Set in onDestroy; checked first in handleMessage so no view is touched after the activity is
     * gone.
     */
    private boolean mDestroyed;

    /**
     * Request code passed to NetUtil.NewHttpPost with every list request.
     */
    private static final int BUSINESS_KNOWLEDGE_LIST = 1002;

    /**
     * Message.what values posted by the worker to mHandler, one per request outcome.
     */
    private static final int BUSINESS_KNOWLEDGE_SUCCESS = 100206;
    private static final int BUSINESS_KNOWLEDGE_FAILED = 100202;

    /**
     * Posted when the request throws SocketTimeoutException or ConnectException respectively.
     */
    private static final int HTTP_TIMEOUT = 100104;
    private static final int NETWORK_CONNECTION_FAILS = 100105;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ibu_business_list);
        initView();
        initData();
    }

    /**
     * Must run before initData, which uses every view looked up here.
     */
    void initView() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ibu_bcircle_list_ptlv);
        mListView = mPullToRefreshListView.getRefreshableView();
        mImageButtonBack = (ImageButton) findViewById(R.id.iv_ibu_bcircle_list_back);
        mImageButtonAdd = (ImageButton) findViewById(R.id.ibu_busi_add);
    }

    void initData() {

        /* 注册更新业务圈广播接收器 */
        mDownLoadsBusiRef = new myDownLoadsBusiRef();
        // Listens only for the action constant declared in myDownLoadsBusiRef.
        IntentFilter filter = new IntentFilter();
        filter.addAction(myDownLoadsBusiRef.IBU_DOWNLOADSMYBUSIREF);
        registerReceiver(mDownLoadsBusiRef, filter);

        myAdapter = new IBUBUsinessAdapter(this, mBusinessList);
        mListView.setAdapter(myAdapter);
        mListView.setDividerHeight(1);
        // A fully transparent cache color hint.
        mListView.setCacheColorHint(0x00000000);

        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

                    @Override
                    public void onRefresh(boolean isDown) {
                        // Pull-down resets to page 1 and passes refresh=true, so the list is
                        // cleared before the reply is added.
                        if (isDown) {
                            mCurrentpage = 1;
                            getList(mCurrentpage, true);
                        } else {
                            // For example with mTotalpage 3 and mCurrentpage 2, page 3 is
                            // requested; with both at 3, the indicator is stopped and a last-page
                            // toast is shown without a request.
                            if (mTotalpage > mCurrentpage) {
                                // mCurrentpage is not incremented here; the worker sets it from
                                // the reply's "currentpage" on success.
                                getList(mCurrentpage + 1, false);
                            } else {
                                mPullToRefreshListView.onRefreshComplete();
                                Toast.makeText(IBUBusinessListActivity.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

        mImageButtonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IBUBusinessListActivity.this.finish();
            }
        });

        mImageButtonAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                MobclickAgent.onEvent(IBUBusinessListActivity.this, "main0002");

                Intent intent = new Intent();
                intent.setClass(IBUBusinessListActivity.this, IBUBusinessCircleActivity.class);
                startActivity(intent);
            }
        });

        // First load: page 1 with refresh set, so the list starts from the reply alone.
        getList(mCurrentpage, true);
    }

    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Late replies from workers still running after onDestroy end here without touching
            // views.
            if (mDestroyed) {
                return false;
            }
            switch (msg.what) {

                case BUSINESS_KNOWLEDGE_SUCCESS:
                    closeProgressDialog();
                    mPullToRefreshListView.onRefreshComplete();
                    // arg1 is 1 only for refresh requests; pull-up replies leave arg1 at 0 and are
                    // appended after the existing items.
                    if (msg.arg1 == 1) {
                        mBusinessList.clear();
                    }
                    // msg.obj is the list the worker built, possibly empty if the reply had no
                    // items.
                    mBusinessList.addAll((ArrayList<BusinessEntity>) msg.obj);
                    refreshUI();
                    break;

                // Posted for server code "101". It closes the dialog and ends the pull indicator.
                case -3:
                    closeProgressDialog();
                    mPullToRefreshListView.onRefreshComplete();
                    break;

                case BUSINESS_KNOWLEDGE_FAILED:
                    closeProgressDialog();
                    mPullToRefreshListView.onRefreshComplete();
                    Toast.makeText(
                            IBUBusinessListActivity.this.getApplication(),
                            resultString, Toast.LENGTH_SHORT).show();
                    break;

                case 0:
                    mPullToRefreshListView.onRefreshComplete();
                    refreshUI();
                    break;

                case HTTP_TIMEOUT:
                    closeProgressDialog();
                    mPullToRefreshListView.onRefreshComplete();
                    Toast.makeText(IBUBusinessListActivity.this, R.string.http_timeout, Toast.LENGTH_SHORT).show();
                    break;
                case NETWORK_CONNECTION_FAILS:
                    closeProgressDialog();
                    mPullToRefreshListView.onRefreshComplete();
                    Toast.makeText(IBUBusinessListActivity.this, R.string.http_nocon,
                            Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });

    /**
     * The adapter is notified also when the list is empty.
     */
    private synchronized void refreshUI() {

        myAdapter.notifyDataSetChanged();
    }

    /**
     * Each call starts its own thread; refresh decides whether the handler clears the list before
     * adding the reply.
     */
    private void getList(final int currentPage, final boolean refresh) {
        showProgressDialog(getResources().getText(R.string.string_tip).toString(),
                            getResources().getText(R.string.waiting_tip).toString());
        map = "";
        map = getData(currentPage);
        final String body = map;
        new Thread(new Runnable() {

            @Override
            public void run() {

                // Stays "" when the reply cannot be parsed, which routes the reply to the failure
                // case below.
                String code = "";
                Message message = new Message();
                ArrayList<BusinessEntity> items = new ArrayList<BusinessEntity>();
                resultString = "";

                try {
                    String res = NetUtil.NewHttpPost(Config.IBU_FRIENDBCIRCLE,
                            body, Config.USERNAME, BUSINESS_KNOWLEDGE_LIST);
                    // An empty reply string is reported as a failure without parsing.
                    if (!"".equals(res)) {
                        JSONObject jo = null;
                        try {
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                            resultString = jo.getString("tip");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        if (refresh) {
                            message.arg1 = 1;
                        }
                        if ("100".equals(code)) {
                            message.what = BUSINESS_KNOWLEDGE_SUCCESS;
                            message.obj = items;
                            // A missing or non-numeric page field throws here; the outer catch
                            // turns it into BUSINESS_KNOWLEDGE_FAILED and no items are delivered.
                            mTotalpage = Integer.parseInt(jo.getString("totalpage"));
                            mCurrentpage = Integer.parseInt(jo.getString("currentpage"));
                            JSONArray ja = jo.getJSONArray("items");
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject joo = (JSONObject) ja.get(i);

                                BusinessEntity businessEntity = new BusinessEntity();
                                // Read by position, assuming a leading year-month-day layout:
                                // characters 0-3 are the year, 5-6 the month and 8-9 the day; a
                                // shorter string throws and fails the whole page.
                                String createDate = joo.getString("createDate");
                                businessEntity.setOwnerAccount(joo.getString("ownerAccount"));
                                businessEntity.setContent(joo.getString("contents"));
                                businessEntity.setTitle(joo.getString("title"));
                                businessEntity.setAuthor(joo.getString("employeeName"));
                                businessEntity.setDay(createDate.substring(8, 10));
                                businessEntity.setMonth(createDate.substring(5, 7));
                                businessEntity.setYear(createDate.substring(0, 4));
                                businessEntity.setID(joo.getString("busiweiboId"));

                                // Every parsed entry starts expanded.
                                businessEntity.isExpand = true;
                                businessEntity.setForwardFlag(joo.getString("forwardFlag"));
                                businessEntity.setForwardNote(joo.getString("forwardNote"));
                                businessEntity.setFromOwnerAccount(joo.getString("fromOwnerAccount"));
                                businessEntity.setFromEmployeeName(joo.getString("fromEmployeeName"));
                                businessEntity.setFromBusiWeiboId(joo.getString("fromBusiWeiboId"));

                                // Any missing key in an item or its images throws JSONException,
                                // caught by the outer catch, so one bad item fails the whole page.
                                JSONArray jimg = joo.getJSONArray("imageList");
                                ArrayList<ImageEntity> imglist = new ArrayList<ImageEntity>();
                                for (int j = 0; j < jimg.length(); j++) {
                                    JSONObject joo1 = (JSONObject) jimg.get(j);

                                    ImageEntity iEntity = new ImageEntity();
                                    iEntity.imageIconPath = joo1.getString("micImgUrl");
                                    iEntity.imagePath = joo1.getString("imgUrl");
                                    iEntity.id = joo1.getString("imguId");
                                    iEntity.imgname = joo1.getString("imgName");
                                    // imgSize arrives as a string and is parsed to an int.
                                    iEntity.size = Integer.parseInt(joo1.getString("imgSize"));
                                    imglist.add(iEntity);
                                }
                                businessEntity.setImageList(imglist);
                                items.add(businessEntity);
                            }
                        } else if ("101".equals(code)) {
                            // Code "101" closes the dialog and indicator in the handler without a
                            // toast.
                            message.what = -3;
                        } else {
                            message.what = BUSINESS_KNOWLEDGE_FAILED;
                        }
                    } else {
                        message.what = BUSINESS_KNOWLEDGE_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = BUSINESS_KNOWLEDGE_FAILED;
                }
                // Sent once per request on every path, so the dialog and pull indicator are always
                // closed by the handler.
                mHandler.sendMessage(message);
            }
        }).start();
    }
    
    /**
     * Builds the request body by hand; for page 2 it returns {"currentpage":"2"}, with the number
     * as a JSON string.
     */
    private String getData(int currentpage) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"currentpage\":\"" + currentpage + "\"");
        sb.append("}");
        return sb.toString();
    }
    
    protected void showProgressDialog(String title, String message) {
        // Closing any dialog first keeps at most one dialog referenced by pbDialog.
        closeProgressDialog();
        pbDialog = new GarratiaProgressDialog(this);
        pbDialog.setTitle(title);
        pbDialog.setMessage(message);
        // Touching outside does not dismiss the dialog, but setCancelable(true) lets the back key
        // cancel it.
        pbDialog.setCanceledOnTouchOutside(false);
        pbDialog.show();
        pbDialog.setCancelable(true);
    }

    protected void closeProgressDialog() {
        // The reference is cleared only when the dialog was still showing.
        if (pbDialog != null && pbDialog.isShowing()) {
            pbDialog.dismiss();
            pbDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initData; mDestroyed is set after so the handler ignores
        // any replies still in flight.
        unregisterReceiver(mDownLoadsBusiRef);
        mDestroyed = true;
        closeProgressDialog();
    }

    /**
     * Reloads page 1 with refresh set whenever the registered action is received.
     */
    public class myDownLoadsBusiRef extends BroadcastReceiver {

        public static final String IBU_DOWNLOADSMYBUSIREF = "DownLoadsMyBUSIRef";

        @Override
        public void onReceive(Context context, Intent intent) {

            String intentAction = intent.getAction();
            intent.getExtras();
            if (intentAction.equals(IBU_DOWNLOADSMYBUSIREF)) {

                mCurrentpage = 1;
                getList(mCurrentpage, true);

            }

        }
    }
}
