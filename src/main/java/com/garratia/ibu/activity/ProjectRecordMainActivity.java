/*
 * Shows a paged list of project records fetched from a server, with two list modes picked from a
 * drop-down popup, a keyword box, and a separate search screen whose result string is reused for
 * later pages. Each load builds a form body on the UI thread, posts it on a new worker thread, and
 * parses the JSON reply into ProjectChance rows. The worker hands the rows and a status code to
 * myHandler, which merges them into mContents and updates the adapter, the dialog and the pull-up
 * footer. The static categry and the fields isSearch, currentpage and totalpage are shared state:
 * they pick the request and endpoint for the next refresh or page load, and the worker writes the
 * page counters back from each successful reply.
 */
package com.garratia.ibu.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.garratia.ibu.R;
import com.garratia.ibu.adapter.ProjectRecordAdapter;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.ProjectChance;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectRecordMainActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    /**
     * Animated arrow beside the title; initPopWindow hides it and shows rightImage2_imageview
     * instead while the popup is open, and the popup's dismiss listener swaps them back.
     */
    private ImageView rightImage2_imageview = null;
    private GifView rightImage2 = null;
    private RelativeLayout topTouchLayout = null;
    private ListView mListView = null;
    /**
     * List mode sent as the flag parameter: 1 is set by initData and the first popup item, 2 by
     * the second. Being static, it outlives this activity instance, and it is also passed to the
     * search and detail screens.
     */
    static int categry = 1;
    /**
     * Set true when the search screen returns a non-empty result, which routes header, footer and
     * resume loads to the search endpoint; the popup items set it back to false, and the keyword
     * box leaves it unchanged.
     */
    private boolean isSearch = false;
    /**
     * Built once in initView; its item listeners are bound each time initPopWindow opens it.
     */
    PopupWindow popupWindow;
    View contentView;
    LinearLayout layList;
    private RelativeLayout firstLayout;
    private ImageView addClientele, searchbtn;
    private TextView firstTextView;
    private TextView midTextView;
    private TextView endTextView;
    private RelativeLayout midLayout;
    private RelativeLayout endLayout;
    private ImageView goBack;
    private PullToRefreshView mPullToRefreshView;
    private TextView topTextView;
    private GarratiaProgressDialog pbDialog;
    private RelativeLayout newsearchlayout;
    /**
     * Page count from the last successful reply. It stays 0 until one arrives, so footer pulls do
     * nothing before that.
     */
    private int totalpage = 0;
    private ProjectRecordAdapter mProjectRecordAdapter = null;
    /**
     * Null until initData runs; onResume relies on that to skip loading when onCreate did no
     * setup.
     */
    private ArrayList<ProjectChance> mContents = null;
    private EditText choose;
    private ImageView newsearch;
    /**
     * Scratch form body rebuilt by each request method; each request copies it into a final local,
     * so its thread reads its own value even if another request rebuilds map first.
     */
    private String map;
    /**
     * Result string returned by the search screen, sent as data for the first search page and for
     * later pages of the same search.
     */
    private String searchresult;
    /**
     * 1001 is passed as the third argument to NetUtil.HttpPost; the other constants, plus the
     * literal -1, -2, -3 and 505 set by the workers, are message.what values read by myHandler.
     */
    public static final int GET_PROJECTRECORD_LIST = 1001;
    public static final int GET_PROJECTRECORD_LIST_SUCCESS = 100101;
    public static final int GET_PROJECTRECORD_LIST_FAILED = 100102;
    public static final int NETWORK_CONNECTION_FAILS = 100103;
    public static final int HTTP_TIMEOUT = 100104;
    private String strisinfo = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Setup runs only when a user name is known. Otherwise no layout is set and mContents
        // stays null, which onResume checks.
        if (Config.USERNAME != null) {
            // Window features must be requested before setContentView, or Android throws.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.layout_list);
            initView();
            initData();
        }

    }

    /**
     * Looks up every view that later code touches, so it must run before initData.
     */
    public void initView() {
        newsearchlayout = (RelativeLayout) findViewById(R.id.newsearchlayout);
        newsearch = (ImageView) findViewById(R.id.newsearch);
        choose = (EditText) findViewById(R.id.choose);
        goBack = (ImageView) findViewById(R.id.leftImage);
        topTouchLayout = (RelativeLayout) findViewById(R.id.topTouchLayout);
        rightImage2 = (GifView) findViewById(R.id.rightImage2);
        rightImage2_imageview = (ImageView) findViewById(R.id.rightImage2_imageview);

        topTextView = (TextView) findViewById(R.id.toptext);
        addClientele = (ImageView) findViewById(R.id.rightImage1);
        searchbtn = (ImageView) findViewById(R.id.rightImage);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mListView = (ListView) findViewById(R.id.listView);
        contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popwindows_threeline_totwo,
                null);
        // Fixed at 230 by 300 pixels; the content passed to the constructor is replaced by
        // contentView on the next line.
        popupWindow = new PopupWindow(findViewById(R.id.client_layout_list), 230, 300);
        popupWindow.setContentView(contentView);
    }

    /**
     * Wires all listeners and starts the first load of page 1 in mode 1.
     */
    public void initData() {
        newsearchlayout.setVisibility(View.VISIBLE);
        choose.setHint(R.string.hintusernameandpro);
        // Keyword search: hides the keyboard, then loads page 1 of the normal list in the current
        // mode, with the box text sent as data through getData.
        newsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                showProgressDialog(getResources().getText(R.string.string_tip).toString(),
                        getResources().getText(R.string.waiting_tip).toString());
                getPersonClientele(1,true);
            }
        });
        topTextView.setText(R.string.toptext_preject_record_myself);
        topTextView.setOnClickListener(this);
        rightImage2.setGifImage(R.drawable.topjt);
        rightImage2.setOnClickListener(this);
        topTouchLayout.setOnClickListener(this);
        goBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        // The add screen returns via request code 102; a "success" flag reloads page 1.
        addClientele.setBackgroundResource(R.xml.add_selector);
        addClientele.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent i = new Intent();
                i.setClass(getApplicationContext(), ProjectRecordAddActivity.class);
                startActivityForResult(i, 102);
            }
        });
        searchbtn.setBackgroundResource(R.xml.search_selector);
        // The search screen gets the current mode and returns its result via request code 101.
        searchbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(getApplicationContext(), ProjectRecordSearchActivity.class);
                Bundle b = new Bundle();
                b.putInt("categry", categry);
                i.putExtras(b);
                startActivityForResult(i, 101);
            }
        });
        // The list must exist before a load is started, since myHandler adds into it.
        mContents = new ArrayList<ProjectChance>();
        showProgressDialog(getResources().getText(R.string.string_tip).toString(),
                getResources().getText(R.string.waiting_tip).toString());
        // Reset because the static field may still hold 2 from an earlier instance.
        categry = 1;
        // currentpage is 1 here from its field initializer. The reply is handled on the main
        // thread only after initData returns, so the adapter set below is already in place.
        getPersonClientele(currentpage , true);
        // The adapter wraps the same mContents list myHandler fills, so rows appear on the
        // next notifyDataSetChanged.
        mProjectRecordAdapter = new ProjectRecordAdapter(getApplicationContext(), mContents);
        mListView.setAdapter(mProjectRecordAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // A "false" isinfo on the tapped row blocks it.
                if ((categry == 2 ||categry ==1 ||categry ==3)){
                    if ("false".equals(mContents.get(position).getIsinfo())) {
                        Toast.makeText(ProjectRecordMainActivity.this, "无权限查看", Toast.LENGTH_LONG).show();
                    } else {
                        // The detail screen gets the current mode as flag and the row id, and
                        // returns via request code 100.
                        Intent i = new Intent(getApplicationContext(), ProjectRecordDetailActivity.class);
                        Bundle bd = new Bundle();
                        bd.putInt("flag", categry);
                        ProjectChance ac = mContents.get(position);
                        bd.putString("id", ac.getId());
                        i.putExtras(bd);
                        startActivityForResult(i, 100);
                       
                    } 
                }
            }
        });
        mListView.setDivider(getResources().getDrawable(R.drawable.line_list));// 分割线
    }

    /**
     * 判断用户组是否有详情页的权限：总经理、销售总监有权限
     */
    public static boolean hasDetailAccess() {
        // Returns true as soon as any role name equals one of the two fixed names; an empty role
        // list gives false.
        boolean hasAccess = false;
        List<String> rolenames = BaseApplication.getInstance().getRolenames();
        for (int i = 0; i < rolenames.size(); i++) {
            if ("总经理".equals(rolenames.get(i)) || "销售总监".equals(rolenames.get(i))) {
                hasAccess = true;
                break;
            }
        }
        return hasAccess;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled screens leave the list and the mode as
        // they are.
        if (resultCode == RESULT_OK) {
            Bundle b = data.getExtras();
            switch (requestCode) {
            // A non-empty search result switches to search mode, clears the rows and loads page 1
            // of the search; an empty result changes nothing.
            case 101:
                if (b != null) {
                    searchresult = "";
                    searchresult = b.getString("searchresult");
                    if (searchresult.length() > 0) {
                        isSearch = true;
                        mContents.clear();
                        showProgressDialog(getResources().getText(R.string.string_tip).toString(),
                                getResources().getText(R.string.waiting_tip).toString());
                        mPullToRefreshView.isFootViewShow(true);
                        getPersonClienteleSearch(1, categry,true);
                    }
                }
                break;
            // A "success" flag from the detail screen reloads page 1 of the normal list, clearing
            // rows first so nothing shows twice.
            case 100:
                if (b != null) {
                    String flag = b.getString("flag");
                    if ("success".equals(flag)) {
                        showProgressDialog(getResources().getText(R.string.string_tip).toString(),
                                getResources().getText(R.string.waiting_tip).toString());
                        mContents.clear();
                        getPersonClientele(1,true);
                    }
                }
                break;
            // Same reload as the detail case, for the add screen.
            case 102:
                if (b != null) {
                    String flag = b.getString("flag");
                    if ("success".equals(flag)) {
                        showProgressDialog(getResources().getText(R.string.string_tip).toString(),
                                getResources().getText(R.string.waiting_tip).toString());
                        mContents.clear();
                        getPersonClientele(1,true);
                    }
                }
                break;
            }
        }
    }

    /**
     * Wraps the trimmed box text as a JSON object; JSONObject.quote adds the double quotes and
     * escapes inner ones, so the text a"b gives {"q":"a\"b"}.
     */
    public String getData() {

        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"q\":" + JSONObject.quote(choose.getText().toString().trim()));
        sb.append("}");
        return sb.toString();
    }

    /**
     * Builds the form body in the shared field map, a copy of which the worker thread sends, for
     * example flag=1&data=<{"q":"x"} URL-encoded>&username=u&currentpage=1. Each call overwrites map.
     */
    private void getPersonClientele(final int currentpages, final boolean refresh) {
        map = "";
        map = "flag=" + categry;
        map = map + "&data=" + NetUtil.encode(getData());
        map = map + "&username=" + Config.USERNAME;
        map = map + "&currentpage=" + String.valueOf(currentpages);
        // Captured by the worker thread as its own copy of the body.
        final String params = map;
        new Thread(new Runnable() {
            @Override
            public void run() {

                JSONObject jo = null;
                String code = "";
                Message message = new Message();
                ArrayList<ProjectChance> rows = new ArrayList<ProjectChance>();
                try {
                    String res = NetUtil.HttpPost(Config.GET_PROJECTRECORD_LIST_URL, params,
                            GET_PROJECTRECORD_LIST);
                    // An empty reply is treated as a failed load.
                    if (!("").equals(res)) {
                        // If the reply isn't valid JSON, code stays "", so the chain below ends in
                        // GET_PROJECTRECORD_LIST_FAILED.
                        try {
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        // arg1 = 1 tells myHandler to clear the list before adding rows. It is set
                        // for any parsed reply, not just code 100, so a failed refresh also
                        // empties the list.
                        if (refresh) {
                            message.arg1 = 1;
                        }
                        if ("100".equals(code)) {
                            // Both counters are overwritten from the reply; with currentpage "2"
                            // and totalpage "5", the next footer pull asks for page 3. A
                            // non-numeric value throws and is caught below as a failed load.
                            totalpage = Integer.parseInt(jo.getString("totalpage"));
                            currentpage = Integer.parseInt(jo.getString("currentpage"));
                            if (refresh) {
                                message.arg1 = 1;
                            }
                            // Any item missing one of these keys makes getString throw
                            // JSONException. The generic catch then reports failure and sends no
                            // rows, so a page with one bad item adds nothing.
                            JSONArray ja = jo.getJSONArray("items");
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject item = (JSONObject) ja.get(i);
                                ProjectChance content = new ProjectChance();
                                content.setId(item.getString("id"));
                                content.setClienteleName(item.getString("clientele"));
                                content.setTitle(item.getString("name"));
                                content.setDate(item.getString("expiredate"));
                                content.setState(item.getString("applicationState"));
                                // isinfo is read only in mode 2.
                                if(categry==2){
                                    content.setIsinfo(item.getString("isinfo"));
                                    strisinfo=item.getString("isinfo");
                                }
                                rows.add(content);
                            }
                            message.obj = rows;
                            message.what = GET_PROJECTRECORD_LIST_SUCCESS;
                        } else if ("101".equals(code)) {
                            message.what = -3;
                        } else if ("106".equals(code)) {
                            message.what = -2;
                        } else if ("202".equals(code)) {
                            message.what = -1;
                        } else if ("505".equals(code)) {
                            message.what = 505;
                        } else {
                            message.what = GET_PROJECTRECORD_LIST_FAILED;
                        }
                    } else {
                        message.what = GET_PROJECTRECORD_LIST_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_PROJECTRECORD_LIST_FAILED;
                }
                // Posts the result to the main thread, where myHandler updates the views.
                myHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Same flow as getPersonClientele, but data carries the string returned by the search
     * screen, URL-encoded, instead of the box text.
     */
    private void getPersonClienteleSearch(final int currentpages, final int flag, final boolean refresh) {
        // Same parameters as the normal list but in a different order, with the stored search
        // result as data.
        map = "";
        map = "username=" + Config.USERNAME;
        map = map + "&currentpage=" + String.valueOf(currentpages);
        map = map + "&flag=" + flag;
        map = map + "&data=" + NetUtil.encode(searchresult);
        final String params = map;
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jo = null;
                String code = "";
                Message message = new Message();
                ArrayList<ProjectChance> rows = new ArrayList<ProjectChance>();
                try {
                    String res = NetUtil.HttpPost(Config.GET_SEARCH_PROJECTRECORD_URL, params,
                            GET_PROJECTRECORD_LIST);
                    if (!("").equals(res)) {
                        try {
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        // Unlike getPersonClientele, arg1 is set only on code 100, so a failed
                        // search refresh keeps the rows already shown.
                        if ("100".equals(code)) {
                            totalpage = Integer.parseInt(jo.getString("totalpage"));
                            currentpage = Integer.parseInt(jo.getString("currentpage"));
                            if (refresh) {
                                message.arg1 = 1;
                            }
                            JSONArray ja = jo.getJSONArray("items");
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject item = (JSONObject) ja.get(i);
                                ProjectChance content = new ProjectChance();
                                // Modes 1, 2 and 3 read the same five fields; any other flag adds
                                // an empty ProjectChance for each item.
                                switch (flag) {
                                case 1:
                                    content.setId(item.getString("id"));
                                    content.setClienteleName(item.getString("clientele"));
                                    content.setTitle(item.getString("name"));
                                    content.setDate(item.getString("expiredate"));
                                    content.setState(item.getString("applicationState"));
                                    break;
                                case 2:
                                    content.setId(item.getString("id"));
                                    content.setClienteleName(item.getString("clientele"));
                                    content.setTitle(item.getString("name"));
                                    content.setDate(item.getString("expiredate"));
                                    content.setState(item.getString("applicationState"));
                                    break;
                                case 3:
                                    content.setId(item.getString("id"));
                                    content.setClienteleName(item.getString("clientele"));
                                    content.setTitle(item.getString("name"));
                                    content.setDate(item.getString("expiredate"));
                                    content.setState(item.getString("applicationState"));
                                    break;
                                default:
                                    break;
                                }
                                rows.add(content);
                            }
                            message.obj = rows;
                            message.what = GET_PROJECTRECORD_LIST_SUCCESS;
                        } else if ("101".equals(code)) {
                            message.what = -3;
                        } else if ("106".equals(code)) {
                            message.what = -2;
                        } else if ("202".equals(code)) {
                            message.what = -1;
                        } else if ("505".equals(code)) {
                            message.what = 505;
                        } else {
                            message.what = GET_PROJECTRECORD_LIST_FAILED;
                        }
                    } else {
                        message.what = GET_PROJECTRECORD_LIST_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_PROJECTRECORD_LIST_FAILED;
                }
                // Delivered to the same handler as the normal list, so both paths share one set of
                // result codes.
                myHandler.sendMessage(message);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // The title area, the title text and the arrow all open the same mode popup.
        switch (v.getId()) {
        case R.id.topTouchLayout:
            initPopWindow();
            break;
        case R.id.toptext:
            initPopWindow();
            break;
        case R.id.rightImage2:
            initPopWindow();
            break;

        default:
            break;
        }
    }

    @Override
    public void onPause() {
        // Dismissed here so the dialog does not outlive the paused screen; a load that finishes
        // later calls closeProgressDialog again, which then finds nothing to do.
        closeProgressDialog();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back always finishes this screen without setting a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    protected void showProgressDialog(String title, String message) {
        // Each call builds a new dialog and stores it in pbDialog. The back key can cancel it, but
        // a touch outside cannot.
        pbDialog = new GarratiaProgressDialog(this);
        pbDialog.setTitle(title);
        pbDialog.setMessage(message);
        pbDialog.setCanceledOnTouchOutside(false);
        pbDialog.show();
        pbDialog.setCancelable(true);
    }

    protected void closeProgressDialog() {
        // pbDialog is cleared only when the dialog was showing.
        if (pbDialog != null && pbDialog.isShowing()) {
            pbDialog.dismiss();
            pbDialog = null;
        }
    }

    /**
     * Makes the list visible and redraws it, showing the nodata background when no rows are held.
     */
    public synchronized void reflushUI() {
        Log.e("reflushUI", "reflushUI");
        mListView.setVisibility(View.VISIBLE);
        mProjectRecordAdapter.notifyDataSetChanged();
        if (mContents.size() > 0) {
            mListView.postInvalidate();
            mListView.setBackgroundResource(R.drawable.background);
        } else {
            mListView.setBackgroundResource(R.drawable.nodata);
        }
    }

    /**
     * Page number of the last successful reply; reset to 1 by header refresh, resume and popup
     * picks, and used to compute the next footer page.
     */
    private int currentpage = 1;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views.
     */
    public Handler myHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Refresh replies clear old rows first, so page 1 replaces the list instead of adding
            // to it.
            if (msg.arg1 == 1) {
                mContents.clear();
                reflushUI();
            }
            // obj is set only on code 100, so failures never add rows.
            if (msg.obj != null) {
                mContents.addAll((ArrayList<ProjectChance>) msg.obj);
                // Counts the whole list, not this page. With fewer than 10 rows held, the
                // pull-up footer is hidden; otherwise it is shown.
                mPullToRefreshView.isFootViewShow(mContents.size() >= 10);
                // Records the refresh time in the pull-down header.
                mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
            }
            // Every branch that ends the load closes the dialog. -1 and 505 send the user to the
            // login screen and finish this one, while -2 and a failed load only redraw.
            switch (msg.what) {
            case GET_PROJECTRECORD_LIST_SUCCESS:
                closeProgressDialog();
                reflushUI();
                break;
            case GET_PROJECTRECORD_LIST_FAILED:
                closeProgressDialog();
                reflushUI();
                break;
            case NETWORK_CONNECTION_FAILS:
                closeProgressDialog();
                Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT)
                        .show();
                break;
            case HTTP_TIMEOUT:
                closeProgressDialog();
                Toast.makeText(getApplicationContext(), R.string.http_timeout,
                        Toast.LENGTH_SHORT).show();
                break;
            case -1:
                closeProgressDialog();
                Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT)
                        .show();
                Intent gologin = new Intent();
                gologin.setClass(getApplicationContext(), LoginActivity.class);
                startActivity(gologin);
                finish();
                break;
            case 505:
                closeProgressDialog();
                Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT)
                        .show();
                Intent i = new Intent();
                i.setClass(getApplicationContext(), LoginActivity.class);
                startActivity(i);
                finish();
                break;
            case -2:
                closeProgressDialog();
                reflushUI();
                break;
            case -3:
                closeProgressDialog();
                // -3 goes to the login screen only when no user name is held; otherwise it shows a
                // parameter error toast and stays on this screen.
                if (Config.USERNAME == null || Config.USERNAME.trim().equals("")) {
                    closeProgressDialog();
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                    finish();

                } else {
                    Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT)
                        .show();
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Pull-down always reloads page 1 of the active mode with refresh set.
        currentpage = 1;
        if (isSearch) {
            getPersonClienteleSearch(currentpage, categry,true);
        } else {
            getPersonClientele(currentpage,true);
        }
        // Called right after the worker starts, so the header spinner stops before the reply
        // arrives; the rows appear later through myHandler.
        mPullToRefreshView.onHeaderRefreshComplete();

    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        System.out.println("page=========" + currentpage + "and" + totalpage);
        // Loads the next page without refresh, so its rows are appended. With currentpage 2 and
        // totalpage 3, page 3 is requested; at 3 of 3 a toast is shown instead.
        if (currentpage < totalpage) {
            if (isSearch) {
                getPersonClienteleSearch(currentpage + 1, categry,false);
            } else {
                getPersonClientele(currentpage + 1,false);
            }
            mPullToRefreshView.onFooterRefreshComplete();
        } else {
            Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
            mPullToRefreshView.onFooterRefreshComplete();
        }

    }

    /**
     * Swaps in the static arrow and shows the popup 10 pixels below the title, then sets labels
     * and listeners on its items.
     */
    private void initPopWindow() {
        rightImage2_imageview.setVisibility(View.VISIBLE);
        rightImage2_imageview.setBackgroundResource(R.drawable.filter_up);
        rightImage2.setVisibility(View.GONE);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(topTextView, 0, 10);
        firstTextView = (TextView) contentView.findViewById(R.id.first_top_text);
        midTextView = (TextView) contentView.findViewById(R.id.mid_top_text);
        endTextView = (TextView) contentView.findViewById(R.id.end_top_text);
        firstTextView.setText(getResources().getString(R.string.toptext_preject_record_myself));
        midTextView.setText(getResources().getString(R.string.toptext_preject_record_company));
        firstLayout = (RelativeLayout) contentView.findViewById(R.id.popwindows_firstitem);
        // First item: leaves search mode and reloads page 1 in mode 1 with the matching title.
        firstLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSearch = false;
                rightImage2.setVisibility(View.VISIBLE);
                rightImage2_imageview.setVisibility(View.GONE);
                popupWindow.dismiss();
                topTextView.setText(R.string.toptext_preject_record_myself);
                categry = 1;
                currentpage = 1;
                showProgressDialog(getResources().getText(R.string.string_tip).toString(),
                        getResources().getText(R.string.waiting_tip).toString());
                getPersonClientele(currentpage,true);
            }
        });
        midLayout = (RelativeLayout) contentView.findViewById(R.id.popwindows_miditem);
        // Second item: leaves search mode and reloads page 1 in mode 2 with the matching title.
        midLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSearch = false;
                rightImage2.setVisibility(View.VISIBLE);
                rightImage2_imageview.setVisibility(View.GONE);
                popupWindow.dismiss();
                topTextView.setText(R.string.toptext_preject_record_company);
                categry = 2;
                currentpage = 1;
                showProgressDialog(getResources().getText(R.string.string_tip).toString(),
                        getResources().getText(R.string.waiting_tip).toString());
                getPersonClientele(currentpage,true);
            }
        });
        // Restores the animated arrow however the popup closes, whether by an item click or an
        // outside touch.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rightImage2.setVisibility(View.VISIBLE);
                rightImage2_imageview.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and every return to this screen, reloading page 1 of whichever
        // mode is active once the views are set up.
        if (mContents == null) {
            return;
        }
        // Every return to this screen starts again from page 1, and a refresh replaces the rows
        // shown.
        currentpage = 1;
        if(isSearch){
            getPersonClienteleSearch(currentpage, categry, true);
        }else{
            getPersonClientele(currentpage,true);
        }
        
    }

}
