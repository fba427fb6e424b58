/*
 * Shows a paged contact list from the server, with search, pull-down reload and pull-up loading of
 * the next page, and opens the detail and add screens. Each request builds a form body, posts it
 * on a worker thread and parses the JSON items into ClienteleContact objects. The page is applied
 * to the shared clienteleContacts list on the main thread, and a status code is then sent to
 * myHandler, which closes the progress dialog and either refreshes the view, shows a toast or
 * opens the login screen. The fields isSearch, searchresult, currentpage and totalpage decide
 * which request the pull gestures repeat and which page they ask for. After a refresh, reflushUI
 * queues icon downloads for contacts with no cached file, and each finished download redraws the
 * list through reflushContentHandler.
 */
package com.garratia.ibu.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.adapter.ClienteleContactAdapter;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.download.HandleObserver;
import com.garratia.ibu.download.HttpThreadFactory;
import com.garratia.ibu.model.ClienteleContact;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人列表界面
 *
 */
public class ClienteleContactListActivity extends BaseActivity implements
        PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener
        , HandleObserver {

    private ImageView selectContact = null;
    private TextView topTextView = null;
    private ListView listView = null;
    private ImageView goHome;
    private ImageView addContact;
    /**
     * Chooses which request the pull gestures repeat: true repeats getSearchList with
     * searchresult, false repeats getList. Search entry points set it, and getList resets it once
     * its post returns.
     */
    private boolean isSearch = false;
    private ClienteleContactAdapter clienteleContactAdapter = null;
    private ArrayList<ClienteleContact> clienteleContacts = null;
    /**
     * Holds the most recently built form body; each worker thread posts its own final copy, so
     * this field is only scratch space.
     */
    private String map;
    /**
     * Page count reported by the server. It stays 0 until a successful response arrives, so before
     * that onFooterRefresh only shows the last-page toast.
     */
    private int totalpage;
    /**
     * Read from the launching intent; the value 1 makes the screen open on search results instead
     * of the plain listing.
     */
    private int interType = 0;
    /**
     * The search data passed to getSearchList, kept so header and footer refreshes can send the
     * same search again.
     */
    private String searchresult;
    private GarratiaProgressDialog pbDialog;
    /**
     * Starts at 1 and is overwritten with the page number the server echoes back, so paging
     * follows the server's count, not the number of requests made.
     */
    private int currentpage = 1;
    private RelativeLayout newsearchlayout;
    private ImageView newsearch;
    private PullToRefreshView mPullToRefreshView;

    private EditText choose;

    /**
     * Creates and shows a new dialog on each call and keeps it in pbDialog for
     * closeProgressDialog; it cannot be dismissed by touching outside, but it can be cancelled
     * with back.
     */
    protected void showProgressDialog(String title, String message) {

        pbDialog = new GarratiaProgressDialog(this);
        pbDialog.setTitle(title);
        pbDialog.setMessage(message);
        pbDialog.setCanceledOnTouchOutside(false);
        pbDialog.show();
        pbDialog.setCancelable(true);
    }

    /**
     * Dismisses only a dialog that is still showing and then drops the reference, so a second call
     * (for example onPause followed by a late handler message) does nothing.
     */
    protected void closeProgressDialog() {
        if (pbDialog != null && pbDialog.isShowing()) {
            pbDialog.dismiss();
            pbDialog = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are set up only when a user name is known; otherwise no layout is set and every
        // view and list field stays null, which is why onDestroy checks for null.
        if (Config.USERNAME != null) {
            // Android requires window features to be requested before setContentView adds content.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.layout_list);
            // 初始化控件
            initView();
            // 初始化事件
            initData();
        }

    }

    @Override
    public void onPause() {
        // Dismissing here keeps the dialog from outliving the visible screen; a worker thread that
        // finishes later still calls closeProgressDialog, which is then a no-op.
        closeProgressDialog();
        super.onPause();
    }

    /**
     * Must run before initData, which dereferences every view found here.
     */
    public void initView() {
        topTextView = (TextView) findViewById(R.id.toptext);
        goHome = (ImageView) findViewById(R.id.leftImage);
        addContact = (ImageView) findViewById(R.id.rightImage1);
        listView = (ListView) findViewById(R.id.listView);
        newsearchlayout = (RelativeLayout) findViewById(R.id.newsearchlayout);
        newsearch = (ImageView) findViewById(R.id.newsearch);
        choose = (EditText) findViewById(R.id.choose);

    }

    /**
     * 初始化数据
     */
    public void initData() {
        topTextView.setText(R.string.clientelecontactList_activity_contacttext);
        goHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The add button opens the new-contact screen with request code 102; onActivityResult
        // reloads page 1 only when that screen returns flag "success".
        addContact.setBackgroundResource(R.xml.add_selector);
        addContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到新建联系人界面
                Intent intent = new Intent();
                intent.setClass(ClienteleContactListActivity.this,
                        AddClienteleContactActivity.class);
                Bundle bundle = new Bundle();
                // These extras tell the add screen it was opened from the list, with no customer
                // name or id filled in.
                bundle.putString("interType", "ContactList");
                bundle.putString("customerName", "");
                bundle.putString("customerId", "");
                intent.putExtras(bundle);
                startActivityForResult(intent, 102);
            }
        });
        newsearchlayout.setVisibility(View.VISIBLE);
        choose.setHint(R.string.hintusernameandpro);
        // A search from the box reuses getList rather than getSearchList: getList wraps the typed
        // text through getData, asks for page 1 and clears the list first.
        newsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before the progress dialog appears.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                showProgressDialog(getResources().getText(
                                R.string.string_tip).toString(),
                        getResources().getText(R.string.waiting_tip)
                                .toString());
                getList(1, true);
            }
        });
        // 初始化listView
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        // The adapter shares this list object, so every change to it must be followed by
        // notifyDataSetChanged on the main thread.
        clienteleContacts = new ArrayList<ClienteleContact>();
        clienteleContactAdapter = new ClienteleContactAdapter(this,
                R.layout.layout_list_item4_update, clienteleContacts);
        listView.setAdapter(clienteleContactAdapter);
        // The clicked position indexes clienteleContacts directly; the detail screen gets the
        // contact's id and isedit value and is started with request code 100.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position,
                                    long id) {
                // 跳转到联系人详情界面
                Intent intent = new Intent(ClienteleContactListActivity.this,
                        ClienteleContactDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", clienteleContacts.get(position).getId());
                bundle.putString("isedit", clienteleContacts.get(position)
                        .getIsedit());
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
            }
        });
        Drawable line = getResources().getDrawable(R.drawable.line_list);
        listView.setDivider(line);
        // 处理内容
        Bundle bundle = this.getIntent().getExtras();
        // With no extras the plain listing is loaded. With extras, a load starts only when
        // interType is 1; any other value starts no request here.
        if (bundle != null) {
            interType = bundle.getInt("interType");
            if (interType == 1) {
                searchresult = "";
                searchresult = bundle.getString("searchresult");
                isSearch = true;
                clienteleContacts.clear();

                mPullToRefreshView.isFootViewShow(true);
                showProgressDialog(getResources().getText(R.string.string_tip)
                                .toString(),
                        getResources().getText(R.string.waiting_tip).toString());
                // currentpage is still 1 at this point, so the first page of the search is
                // requested.
                getSearchList(searchresult, currentpage, true);
            }
        } else {
            showProgressDialog(getResources().getText(R.string.string_tip)
                            .toString(),
                    getResources().getText(R.string.waiting_tip).toString());
            getList(currentpage, true);
        }
    }

    /**
     * Wraps the trimmed search box text as a one-field JSON object; typing "Li" gives {"q":"Li"},
     * and an empty box gives {"q":""}, which the server receives as an empty query.
     */
    public String getData() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        // quote() escapes the query so it stays a valid JSON string
        sb.append("\"q\":"
                + JSONObject.quote(choose.getText().toString().trim()));
        sb.append("}");
        return sb.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled child screens leave the list unchanged.
        if (resultCode == RESULT_OK) {
            Bundle b = data != null ? data.getExtras() : null;
            switch (requestCode) {
                // Returning from the detail screen reloads page 1 from the plain listing.
                case 100:
                    showProgressDialog(getResources().getText(R.string.string_tip).toString(),
                            getResources().getText(R.string.waiting_tip).toString());
                    getList(1, true);
                    break;
                // A returned searchresult switches the screen into search mode. The list is
                // emptied and redrawn at once so old rows vanish before page 1 of the search
                // arrives.
                case 101:
                    if (b != null) {
                        searchresult = "";
                        searchresult = b.getString("searchresult");
                        isSearch = true;
                        clienteleContacts.clear();
                        clienteleContactAdapter.notifyDataSetChanged();

                        mPullToRefreshView.isFootViewShow(true);
                        showProgressDialog(getResources().getText(R.string.string_tip)
                                        .toString(),
                                getResources().getText(R.string.waiting_tip)
                                        .toString());
                        getSearchList(searchresult, 1, true);
                    }
                    break;
                // Reloads only when the add screen reports "success", so a save that did not
                // succeed causes no network call.
                case 102:
                    if (b != null) {
                        String flag = b.getString("flag");
                        if ("success".equals(flag)) {
                            showProgressDialog(getResources().getText(
                                            R.string.string_tip).toString(),
                                    getResources().getText(R.string.waiting_tip)
                                            .toString());
                            getList(1, true);
                        }
                    }
                    break;
            }

        }
    }

    /**
     * Tags for download and request calls and for messages to myHandler; the SUCCESS, FAILED,
     * connection and timeout values are sent by the worker threads in getList and getSearchList.
     */
    public static final int DOWNLOAD_ICON = 1000;
    public static final int GET_SHORTMESSAGE_LIST = 1001;

    public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;

    public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
    public static final int NETWORK_CONNECTION_FAILS = 100103;
    public static final int HTTP_TIMEOUT = 100104;
    /**
     * Built as the activity is constructed on the main thread, so handleMessage runs there and may
     * touch views. Every case closes the progress dialog first.
     */
    public Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_SHORTMESSAGE_LIST_SUCCESS:
                    closeProgressDialog();
                    reflushUI();
                    break;
                case GET_SHORTMESSAGE_LIST_FAILED:
                    closeProgressDialog();
                    Toast.makeText(ClienteleContactListActivity.this,
                            R.string.failure, Toast.LENGTH_SHORT).show();
                    break;
                case NETWORK_CONNECTION_FAILS:
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(),
                            R.string.http_nocon, Toast.LENGTH_SHORT).show();
                    break;
                case HTTP_TIMEOUT:
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(),
                            R.string.http_timeout, Toast.LENGTH_SHORT).show();
                    break;
                // Server code 106 is handled like success: the view is refreshed from whatever the
                // list now holds, which may be empty and show the no-data background.
                case -2:
                    closeProgressDialog();
                    reflushUI();
                    break;
                // Server code 101: with a non-blank user name it shows a parameter-error toast;
                // with no user name it goes to the login screen and closes this one.
                case -3:
                    closeProgressDialog();
                    if (Config.USERNAME != null
                            && !Config.USERNAME.trim().equals("")) {
                        Toast.makeText(
                                ClienteleContactListActivity.this.getApplication(),
                                R.string.get_list_pramater_error,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        closeProgressDialog();
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(),
                                LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
                // Server code 202 shows the session message, then replaces this screen with login.
                case -1:
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(),
                            R.string.session_tip, Toast.LENGTH_SHORT).show();
                    Intent intent0 = new Intent();
                    intent0.setClass(
                            ClienteleContactListActivity.this,
                            LoginActivity.class);
                    startActivity(intent0);
                    finish();
                    break;
                // Server code 505 shows the login-limitation message and also returns to the login
                // screen.
                case 505:
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(),
                            R.string.login_limitation, Toast.LENGTH_SHORT).show();
                    Intent intent2 = new Intent();
                    intent2.setClass(ClienteleContactListActivity.this.getApplicationContext(),
                            LoginActivity.class);
                    startActivity(intent2);
                    finish();
                    break;
            }
        }

    };

    private void getList(final int currentpages, final boolean refresh) {
        // This is a form body with the JSON URL-encoded, for example
        // data=%7B%22q%22%3A%22Li%22%7D&username=amy&currentpage=2. The worker thread sends its
        // own copy of map, so a later request cannot change it.
        map = "data=" + NetUtil.encode(getData());
        map = map + "&username=" + Config.USERNAME;
        map = map + "&currentpage=" + currentpages;
        final String params = map;

        // The network call and JSON parsing run off the main thread; results reach the UI only
        // through runOnUiThread and myHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String code = "";
                String res = "";
                Message message = new Message();
                try {
                    res = NetUtil.HttpPost(Config.GET_CONTACT_LIST_URL, params,
                            GET_SHORTMESSAGE_LIST_SUCCESS);
                    // Set once the post returns without an exception, so later pull gestures
                    // repeat the plain listing even if the response is an error code.
                    isSearch = false;

                    // An empty response counts as failure. If parsing fails, jo stays null and
                    // code stays "", which falls through to the failure branch.
                    if (!"".equals(res)) {
                        JSONObject jo = null;
                        try {
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                        } catch (JSONException e1) {
                            System.out.println("" + e1.getMessage());
                        }

                        // The clear runs before the code is checked, so a refresh that returns any
                        // parsed code other than 100 still leaves the list empty. The list changes on
                        // the main thread, where the adapter reads it.
                        if (refresh) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    clienteleContacts.clear();
                                    clienteleContactAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                        if ("100".equals(code)) {
                            // A missing field or non-numeric value here throws inside the try, and
                            // the generic catch reports GET_SHORTMESSAGE_LIST_FAILED.
                            totalpage = Integer.parseInt(jo.getString("totalpage"));
                            currentpage = Integer.parseInt(jo.getString("currentpage"));

                            JSONArray ja = jo.getJSONArray("items");

                            JSONObject joo = null;
                            ClienteleContact clienteleContact = null;
                            // Items are collected in a local list first, so the shared list is
                            // touched only on the main thread.
                            final ArrayList<ClienteleContact> page = new ArrayList<ClienteleContact>();

                            for (int i = 0; i < ja.length(); i++) {
                                // A non-object element makes this cast throw, and the whole page
                                // is reported as a failure with no items added.
                                joo = (JSONObject) ja.get(i);
                                clienteleContact = new ClienteleContact();
                                clienteleContact.setId(joo.getString("id"));
                                clienteleContact.setName(joo.getString("name"));
                                clienteleContact.setCompany(joo.getString("company"));
                                clienteleContact.setPhonenum(joo.getString("phone"));
                                clienteleContact.setIsedit(joo.getString("isedit"));
                                clienteleContact.setSex(joo.getString("sex"));
                                page.add(clienteleContact);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // This runnable is queued after the clear runnable posted
                                    // above and before the message sent to myHandler, all on the
                                    // main looper. So on a refresh the list is emptied, refilled,
                                    // and only then redrawn by reflushUI.
                                    clienteleContacts.addAll(page);
                                    clienteleContactAdapter.notifyDataSetChanged();
                                    // 处理上拉刷新
                                    if (clienteleContacts.size() < 10) {
                                        mPullToRefreshView.isFootViewShow(false);
                                    }
                                    // 记录刷新时间
                                    mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
                                }
                            });
                            // Set after the page is posted; the message itself is sent only at the
                            // end of run, after the catch blocks.
                            message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
                        } else if ("106".equals(code)) {
                            message.what = -2;
                        } else if ("101".equals(code)) {
                            message.what = -3;
                        } else if ("202".equals(code)) {
                            message.what = -1;
                        } else if ("505".equals(code)) {
                            message.what = 505;
                        } else {
                            message.what = GET_SHORTMESSAGE_LIST_FAILED;
                        }
                    } else {
                        message.what = GET_SHORTMESSAGE_LIST_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_SHORTMESSAGE_LIST_FAILED;
                }
                // The message goes out on every path, so the progress dialog is closed whether the
                // request succeeds or fails.
                myHandler.sendMessage(message);
            }

        }).start();
    }

    private void getSearchList(final String data, final int currentpages,
                               final boolean refresh) {
        map = "";
        map = "username=" + Config.USERNAME;
        map = map + "&currentpage=" + String.valueOf(currentpages);
        // The search string is sent as received, URL-encoded, and is not wrapped by getData the
        // way a plain listing query is.
        map = map + "&data=" + NetUtil.encode(data);
        final String params = map;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String code = "";
                // Unlike getList, this path never changes isSearch, so pull gestures keep
                // repeating the search.
                String res = "";
                Message message = new Message();
                try {
                    res = NetUtil.HttpPost(Config.GET_SEARCH_CONTACT_URL, params,
                            GET_SHORTMESSAGE_LIST);
                    if (!"".equals(res)) {
                        JSONObject jo = null;
                        try {
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                        } catch (JSONException e1) {
                            System.out.println("" + e1.getMessage());
                        }
                        // Same response codes and message mapping as getList; only the parsed
                        // fields and the refresh handling differ.
                        if ("100".equals(code)) {
                            totalpage = Integer.parseInt(jo
                                    .getString("totalpage"));
                            currentpage = Integer.parseInt(jo
                                    .getString("currentpage"));

                            JSONArray ja = jo.getJSONArray("items");

                            JSONObject joo = null;
                            ClienteleContact clienteleContact = null;
                            final ArrayList<ClienteleContact> page = new ArrayList<ClienteleContact>();

                            for (int i = 0; i < ja.length(); i++) {
                                joo = (JSONObject) ja.get(i);
                                clienteleContact = new ClienteleContact();
                                clienteleContact.setId(joo.getString("id"));
                                clienteleContact.setName(joo.getString("name"));
                                clienteleContact.setCompany(joo.getString("company"));
                                clienteleContact.setPhonenum(joo.getString("phone"));
                                // Search items carry only id, name, company and phone; isedit and
                                // sex are not set for them.
                                page.add(clienteleContact);
                            }
                            // The page goes into the list on the main thread, where the adapter reads it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Here the clear happens inside the same main-thread runnable
                                    // as the append, and only on code 100, so a failed refresh
                                    // keeps the old rows.
                                    if (refresh) {
                                        // Removing the list from itself empties it, with the same
                                        // result as clear.
                                        clienteleContacts
                                                .removeAll(clienteleContacts);
                                    }
                                    clienteleContacts.addAll(page);
                                    clienteleContactAdapter.notifyDataSetChanged();
                                    // 处理上拉刷新
                                    if (clienteleContacts.size() < 10) {
                                        mPullToRefreshView.isFootViewShow(false);
                                    }
                                    // 记录刷新时间
                                    mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
                                }
                            });
                            message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
                        } else if ("106".equals(code)) {
                            message.what = -2;
                        } else if ("101".equals(code)) {
                            message.what = -3;
                        } else if ("202".equals(code)) {
                            message.what = -1;
                        } else if ("505".equals(code)) {
                            message.what = 505;
                        } else {
                            message.what = GET_SHORTMESSAGE_LIST_FAILED;
                        }
                    } else {
                        message.what = GET_SHORTMESSAGE_LIST_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_SHORTMESSAGE_LIST_FAILED;
                }
                myHandler.sendMessage(message);
            }

        }).start();
    }

    // listview显示
    public synchronized void reflushUI() {
        Log.e("reflushUI", "reflushUI");
        listView.setVisibility(View.VISIBLE);
        if (clienteleContacts.size() > 0) {
            clienteleContactAdapter.notifyDataSetChanged();
            listView.postInvalidate();
            listView.setBackgroundResource(R.drawable.background);
            downLoadIcon();
        } else {
            listView.setBackgroundResource(R.drawable.nodata);
        }
    }

    /**
     * Walks every contact in the list on each refresh; pages loaded earlier are checked again, and
     * only missing files are requested.
     */
    public void downLoadIcon() {
        for (int i = 0; i < clienteleContacts.size(); i++) {
            String fileUrl = Config.GET_CONTACT_ICON_URL + "?username="
                    + Config.USERNAME + "&id="
                    + clienteleContacts.get(i).getId();

            String fileName = Config.USERNAME + "_"
                    + clienteleContacts.get(i).getId();
            // The cached icon is looked up at LINKMAN_ICON_DOWNLOADPATH plus username_id; for user
            // amy and contact id 42 the name is amy_42.
            String savePath = Config.LINKMAN_ICON_DOWNLOADPATH + fileName;
            File file = new File(savePath);
            if (!file.exists()) {
                Log.e("RequestIcon-->", fileUrl);
                // This activity is passed as the observer, and DOWNLOAD_ICON is the tag that
                // handleEvent compares against when each download reports back.
                HttpThreadFactory.getInstance(this).downloadSmallFile(this,
                        fileUrl, Config.LINKMAN_ICON_DOWNLOADPATH, fileName,
                        "jpg", this, DOWNLOAD_ICON);

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bol = false;
        switch (keyCode) {
            // Back closes the screen directly and consumes the key; other keys keep the default
            // handling.
            case KeyEvent.KEYCODE_BACK:
                finish();
                bol = true;
                break;
            default:
                bol = super.onKeyDown(keyCode, event);
                break;
        }
        return bol;
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {

        // Resets to page 1 and repeats the current mode with refresh set, replacing the list
        // instead of appending to it.
        currentpage = 1;
        if (isSearch) {
            getSearchList(searchresult, currentpage, true);
        } else {
            getList(currentpage, true);
        }
        // Completion is signalled as soon as the worker thread starts; the rows arrive later
        // through the handler.
        mPullToRefreshView.onHeaderRefreshComplete();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Example: with currentpage 2 and totalpage 3, page 3 is requested and appended; when the
        // server answers, currentpage becomes 3 and the next pull shows the last-page toast.
        if (currentpage < totalpage) {
            if (isSearch) {
                // The refresh flag is false, so the next page is appended to the rows already
                // shown.
                getSearchList(searchresult, currentpage + 1, false);
            } else {
                getList(currentpage + 1, false);
            }
            mPullToRefreshView.onFooterRefreshComplete();
        } else {
            Toast.makeText(this, "已经是最后一页", Toast.LENGTH_SHORT).show();
            mPullToRefreshView.onFooterRefreshComplete();
        }
    }

    /**
     * May be called from the downloader's thread, so it does no UI work itself and hands off to
     * reflushContentHandler.
     */
    @Override
    public void handleEvent(int action, String result, int dataType) {
        // 2: icon download finished
        if (action == 2 && dataType == DOWNLOAD_ICON) {
            new Thread(new ReflushContentRunnable()).start();
        }

    }

    /**
     * Only posts an empty message; the redraw itself happens in the handler on the main thread.
     */
    private class ReflushContentRunnable implements Runnable {

        @Override
        public void run() {
            reflushContentHandler.sendMessage(Message.obtain());
        }
    }

    /**
     * Created during construction on the main thread, so reflushContentList runs there however the
     * message was sent.
     */
    private Handler reflushContentHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            reflushContentList();
        }

    };

    /**
     * Redraws the rows so the adapter can show newly downloaded icons. Failures are only logged,
     * so a redraw error does not crash the screen.
     */
    private synchronized void reflushContentList() {
        try {
            Log.e("reflushContentList", "reflushContentList");
            clienteleContactAdapter.notifyDataSetChanged();
            listView.postInvalidate();
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // The list and adapter are null when onCreate skipped setup because no user name was set.
        if (clienteleContacts != null && clienteleContacts.size() > 0) {
            clienteleContacts.clear();
        }
        if (clienteleContactAdapter != null) {
            // recycleHeap is called on the adapter before super.onDestroy, while the adapter and
            // list are still reachable.
            clienteleContactAdapter.recycleHeap();
        }
        super.onDestroy();
    }
}
