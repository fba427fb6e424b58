/*
 * Shows the user's pending friend requests in a pull-to-refresh list that the server pages, and
 * lets the user accept or delete each request. Each network action builds a small JSON body in the
 * shared map field and posts it on a new background thread. The reply's "code" is turned into a
 * Message what value and sent to one of two main-thread handlers: myHandler for list loading and
 * the adapter's row actions, and mHandler for accept and delete results. Worker threads build
 * fresh Partner lists and hand them over in msg.obj, and only the handlers change mList. Each
 * successful list reply sets mCurrentpage and mTotalpage, which drive pull-up paging.
 */
package com.belvolin.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.belvolin.adapter.IBUNewFriendAdapter;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.common.util.UserUtil;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshBase;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshListView;
import com.belvolin.activity.IBUMainContactsActivity;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IBUMainNewFriendActivity extends BaseActivity {

    /**
     * Message.what codes for the two handlers. The handlers also switch on the raw values 1, 2,
     * -1, -2, -3 and 505, so a new code must not collide with any of those.
     */
    private static final int WORKMATES_KNOWLEDGE_SUCCESS =1001*100+6;
    private static final int NETWORK_CONNECTION_FAILS =1001*100+3;// 网络连接失败
    private static final int NEWFRIEND_KNOWLEDGE_SUCCESS =1002*100+1;
    private static final int NEWFRIEND_KNOWLEDGE_FAILED =1002*100+2;
    private static final int NEWFRIEND_KNOWLEDGE_LIST =1002;
    private static final int NEWFRIEND_DELETE_KNOWLEDGE_FAILED =1002*100+7;
    private static final int NEWFRIEND_DELETE_KNOWLEDGE_SUCCESS =1002*100+8;
    private static final int NEWFRIEND_DELETE_KNOWLEDGE_NODATA =1002*100+9;
    private static final int HTTP_TIMEOUT =1001*100+4;

    private ImageButton mImageButton;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private IBUNewFriendAdapter myAdapter;
    /**
     * Server "tip" text from the most recent reply. Worker threads write it and the failure toasts
     * show it. It stays empty when the reply was empty or could not be parsed.
     */
    private String resultString = "";
    /**
     * Request body for the next post. Each request method overwrites it just before starting its
     * thread, and the thread reads the field when it runs.
     */
    private String map;
    private GarratiaProgressDialog pbDialog;
    /**
     * Account id (faccount) of the request being accepted. The accept-success case uses it to find
     * the row and as the push recipient.
     */
    private String mAccept = "";
    /**
     * Backing list shared with the adapter, so it is changed only in handler code on the main
     * thread, followed by notifyDataSetChanged through refreshUI.
     */
    private ArrayList<Partner> mList;
    /**
     * One-based page last loaded. It is overwritten from the reply's currentpage, not from the
     * value that was requested.
     */
    private int mCurrentpage = 1;

    private int mTotalpage = 1;

    /**
     * friendRequestId, held in Partner.sortLetters, of the request being deleted. On a delete
     * success it picks the row to remove.
     */
    private String mDeleteFriend = "";
    /**
     * mList is created here so that initData can give the adapter a non-null list.
     */
    public IBUMainNewFriendActivity() {
        super();
        mList = new ArrayList<Partner>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ibu_main_new_friend);
        // initView must run first because initData attaches the adapter and listeners to the views
        // it finds. The first page is then loaded as a refresh.
        initView();
        initData();
        getRequestList(1, true);
    }

    void initView()
    {
        mImageButton = (ImageButton) findViewById(R.id.iv_ibu_newfriend_back);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ibu_main_newfriend_ptlv);
        // The inner ListView managed by the pull-to-refresh wrapper. The adapter and the
        // long-press listener attach to it.
        mListView = mPullToRefreshListView.getRefreshableView();
    }
    void initData()
    {
        mImageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // The adapter is given myHandler, whose cases 1 and 2 expect a Partner in msg.obj and
        // start an accept or a delete confirmation.
        myAdapter = new IBUNewFriendAdapter(this, mList, myHandler);
        mListView.setAdapter(myAdapter);
        mListView.setDividerHeight(1);
        // A cache color hint of 0 is transparent, so the list draws no solid background while it
        // scrolls.
        mListView.setCacheColorHint(0);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(boolean isDown) {
                if (isDown) {
                    // Pull-down starts over at page 1 with refresh true, so the reply replaces the
                    // whole list.
                    mCurrentpage = 1;
                    getRequestList(mCurrentpage, true);
                } else {
                    // Pull-up asks for the next page only while the server reports more pages. At
                    // currentpage == totalpage it shows a toast and ends the refresh.
                    if (mTotalpage > mCurrentpage) {
                        // Appends the next page. For example, with total 3 and current 2 this asks
                        // for page 3, and the reply's currentpage then sets mCurrentpage to 3.
                        getRequestList(mCurrentpage + 1, false);
                    } else {
                        Toast.makeText(IBUMainNewFriendActivity.this,"已经是最后一页",Toast.LENGTH_SHORT).show();;
                        // No request follows on this path, so the refresh header has to be closed
                        // here.
                        mPullToRefreshListView.onRefreshComplete();
                    }
                }
            }

        });
        // A long press asks for confirmation and then deletes the pressed request.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                    View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(IBUMainNewFriendActivity.this);
                builder.setMessage("确认删除？");
                builder.setTitle("提示");
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                Partner p = mList.get(position);
                                // The delete endpoint is keyed by friendRequestId, which the list
                                // loader stored in sortLetters.
                                mDeleteFriend = p.getSortLetters();
                                deleteFriend(mDeleteFriend);
                            }
                        });
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        });
                builder.create().show();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

    }

    /**
     * Created during field initialisation, so it runs on the main thread. It receives
     * getRequestList replies and the adapter's row actions. Every case returns false.
     */
    private Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case NEWFRIEND_KNOWLEDGE_SUCCESS:
                    closeProgressDialog();
                    // arg1 is 1 for a refresh. With 10 rows shown and a 5-item reply, a refresh
                    // leaves 5 rows while a pull-up leaves 15.
                    if (msg.arg1 == 1) {
                        mList.clear();
                    }
                    mList.addAll((List<Partner>) msg.obj);
                    mPullToRefreshListView.onRefreshComplete();
                    // Sorts the merged list by pubDate before redrawing, so appended pages are
                    // interleaved by date rather than kept in page order.
                    refreshUI();
                    // May offer the contacts screen once per user after the first load.
                    showIsFirstDialog();
                    break;
                case NETWORK_CONNECTION_FAILS:
                    closeProgressDialog();
                    mPullToRefreshListView.onRefreshComplete();
                    Toast.makeText(IBUMainNewFriendActivity.this, R.string.http_nocon, Toast.LENGTH_SHORT).show();
                    break;
                case HTTP_TIMEOUT:
                    closeProgressDialog();
                    mPullToRefreshListView.onRefreshComplete();
                    Toast.makeText(IBUMainNewFriendActivity.this, R.string.http_timeout, Toast.LENGTH_SHORT).show();
                    break;
                case NEWFRIEND_KNOWLEDGE_FAILED:
                    closeProgressDialog();
                    mPullToRefreshListView.onRefreshComplete();
                    Toast.makeText(getApplication(), resultString, Toast.LENGTH_SHORT).show();
                    // Cleared after it is shown so a later failure without a tip shows no stale
                    // text.
                    resultString = "";
                    break;
                // Accept request from a row. mAccept is set before the post so that mHandler can
                // find the same row when the reply arrives.
                case 1:
                    Partner p = (Partner)msg.obj;
                    mAccept = p.getId();
                    accept(p);
                    break;
                // Server code "101", shown as a parameter error.
                case -3:
                    closeProgressDialog();
                    mPullToRefreshListView.onRefreshComplete();
                    Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
                    break;
                // Code "106": no requests left. A refresh empties the list; closes the dialog and
                // the refresh header.
                case -2:
                    closeProgressDialog();
                    if (msg.arg1 == 1) {
                        mList.clear();
                        myAdapter.notifyDataSetChanged();
                    }
                    mPullToRefreshListView.onRefreshComplete();
                    showIsFirstDialog();
                    break;
                // Server code "202": shows the session tip, opens LoginActivity and closes this
                // screen.
                case -1:
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(),R.string.session_tip, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(IBUMainNewFriendActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                // Server code "505": shows the login-limitation text and returns to LoginActivity.
                case 505:
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(),R.string.login_limitation, Toast.LENGTH_SHORT).show();
                    Intent intent02 = new Intent();
                    intent02.setClass(getApplicationContext(), LoginActivity.class);
                    startActivity(intent02);
                    finish();
                    break;
                // Delete request from a row. It uses the same confirmation as the long press, and
                // mDeleteFriend is set before the dialog so that the confirm button and the
                // success case agree on the id.
                case 2:
                    Partner partner = (Partner)msg.obj;
                    mDeleteFriend = partner.getSortLetters();
                    AlertDialog.Builder builder = new AlertDialog.Builder(IBUMainNewFriendActivity.this);
                    builder.setMessage("确认删除？");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    deleteFriend(mDeleteFriend);
                                }
                            });
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                }
                            });
                    builder.create().show();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Receives the accept and delete results. Unlike myHandler, it never touches the
     * pull-to-refresh header.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case NEWFRIEND_KNOWLEDGE_SUCCESS:
                    closeProgressDialog();
                    refreshUI();
                    break;
                case NETWORK_CONNECTION_FAILS:
                    closeProgressDialog();
                    Toast.makeText(IBUMainNewFriendActivity.this, R.string.http_nocon, Toast.LENGTH_SHORT).show();
                    break;
                case HTTP_TIMEOUT:
                    closeProgressDialog();
                    Toast.makeText(IBUMainNewFriendActivity.this, R.string.http_timeout, Toast.LENGTH_SHORT).show();
                    break;
                case NEWFRIEND_KNOWLEDGE_FAILED:
                    closeProgressDialog();
                    Toast.makeText(getApplication(), resultString, Toast.LENGTH_SHORT).show();
                    resultString = "";
                    break;
                case -1:
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(),R.string.session_tip, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(IBUMainNewFriendActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 505:
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(),R.string.login_limitation, Toast.LENGTH_SHORT).show();
                    Intent intent02 = new Intent();
                    intent02.setClass(getApplicationContext(), LoginActivity.class);
                    startActivity(intent02);
                    finish();
                    break;
                case -3:
                    closeProgressDialog();
                    Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
                    break;
                // accept shows no progress dialog, so this case closes none. The row whose id
                // matches mAccept gets state "1", which is stored in the sex field.
                case WORKMATES_KNOWLEDGE_SUCCESS:
                    Partner partner = null;
                    for (Partner pp : mList)
                    {
                        if (pp.getId().equals(mAccept)) {
                            pp.setSex("1");
                            partner = pp;
                            break;
                        }
                    }
                    refreshUI();
                    // Broadcasts the "DownLoadsMyFriends" action to any registered receivers after
                    // an accept.
                    Intent intent1 = new Intent("DownLoadsMyFriends");
                    sendBroadcast(intent1);
                    // Sends a push notice to the accepted account on its own thread.
                    postMessage(mAccept);
                    
                    Bundle bundle = new Bundle();
                    Intent intent2 = new Intent();
                    intent2.setClass(IBUMainNewFriendActivity.this, IBUUserDetailActivity.class);
                    // The detail screen opens only when the accepted row is still in mList, and
                    // the activity finishes either way. The "signature" extra carries the pubDate
                    // text stored in signture.
                    if (partner != null) {
                        bundle.putString("username", partner.getId());
                        bundle.putString("nickname", partner.getName());
                        bundle.putString("signature", partner.getSignture());
                        bundle.putInt("type", 1);
                        intent2.putExtras(bundle);
                        startActivity(intent2);
                    }
                    finish();
                    break;
                case NEWFRIEND_DELETE_KNOWLEDGE_SUCCESS:
                    closeProgressDialog();
                    // Scans every row for the deleted friendRequestId. The last match wins, and at
                    // most one row is removed.
                    Partner pp = null;
                    for (Partner p1 : mList)
                    {
                        if (p1.getSortLetters().equals(mDeleteFriend)) {
                            pp = p1;
                        }
                    }
                    if (pp != null) {
                        mList.remove(pp);
                    }
                    refreshUI();
                    break;
                case NEWFRIEND_DELETE_KNOWLEDGE_FAILED:
                    closeProgressDialog();
                    // Shows the server tip, which is empty if the reply was empty or an exception
                    // occurred.
                    Toast.makeText(IBUMainNewFriendActivity.this, resultString, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    
  
    /**
     * Loads one page of requests. The progress dialog is shown first, and the reply is posted to
     * myHandler with arg1 marking a refresh (replace) or a pull-up (append).
     */
    public void getRequestList(int currentpage, final boolean refresh)
    {
        showProgressDialog(getResources().getText(R.string.string_tip).toString(), 
                getResources().getText(R.string.waiting_tip).toString());
        map = "";
        // The body is built before the thread starts. For example, page 2 gives
        // {"currentpage":"2"}.
        map = getData(currentpage);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String code = "";
                Message message = new Message();
                try {
                    // An empty reply is treated as a list failure.
                    String res = NetUtil.NewHttpPost(Config.IBU_GETFRIENDSREQUEST, map, Config.USERNAME, 1002);
                    if (!"".equals(res)) {
                        JSONObject jo = null;
                        try {
                            jo = JsonUtils.getObject(res);
                            // If parsing fails, code stays "" and the chain below ends in
                            // NEWFRIEND_KNOWLEDGE_FAILED.
                            code = jo.getString("code");
                            resultString = jo.getString("tip");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        // On a refresh the list is emptied on the UI thread, and only when the
                        // reply succeeds or has no data (106). A failed refresh keeps the old list.
                        message.arg1 = refresh ? 1 : 0;
                        // Code mapping: 100 means success, 101 maps to -3, 202 to -1, 505 to 505
                        // and 106 to -2, and any other code is a failure.
                        if ("100".equals(code)) {
                            message.what = NEWFRIEND_KNOWLEDGE_SUCCESS;
                            // Both counters arrive as strings. A non-numeric value throws
                            // NumberFormatException, which the outer Exception catch turns into a
                            // failure message.
                            mTotalpage = Integer.parseInt(jo.getString("totalpage"));
                            mCurrentpage = Integer.parseInt(jo.getString("currentpage"));
                            JSONArray ja = jo.getJSONArray("items");
                            ArrayList<Partner> items = new ArrayList<Partner>();
                            // The list is attached before it is filled. It is built entirely on
                            // this thread and reaches mList only in the handler.
                            message.obj = items;
                            for (int i = 0; i < ja.length(); i++)
                            {
                                JSONObject joo = (JSONObject) ja.get(i);
                                Partner partner = new Partner();
                                // Reply fields are stored in Partner's existing fields: faccount
                                // in id, fusername in name, note in phone, pubDate in signture,
                                // state in sex and friendRequestId in sortLetters.
                                partner.setId(joo.getString("faccount"));
                                partner.setName(joo.getString("fusername"));
                                partner.setPhone(joo.getString("note"));
                                partner.setSignture(joo.getString("pubDate"));
                                partner.setSex(joo.getString("state"));
                                partner.setSortLetters(joo.getString("friendRequestId"));
                                items.add(partner);
                            }
                        } else if ("101".equals(code)){
                            message.what = -3;
                        } else if ("202".equals(code)){
                            message.what = -1;
                        } else if ("505".equals(code)) {
                            message.what = 505;
                        } else if ("106".equals(code)) {
                            message.what = -2;
                        } else {
                            message.what = NEWFRIEND_KNOWLEDGE_FAILED;
                        }
                    } else {
                        message.what = NEWFRIEND_KNOWLEDGE_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e){
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e){
                    System.out.println("" + e.getMessage());
                    message.what = NEWFRIEND_KNOWLEDGE_FAILED;
                }
                // Every path sets what and sends exactly one message, so the dialog and the
                // refresh header are always closed.
                myHandler.sendMessage(message);
            }
        }).start();
    }

    public String getData(int currentpage)
    {
        // Wraps the page number as a JSON string value. For example, 3 gives {"currentpage":"3"}.
        StringBuffer  sb= new StringBuffer();
        sb.append("{");
        sb.append("\"currentpage\":\""+String.valueOf(currentpage)+"\"");
        sb.append("}");
        return sb.toString();
    }
    protected void showProgressDialog(String title, String message)
    {
        // Each call makes a new dialog and replaces the reference. The back key can cancel it, but
        // a touch outside cannot.
        pbDialog = new GarratiaProgressDialog(this);
        pbDialog.setTitle(title);
        pbDialog.setMessage(message);
        pbDialog.setCanceledOnTouchOutside(false);
        pbDialog.show();
        pbDialog.setCancelable(true);
    }

    protected void closeProgressDialog()
    {
        // Does nothing when no dialog is showing, so handler cases can call it whether or not one
        // was opened.
        if (pbDialog != null && pbDialog.isShowing())
        {
            pbDialog.dismiss();
            pbDialog = null;
        }
    }
    
    
    Comparator<Partner> comparator = new Comparator<Partner>()
    {
        @Override
        public int compare(Partner lhs, Partner rhs)
        {
            // Compares the pubDate text held in signture. Because rhs is compared to lhs, the sort
            // is descending by String.compareTo, so "b" comes before "a".
            String pubDate1 = lhs.getSignture();
            String pubDate2 = rhs.getSignture();
                        
            return pubDate2.compareTo(pubDate1);
        }
    };

    private synchronized void refreshUI()
    {
        // Sorts in place before notifying, so the adapter redraws in the new order.
        Collections.sort(mList, comparator);
        myAdapter.notifyDataSetChanged();
    }
    /**
     * 
     * @Description: 接受好友请求
     */
    private void accept(final Partner p)
    {
        // Unlike the list and delete calls, accept shows no progress dialog. Its reply goes to
        // mHandler: 100 means success, 101 maps to -3, and any other code, including 202 and 505,
        // is a generic failure toast.
        map = "";
        map = getAcceptData(p);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String code = "";
                Message message = new Message();
                try
                {
                    // An empty reply is posted as NEWFRIEND_KNOWLEDGE_FAILED, which mHandler shows
                    // as a tip toast.
                    String res = NetUtil.NewHttpPost(Config.IBU_AGREEFRIENDSREQUEST, map, Config.USERNAME, 1002);
                    if (!"".equals(res)) {
                        try {
                            JSONObject jo = JsonUtils
                                    .getObject(res);
                            code = jo.getString("code");
                            resultString = jo.getString("tip");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        if ("100".equals(code)) {
                            message.what = WORKMATES_KNOWLEDGE_SUCCESS;
                        } else if ("101".equals(code)){
                            message.what = -3;
                        } else {
                            message.what = NEWFRIEND_KNOWLEDGE_FAILED;
                        }
                    } else {
                        message.what = NEWFRIEND_KNOWLEDGE_FAILED;
                    }
                } catch (SocketTimeoutException e)
                {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e){
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e){
                    System.out.println("" + e.getMessage());
                    message.what = NEWFRIEND_KNOWLEDGE_FAILED;
                }
                // The result goes to mHandler, not myHandler, so that the accept-success case
                // runs.
                mHandler.sendMessage(message);
            }

        }).start();
    }

    /**
     * 
     * @param p 要接受的好友请求
     * @return 服务器需要的接口数据
     */
    public String getAcceptData(Partner p)
    {
        // JSONObject.quote adds the quotes and escapes the values. For example, id u1 and name A
        // give {"faccount":"u1","fusername":"A"}.
        StringBuffer  sb= new StringBuffer();
        sb.append("{");
        sb.append("\"faccount\":"+JSONObject.quote(p.getId())+",");
        sb.append("\"fusername\":"+JSONObject.quote(p.getName()));
        sb.append("}");
        return sb.toString();
    }
    /**
     * 
     * @param p 好友请求的ID
     * @return 服务器需要的接口数据
     */
    public String getDeleteData(String p)
    {
        // The id is placed between quotes as it is. For example, 42 gives
        // {"friendRequestId":"42"}.
        StringBuffer  sb= new StringBuffer();
        sb.append("{");
        sb.append("\"friendRequestId\":\""+p+"\"");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Deletes one request by friendRequestId. The dialog is shown first, and the result goes to
     * mHandler: 100 means success, 202 maps to -1, 505 to 505, 101 to -3, and any other code is a
     * delete failure.
     */
    private void deleteFriend(final String p) {
        showProgressDialog(getResources().getText(R.string.string_tip)
                .toString(), getResources().getText(
                        R.string.waiting_tip).toString());
        map = "";
        map = getDeleteData(p);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String code = "";
                Message message = new Message();
                try
                {
                    // Posts to the delete endpoint. The reply's code and tip are read below in the
                    // same way as for the list call.
                    String res = NetUtil.NewHttpPost(Config.IBU_DELETENEWFRIEND, map, Config.USERNAME, 1002);
                    if (!"".equals(res)) {
                        try {
                            JSONObject jo = JsonUtils
                                    .getObject(res);
                            code = jo.getString("code");
                            resultString = jo.getString("tip");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        if ("100".equals(code)) {
                            message.what = NEWFRIEND_DELETE_KNOWLEDGE_SUCCESS;
                        } else if ("202".equals(code)){
                            message.what = -1;
                        } else if ("505".equals(code)) {
                            message.what = 505;
                        } else if ("101".equals(code)){
                            message.what = -3;
                        } else {
                            message.what = NEWFRIEND_DELETE_KNOWLEDGE_FAILED;
                        }
                    } else {
                        // An empty delete reply is posted as a delete failure.
                        message.what = NEWFRIEND_DELETE_KNOWLEDGE_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e){
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e){
                    System.out.println("" + e.getMessage());
                    message.what = NEWFRIEND_DELETE_KNOWLEDGE_FAILED;
                }
                // Exactly one message is sent per delete attempt, so mHandler closes the dialog on
                // every path except the accept-success case.
                mHandler.sendMessage(message);
            }
        }).start();
    }
    
    public void postMessage(String sendname ){
        // This local map shadows the field of the same name, so the pending request body is left
        // unchanged.
        Map<String, String> map = new HashMap<String, String>();
        String content = "你有新的好友";
        // The push payload is a JSON string naming the recipient account, with a fixed message
        // text and msgType "7". It is sent in the "data" form field next to "username".
        String data1 = "{\"empAccount\":\"" +sendname + "\",\"sendMsg\":\""
                + content + "\",\"msgType\":\"7\"}";
        map.put("username", Config.USERNAME);
        map.put("data", data1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // The push base URL comes from the "ibu.push.server" system property, falling
                    // back to a built-in default, and the service path is appended to it.
                    sendMessage(System.getProperty("ibu.push.server", "http://203.0.113.10:82") + "/client/head-Account-ibuPushService.do", map);

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    
    public static void sendMessage(String url, Map<String, String> map) throws IllegalStateException, IOException {
        // Posts the map as a UTF-8 form body with fixed headers. Each call uses its own client.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost(url);
            httpPost.addHeader("Content-Type","application/x-www-form-urlencoded");
            httpPost.addHeader("SessionId", "1111122234567443457");
            httpPost.addHeader("imei", "dsgrfsfe45343");
            httpPost.addHeader("version", "V1R1P1");
            httpPost.addHeader("seed", "seed-nhnjhmjhdgd");
            List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
            // Each map entry becomes one form field, in the map's iteration order.
            for (Map.Entry<String, String> me : map.entrySet()) {
                nvps.add(new BasicNameValuePair(me.getKey(), me.getValue()));
            }
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, "UTF-8");
            httpPost.setEntity(entity);
            HttpResponse response = httpClient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                // Reads the body of a 200 response only to consume it, and the text is discarded.
                EntityUtils.toString(response.getEntity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path and releases this call's connections.
            httpClient.getConnectionManager().shutdown();
        }
    }
    
    /**
     * Offers the contacts screen once per user. The flag is cleared right after the dialog is
     * shown, whatever the user picks. When the activity is finishing, the dialog is skipped and
     * the flag stays set for a later load.
     */
    private void showIsFirstDialog() {
        boolean isFirst = UserUtil.getIsNewFriendFirstLogin(this, Config.USERNAME);
        if(isFirst){
            if (!isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        this);
                builder.setTitle("提示");
                builder.setMessage("看看手机通讯录里哪些好友在用我不忧？");
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                                Intent intent = new Intent();
                                intent.setClass(
                                        IBUMainNewFriendActivity.this,
                                        IBUMainContactsActivity.class);
                                // Opens the contacts screen and closes this one.
                                startActivity(intent);
                                finish();
                            }
                        });
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                            }
                        });
                builder.show();
                UserUtil.setIsNewFriendFirstLogin(this, Config.USERNAME, false);
            }
        }
    }
}
