/*
 * Shows one sales opportunity fetched from the server by id, and lets the user edit it, change its
 * progress percentage or close it. Each network call builds a form string in the shared map field
 * and posts it on a new worker thread. The thread turns the outcome into a Message for myHandler,
 * which closes the matching progress dialog, shows a toast and updates views on the main thread. A
 * successful fetch parses the reply into staged lists that the handler swaps into the
 * adapter-backed lists before reflushUI redraws. Two inner dialogs collect a new progress or a
 * close reason and reuse the activity's request methods and handler.
 */
package com.garratia.ibu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.customer.IBUCustomerScheduleActivity;
import com.belvolin.customer.adapter.IBUCustomerMenuAdapter;
import com.garratia.ibu.R;
import com.garratia.ibu.adapter.ProjectProgressAdapter;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.ProjectProduct;
import com.garratia.ibu.model.ProjectProgress;
import com.garratia.ibu.view.MyEditText;
import com.garratia.ibu.view.MyListView;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目详情信息类
 */
public class SaleChanceDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes 1001, 1002 and 1003 are passed to NetUtil.HttpPost with each request. The
     * six-digit codes become Message.what values that myHandler switches on. The handler also uses
     * the literals -3, -2, -1, 505 and 6 to 10 as case labels, so a new constant must not take any
     * of those values, or the switch would hold duplicate labels and fail to compile.
     */
    public static final int GET_SHORTMESSAGE_INFO = 1001;
    public static final int GET_SHORTMESSAGE_INFO_FAILED = 100102;
    public static final int GET_SHORTMESSAGE_INFO_SUCCESS = 100101;
    public static final int HTTP_TIMEOUT = 100104;
    public static final int NETWORK_CONNECTION_FAILS = 100103;
    public static final int SUSPEND_SALECHANCE = 1003;
    public static final int SUSPEND_SALECHANCE_FAILED = 100302;
    public static final int SUSPEND_SALECHANCE_SUCCESS = 100301;
    public static final int UPDATE_ERROR = 100203;
    public static final int UPDATE_SHORTMESSAGE_INFO = 1002;
    public static final int UPDATE_SHORTMESSAGE_INFO_FAILED = 100202;
    public static final int UPDATE_SHORTMESSAGE_INFO_SUCCESS = 100201;

    private TextView topTextView;
    private TextView state = null;// 状态
    private MyListView listView = null;
    private MyListView goodslistView = null; // 项目商品
    private Button suspend = null;// 中止
    private LinearLayout updatelayout = null; // 更新layout
    private RelativeLayout morelayout = null; // 更多layout
    private ImageView goBack;
    private TextView owner = null; // 拥有者
    private TextView clientelename = null; // 客户
    private TextView periodDate = null; // 约计成交日期
    private TextView projectdesc = null;// 项目描述
    private MyListView costlistView = null;
    private MyListView policylistView = null;
    private MyListView changelistView = null;
    private MyListView continuelistView = null;
    private MyListView checklistView = null;
    private TextView contacts = null;// 联系人
    private Button updateprogress = null;// 修改进度
    private MyEditText proname = null;// 项目名字
    private MyEditText money = null; // 成交金额
    private RelativeLayout infolayout = null;
    private TextView nodata1 = null; // 费用申请为空提示
    private TextView nodata2 = null;
    private TextView nodata3 = null;
    private TextView nodata4 = null;
    private TextView nodata5 = null;// 审批记录为空提示
    /**
     * Backing list of the follow-up adapter. The adapter keeps this exact instance, so a refresh
     * clears and refills it and never assigns a new list.
     */
    private ArrayList<ProjectProgress> projectProgresses;
    /**
     * Each of these lists backs the SimpleAdapter of its section. As with projectProgresses, the
     * fetch only clears and refills them in place, inside the Runnable the handler runs on the
     * main thread.
     */
    ArrayList<HashMap<String, String>> costItem; // 费用申请项
    ArrayList<HashMap<String, String>> policyItem; // 政策申请项
    ArrayList<HashMap<String, String>> changeItem; // 项目变更项
    ArrayList<HashMap<String, String>> continueItem; // 项目延期项
    ArrayList<HashMap<String, String>> checkItem; // 审批记录项
    /**
     * Rebuilt by addGoodsInfo from projectProjucts, or cleared in reflushUI when the reply held no
     * products.
     */
    ArrayList<HashMap<String, String>> goodsItem; // 项目商品
    SimpleAdapter costAdapter, policyAdapter, changeAdapter, continueAdapter,
            checkAdapter;
    SimpleAdapter goodsAdapter;
    private ProjectProgressAdapter progressAdapter;
    private RadioGroup rg;
    private RadioButton rbDetail, rbProcess, rbRecord;
    private ImageButton btnSave;
    private Button btnBottom;
    private RelativeLayout relativeLayout;
    /**
     * A new instance is created each time the button or menu opens one. The field keeps only the
     * latest, and the update-success case cancels the one it points to.
     */
    private SuspendProgressDialogs suspendProgressDialogs;
    private UpdateProgressDialogs updateProgressDialog;
    private IBUCustomerMenuAdapter menuAdapter;
    private PopupWindow popupWindow;
    private ListView popListView;
    /**
     * pbDialog covers the fetch and the progress update; stopDialog covers the close request. Each
     * is closed only by its own close method.
     */
    private GarratiaProgressDialog pbDialog;// 显示滚动条
    private GarratiaProgressDialog stopDialog;// 显示滚动条
    /**
     * Stays null until the first successful fetch. reflushUI dereferences it without a check, so
     * that method relies on a fetch having succeeded first.
     */
    private HashMap<String, String> salechanceMap = null;
    /**
     * Replaced with a new list on the worker thread at each successful fetch; reflushUI copies it
     * into goodsItem.
     */
    private ArrayList<ProjectProduct> projectProjucts = null;
    private ArrayList<String> contactNames = new ArrayList<String>();
    /**
     * Form body of the latest request. It is assigned on the main thread just before a worker
     * thread starts, and that thread reads it when it posts. getData, StopSaleChance and
     * updateSaleChanceProcess all write this one field.
     */
    private String map;
    /**
     * Opportunity id from the intent extras. It is sent with every request and passed on to the
     * edit and schedule screens.
     */
    String id;
    /**
     * The "tip" text of the latest progress-update reply; the UPDATE_ERROR case shows it as a
     * toast.
     */
    public String tips = "";
    /**
     * Set once an update or close succeeds. Both exit paths return it to the caller in the result
     * bundle.
     */
    private boolean isUpdate = false;
    String requestId = "";
    /**
     * Current progress as a bare number string such as "60", taken from the reply's process key.
     * It is empty until a fetch succeeds, and the update dialog will not open while it is empty.
     */
    private String process = "";
    /**
     * Both come from the first follow-up record: its old progress and its remark.
     * getUpdateDataForStop sends fprocess as the new schedule. The close dialog overwrites fremark
     * with the typed reason before the close request is built.
     */
    private String fprocess = "";
    private String fremark = "";
    /**
     * Popup menu labels, filled in order by initPopWindow.
     */
    private ArrayList<String> menu = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The setup runs only when Config.USERNAME is non-null. Otherwise no layout is set and the
        // view fields stay null. requestWindowFeature must come before setContentView. initView
        // must run before initData and initPopWindow because both use the views it finds.
        super.onCreate(savedInstanceState);
        if (Config.USERNAME != null) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.salechancedetail);
            initView();
            initData();
            initPopWindow();
        }
    }

    public void initView() {
        // Only looks views up; adapters and listeners are attached later in initData.
        topTextView = (TextView) findViewById(R.id.toptext);
        goBack = (ImageView) findViewById(R.id.leftImage);
        proname = (MyEditText) findViewById(R.id.proname);
        clientelename = (TextView) findViewById(R.id.clientelename);
        contacts = (TextView) findViewById(R.id.contacts);
        money = (MyEditText) findViewById(R.id.money);
        state = (TextView) findViewById(R.id.state);
        owner = (TextView) findViewById(R.id.owner);
        periodDate = (TextView) findViewById(R.id.periodDate);
        projectdesc = (TextView) findViewById(R.id.projectdesc);
        listView = (MyListView) findViewById(R.id.listView);
        goodslistView = (MyListView) findViewById(R.id.goodslistView);
        updatelayout = (LinearLayout) findViewById(R.id.updatelayout);
        updateprogress = (Button) findViewById(R.id.updateprogress);
        suspend = (Button) findViewById(R.id.suspend);
        infolayout = (RelativeLayout) findViewById(R.id.projectinfolayout);
        morelayout = (RelativeLayout) findViewById(R.id.recordinfolayout);
        costlistView = (MyListView) findViewById(R.id.costlistView);
        policylistView = (MyListView) findViewById(R.id.policylistView);
        changelistView = (MyListView) findViewById(R.id.changelistView);
        continuelistView = (MyListView) findViewById(R.id.continuelistView);
        checklistView = (MyListView) findViewById(R.id.checklistView);
        nodata1 = (TextView) findViewById(R.id.nodata1);
        nodata2 = (TextView) findViewById(R.id.nodata2);
        nodata3 = (TextView) findViewById(R.id.nodata3);
        nodata4 = (TextView) findViewById(R.id.nodata4);
        nodata5 = (TextView) findViewById(R.id.nodata5);
        rg = (RadioGroup) findViewById(R.id.sale_detail_rg);
        rbDetail = (RadioButton) findViewById(R.id.request);
        rbProcess = (RadioButton) findViewById(R.id.process);
        rbRecord = (RadioButton) findViewById(R.id.appdeal);
        btnSave = (ImageButton) findViewById(R.id.btn_sale_ok);
        btnBottom = (Button) findViewById(R.id.scd_btn_bottom);
        relativeLayout = (RelativeLayout) findViewById(R.id.scd_bk_rl);

    }

    void initPopWindow() {
        // Five entries in a fixed order. The menu adapter receives myHandler, and that handler's
        // cases 6 to 10 carry out a choice.
        menu.add("编辑");
        menu.add("修改进度");
        menu.add("关闭销售机会");
        menu.add("查看关联日程");
        menu.add("取消");
        View v = LayoutInflater.from(this).inflate(
                R.layout.ibu_order_pop_window, null);
        popListView = (ListView) v.findViewById(R.id.listView1);
        menuAdapter = new IBUCustomerMenuAdapter(this, menu, myHandler);
        popListView.setAdapter(menuAdapter);
        // Full width at the bottom of the screen. setOutsideTouchable together with a non-null
        // background drawable lets a touch outside close the popup, and setFocusable lets it
        // receive key events such as back.
        popupWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // Every dismissal, whether from a menu case or an outside touch, hides the overlay layout
        // that the save button made visible.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                relativeLayout.setVisibility(View.GONE);
            }
        });
    }

    public void initData() {
        // Each list is bound to an adapter over an empty list before the first fetch starts. The
        // fetch's success case refills those same lists and notifies these adapters, so they must
        // already exist when the reply arrives.
        topTextView.setText(R.string.saleschancedetail);
        goBack.setOnClickListener(this);
        updateprogress.setOnClickListener(this);
        suspend.setOnClickListener(this);

        projectProgresses = new ArrayList<ProjectProgress>();
        progressAdapter = new ProjectProgressAdapter(this,
                R.layout.layout_list_item6, projectProgresses);
        listView.setAdapter(progressAdapter);
        listView.setDivider(this.getResources().getDrawable(
                R.drawable.line_list));
        // 销售机会项目商品
        goodsItem = new ArrayList<HashMap<String, String>>();
        // The from keys map in order onto the to view ids. addGoodsInfo also stores an "id" key,
        // which has no view here and is never displayed.
        goodsAdapter = new SimpleAdapter(this, goodsItem,
                R.layout.layout_list_item16, new String[]{"goodsname",
                "price", "count", "totalprice", "remark",}, new int[]{
                R.id.goodsname, R.id.price, R.id.count, R.id.totalprice,
                R.id.remark});
        goodslistView.setAdapter(goodsAdapter);
        goodslistView.setDivider(null);
        // 费用申请
        costItem = new ArrayList<HashMap<String, String>>();
        costAdapter = new SimpleAdapter(this, costItem,
                R.layout.layout_list_item18, new String[]{"applyDate",
                "applicateState", "applyAmount", "purpose",},
                new int[]{R.id.applyDate, R.id.applicateState,
                        R.id.applyAmount, R.id.purpose});
        costlistView.setAdapter(costAdapter);
        costlistView.setDivider(null);
        // 政策申请
        policyItem = new ArrayList<HashMap<String, String>>();
        policyAdapter = new SimpleAdapter(this, policyItem,
                R.layout.layout_list_item22, new String[]{"applyDate",
                "applicateState", "amount",}, new int[]{R.id.applyDate,
                R.id.applicateState, R.id.amount});
        policylistView.setAdapter(policyAdapter);
        policylistView.setDivider(null);
        // 项目变更
        changeItem = new ArrayList<HashMap<String, String>>();
        changeAdapter = new SimpleAdapter(this, changeItem,
                R.layout.layout_list_item24, new String[]{"changeDate",
                "applicateState", "createName", "ownerName", "changeReason",},
                new int[]{R.id.changeDate, R.id.applicateState, R.id.createName,
                        R.id.ownerName, R.id.changeReason});
        changelistView.setAdapter(changeAdapter);
        changelistView.setDivider(null);
        // 项目延期
        continueItem = new ArrayList<HashMap<String, String>>();
        continueAdapter = new SimpleAdapter(this, continueItem,
                R.layout.layout_list_item25, new String[]{"applyDate",
                "applicateState", "protectionPeriodDate", "toDate",
                "continueReason",}, new int[]{R.id.applyDate,
                R.id.applicateState, R.id.protectionPeriodDate, R.id.toDate,
                R.id.continueReason});
        continuelistView.setAdapter(continueAdapter);
        continuelistView.setDivider(null);
        // 审批记录
        checkItem = new ArrayList<HashMap<String, String>>();
        checkAdapter = new SimpleAdapter(this, checkItem,
                R.layout.approvalresultlayout, new String[]{"approver",
                "resOpinion", "resTime",}, new int[]{R.id.approver,
                R.id.resOpinion, R.id.resTime});
        checklistView.setAdapter(checkAdapter);
        checklistView.setDivider(null);
        // Without extras, no id is read and no fetch starts, and the screen keeps its empty
        // layout.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
            // A missing category counts as 1, which keeps both buttons. Any other value, such as
            // 2, hides the progress and close buttons. The popup menu is wired either way.
            int categry = bundle.getInt("categry", 1);
            if (categry != 1) {
                updateprogress.setVisibility(View.GONE);
                suspend.setVisibility(View.GONE);
            }
            // Flag 1 opens the waiting dialog for this first load.
            getData(1, id); // 请求数据
        }

        // 切换显示信息
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                // After each switch exactly one of three areas is visible: the detail layout, the
                // more-records layout, or the follow-up list.
                switch (arg1) {
                    case R.id.request:// 详情
                        morelayout.setVisibility(View.GONE);
                        infolayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        break;
                    case R.id.appdeal:// 更多
                        morelayout.setVisibility(View.VISIBLE);
                        infolayout.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        break;
                    case R.id.process:// 跟进记录
                        listView.setVisibility(View.VISIBLE);
                        infolayout.setVisibility(View.GONE);
                        morelayout.setVisibility(View.GONE);
                        break;
                }
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The overlay is shown before the popup; the popup's dismiss listener hides it
                // again.
                relativeLayout.setVisibility(View.VISIBLE);
                // Skips the call when the popup is already open, so a second tap does not
                // reposition or reopen it.
                if (!popupWindow.isShowing()) {
                    popupWindow.showAtLocation(btnBottom, Gravity.BOTTOM, 0, 0);
                }
            }
        });
    }

    public void getData(int flag, final String fid) {
        // Flag 1 opens the waiting dialog. Flag 0 is used after a progress update: the update's
        // own waiting dialog is still open, and this fetch's outcome case closes it. Only an
        // outcome code and a Runnable cross back to the main thread through myHandler.
        if (flag == 1) {
            showProgressDialog(
                    getResources().getText(R.string.string_tip).toString(),
                    getResources().getText(R.string.waiting_tip).toString());
        }
        map = "";
        // For user u and id 7 the body becomes username=u&id=7. Neither value is encoded here.
        map = "username=" + Config.USERNAME;
        map += "&id=" + fid;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String res = "";// 返回的结果
                String code = "";// 返回的代码
                JSONObject jo = null;
                Message message = new Message();
                try {
                    // A timeout or a refused connection surfaces here as an exception and is given
                    // its own code by the catch blocks below.
                    res = NetUtil.HttpPost(Config.GET_SALESCHANGE_INFO_URL, map,
                            GET_SHORTMESSAGE_INFO);
                    if (!"".equals(res)) {
                        // If the reply is not JSON or lacks "code", code stays empty and the
                        // failure code is chosen below.
                        try {
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());

                        }

                        // For the header fields, getString throws JSONException when a key is
                        // missing. That exception reaches the outer catch, so the whole fetch
                        // reports failure and the views keep their old data.
                        if ("100".equals(code)) {
                            message.what = GET_SHORTMESSAGE_INFO_SUCCESS;
                            // Records are gathered into new local lists so the adapter-backed
                            // fields are never touched off the main thread; the Runnable built at
                            // the end swaps them in.
                            final ArrayList<ProjectProgress> newProgresses = new ArrayList<ProjectProgress>();
                            final ArrayList<HashMap<String, String>> newCost = new ArrayList<HashMap<String, String>>();
                            final ArrayList<HashMap<String, String>> newPolicy = new ArrayList<HashMap<String, String>>();
                            final ArrayList<HashMap<String, String>> newChange = new ArrayList<HashMap<String, String>>();
                            final ArrayList<HashMap<String, String>> newContinue = new ArrayList<HashMap<String, String>>();
                            final ArrayList<HashMap<String, String>> newCheck = new ArrayList<HashMap<String, String>>();
                            // 销售机会详情
                            salechanceMap = new HashMap<String, String>();
                            salechanceMap.put("name", jo.getString("projectname"));
                            salechanceMap.put("projectid",
                                    jo.getString("projectcode"));
                            salechanceMap.put("clientele",
                                    jo.getString("clientelename"));
                            salechanceMap.put("contacts",
                                    jo.getString("clientelename"));
                            salechanceMap.put("customerId",
                                    jo.getString("customerId"));
                            salechanceMap
                                    .put("money", jo.getString("projectAmount"));
                            process = jo.getString("process");
                            salechanceMap.put("state", jo.getString("schedule"));
                            salechanceMap.put("periodDate",
                                    jo.getString("periodDate"));
                            salechanceMap.put("projectdesc",
                                    jo.getString("projectdesc"));
                            salechanceMap.put("owner", jo.getString("owner"));
                            // 跟进记录
                            JSONArray ja = jo.getJSONArray("updaterecord");
                            // Each record gets "%" appended for display: an oldprocess of "40"
                            // shows as "40%". Only the first record (i == 0) sets fprocess and
                            // fremark. When the array is empty, both keep their previous values.
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject joo = (JSONObject) ja.get(i);
                                ProjectProgress progress = new ProjectProgress();
                                progress.setOldProgress(joo
                                        .getString("oldprocess") + "%");
                                progress.setNewProgress(joo
                                        .getString("newprocess") + "%");

                                progress.setUpdateTime(joo.getString("time"));
                                progress.setDescribe(joo.getString("remark"));
                                if (i == 0) {
                                    fprocess = joo.getString("oldprocess");
                                    fremark = joo.getString("remark");
                                }
                                newProgresses.add(progress);
                            }
                            // 联系人
                            contactNames.clear();
                            JSONArray ja1 = jo.getJSONArray("contact");
                            for (int i = 0; i < ja1.length(); i++) {

                                JSONObject joo = (JSONObject) ja1.get(i);
                                contactNames.add(joo.getString("name"));
                            }
                            // 产品
                            projectProjucts = new ArrayList<ProjectProduct>();
                            JSONArray ja2 = jo.getJSONArray("scale");
                            for (int i = 0; i < ja2.length(); i++) {

                                JSONObject joo = (JSONObject) ja2.get(i);
                                ProjectProduct projuct = new ProjectProduct();
                                projuct.setName(joo.getString("productName"));
                                projuct.setNum(joo.getString("productNum"));
                                projuct.setPrice(joo.getString("unitPrice"));
                                projuct.setTotalPrice(joo.getString("totalPrice"));
                                projuct.setRemark(joo.getString("notes"));
                                projuct.setId(joo.getString("productId"));
                                projuct.setDiscount("");
                                projectProjucts.add(projuct);
                            }
                            // 费用申请
                            try {
                                JSONArray ja3 = jo
                                        .getJSONArray("feeApplyrecord");
                                for (int i = 0; i < ja3.length(); i++) {

                                    JSONObject joo = (JSONObject) ja3.get(i);
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("applicateState",
                                            joo.getString("applicateState"));
                                    map.put("applyDate",
                                            joo.getString("applyDate"));
                                    map.put("applyAmount",
                                            joo.getString("applyAmount"));
                                    map.put("purpose", joo.getString("purpose"));
                                    newCost.add(map);
                                }
                            } catch (Exception e) {
                                System.out.println("" + e.getMessage());
                            }
                            // 政策申请
                            try {
                                JSONArray ja3 = jo
                                        .getJSONArray("policyApplyrecord");
                                for (int i = 0; i < ja3.length(); i++) {

                                    JSONObject joo = (JSONObject) ja3.get(i);
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("applicateState",
                                            joo.getString("applicateState"));
                                    map.put("applyDate",
                                            joo.getString("applyDate"));
                                    map.put("amount", joo.getString("amount"));
                                    newPolicy.add(map);
                                }
                            } catch (Exception e) {
                                System.out.println("" + e.getMessage());
                            }
                            // 项目变更
                            try {
                                JSONArray ja3 = jo
                                        .getJSONArray("projectChangerecord");
                                for (int i = 0; i < ja3.length(); i++) {

                                    JSONObject joo = (JSONObject) ja3.get(i);
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("applicateState",
                                            joo.getString("applicateState"));
                                    map.put("changeDate",
                                            joo.getString("changeDate"));
                                    map.put("createName",
                                            joo.getString("createName"));
                                    map.put("ownerName",
                                            joo.getString("ownerName"));
                                    map.put("changeReason",
                                            joo.getString("changeReason"));
                                    newChange.add(map);
                                }
                            } catch (Exception e) {
                                System.out.println("" + e.getMessage());
                            }
                            // 项目延期
                            try {
                                JSONArray ja3 = jo
                                        .getJSONArray("projectContinuerecord");
                                for (int i = 0; i < ja3.length(); i++) {

                                    JSONObject joo = (JSONObject) ja3.get(i);
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("applicateState",
                                            joo.getString("applicateState"));
                                    map.put("applyDate",
                                            joo.getString("applyDate"));
                                    map.put("protectionPeriodDate",
                                            joo.getString("protectionPeriodDate"));
                                    map.put("toDate", joo.getString("toDate"));
                                    map.put("continueReason",
                                            joo.getString("continueReason"));
                                    newContinue.add(map);
                                }
                            } catch (Exception e) {
                                System.out.println("" + e.getMessage());
                            }
                            // 审批记录
                            try {
                                JSONArray ja3 = jo
                                        .getJSONArray("projectApprovalrecord");
                                for (int i = 0; i < ja3.length(); i++) {

                                    JSONObject joo = (JSONObject) ja3.get(i);
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("approver", joo.getString("auditname"));
                                    map.put("resOpinion",
                                            joo.getString("auditContent"));
                                    map.put("resTime", joo.getString("auditDate"));
                                    newCheck.add(map);
                                }
                            } catch (Exception e) {
                                System.out.println("" + e.getMessage());
                            }
                            // The success case runs this on the main thread just before reflushUI
                            // notifies the adapters, so each adapter's list changes only there.
                            message.obj = new Runnable() {
                                @Override
                                public void run() {
                                    projectProgresses.clear();
                                    projectProgresses.addAll(newProgresses);
                                    costItem.clear();
                                    costItem.addAll(newCost);
                                    policyItem.clear();
                                    policyItem.addAll(newPolicy);
                                    changeItem.clear();
                                    changeItem.addAll(newChange);
                                    continueItem.clear();
                                    continueItem.addAll(newContinue);
                                    checkItem.clear();
                                    checkItem.addAll(newCheck);
                                }
                            };

                        } else if ("101".equals(code)) {
                            // Other codes map to handler cases: 101 to -3, 106 to -2, 202 to -1,
                            // 505 to 505, and anything else to the failure code. A reply
                            // {"code":"202"}, for example, sends the user back to login.
                            message.what = -3;
                        } else if ("106".equals(code)) {// 超出查询值
                            message.what = -2;
                        } else if ("202".equals(code)) { // 非本用户登录
                            message.what = -1;
                        } else if ("505".equals(code)) { // 登录限制
                            message.what = 505;
                        } else {
                            message.what = GET_SHORTMESSAGE_INFO_FAILED;
                        }
                    } else {
                        // An empty reply body is treated as a failure without any parsing.
                        message.what = GET_SHORTMESSAGE_INFO_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    // The two specific network exceptions are caught before the general Exception.
                    // Any other error, including JSONException from a required field, becomes the
                    // failure code.
                    message.what = HTTP_TIMEOUT;

                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_SHORTMESSAGE_INFO_FAILED;
                }
                // One message is sent per request, whatever branch set its code. Every code this
                // method can set has a handler case that closes the waiting dialog.
                myHandler.sendMessage(message);
            }
        }).start();
    }

    public void reflushUI() {
        // Copies the last fetched data into the views and notifies every adapter. The
        // close-success case also calls it, so that path redraws from the previous fetch without a
        // new request.
        Log.e("reflushUI", "reflushUI");
        proname.setText(salechanceMap.get("name"));
        clientelename.setText(salechanceMap.get("clientele"));
        money.setText(salechanceMap.get("money"));
        projectdesc.setText(salechanceMap.get("projectdesc"));
        periodDate.setText(salechanceMap.get("periodDate"));
        owner.setText(salechanceMap.get("owner"));

        // Names are joined with a trailing separator: ["A", "B"] becomes "A;B;". An empty list
        // leaves the previous contacts text unchanged.
        if (contactNames != null && contactNames.size() > 0) {
            String contactsNames = "";
            for (int i = 0; i < contactNames.size(); i++) {
                contactsNames += contactNames.get(i) + ";";
            }
            contacts.setText(contactsNames);
        }
        // An empty state leaves the state view as it was. The two final-state literals hide the
        // update layout, and nothing in this class shows it again, so it stays hidden for the rest
        // of this activity.
        String stateStr = salechanceMap.get("state");
        if (stateStr != null && !"".equals(stateStr)) {
            state.setText(stateStr);
            if ("完成".equals(stateStr) || ("关闭").equals(stateStr)) {// 关闭 完成
                updatelayout.setVisibility(View.GONE);
            }
        }
        // notifyDataSetChanged makes the list rebuild its rows from the refilled list;
        // postInvalidate asks for a redraw.
        progressAdapter.notifyDataSetChanged();
        listView.postInvalidate();
        costAdapter.notifyDataSetChanged();
        costlistView.postInvalidate();
        // Each empty-state text is visible exactly when its section list is empty, here and in the
        // four sections below.
        if (costItem != null && costItem.size() > 0) {
            nodata1.setVisibility(View.GONE);
        } else {// 为空
            nodata1.setVisibility(View.VISIBLE);
        }
        policyAdapter.notifyDataSetChanged();
        policylistView.postInvalidate();
        if (policyItem != null && policyItem.size() > 0) {
            nodata2.setVisibility(View.GONE);
        } else {// 为空
            nodata2.setVisibility(View.VISIBLE);
        }
        changeAdapter.notifyDataSetChanged();
        changelistView.postInvalidate();
        if (changeItem != null && changeItem.size() > 0) {
            nodata3.setVisibility(View.GONE);
        } else {// 为空
            nodata3.setVisibility(View.VISIBLE);
        }
        continueAdapter.notifyDataSetChanged();
        continuelistView.postInvalidate();
        if (continueItem != null && continueItem.size() > 0) {
            nodata4.setVisibility(View.GONE);
        } else {// 为空
            nodata4.setVisibility(View.VISIBLE);
        }
        checkAdapter.notifyDataSetChanged();
        checklistView.postInvalidate();
        if (checkItem != null && checkItem.size() > 0) {
            nodata5.setVisibility(View.GONE);
        } else {// 为空
            nodata5.setVisibility(View.VISIBLE);
        }
        // The goods list is rebuilt when products exist; an empty product array clears it.
        if (projectProjucts != null && projectProjucts.size() > 0) {
            addGoodsInfo();
        } else {
            goodsItem.clear();
        }
        goodsAdapter.notifyDataSetChanged();
        goodslistView.postInvalidate();
    }

    // 添加商品信息
    public void addGoodsInfo() {
        // Clearing first keeps a refetch from duplicating rows; goodsItem ends with one map per
        // product, in the same order. The caller notifies the adapter.
        goodsItem.clear();
        for (int i = 0; i < projectProjucts.size(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", projectProjucts.get(i).getId());
            map.put("goodsname", projectProjucts.get(i).getName());
            map.put("count", projectProjucts.get(i).getNum());
            map.put("price", projectProjucts.get(i).getPrice());
            map.put("totalprice", projectProjucts.get(i).getTotalPrice());
            map.put("remark", projectProjucts.get(i).getRemark());
            goodsItem.add(map);
        }
    }

    // Handler处理返回信息
    @SuppressLint("HandlerLeak")
    public Handler myHandler = new Handler() {
        // Runs on the main thread, because the Handler is built during construction of the
        // activity and so binds to that thread's looper. Every worker thread in this class reports
        // here, and all view changes happen here.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The staged-list Runnable must run before reflushUI, because reflushUI notifies
                // the adapters over those lists.
                case GET_SHORTMESSAGE_INFO_SUCCESS:
                    closeProgressDialog();
                    if (msg.obj instanceof Runnable) {
                        ((Runnable) msg.obj).run();
                    }
                    reflushUI();
                    break;
                case GET_SHORTMESSAGE_INFO_FAILED:
                    closeProgressDialog();
                    Toast.makeText(SaleChanceDetailActivity.this,
                            R.string.get_listfailure, Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    // The session-lost code can come from a fetch, a progress update or a close
                    // request, so both progress dialogs are closed before the login screen opens
                    // and this activity finishes.
                    closeProgressDialog();
                    closeStopProgressDialog();
                    Toast.makeText(
                            getApplicationContext(),
                            R.string.session_tip,// 非本用户登录
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(SaleChanceDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case -2:// 超出查询范围
                    closeProgressDialog();
                    Toast.makeText(getApplication(),
                            R.string.get_list_no_data, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case -3: // 参数错误
                    closeProgressDialog();
                    // A non-blank username means the server rejected the parameters, shown as a
                    // toast. A blank username leads to the login screen instead.
                    if (Config.USERNAME != null
                            && !Config.USERNAME.trim().equals("")) {
                        Toast.makeText(getApplication(),
                                R.string.get_list_pramater_error,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        closeProgressDialog();
                        Intent intent2 = new Intent();
                        intent2.setClass(getApplicationContext(),
                                LoginActivity.class);
                        startActivity(intent2);
                        finish();
                    }
                    break;
                case HTTP_TIMEOUT:
                    // Timeouts and failed connections can come from any of the three requests, so
                    // both kinds of progress dialog are closed.
                    closeProgressDialog();
                    closeStopProgressDialog();
                    Toast.makeText(getApplicationContext(),
                            R.string.http_timeout, Toast.LENGTH_SHORT).show();
                    break;
                case NETWORK_CONNECTION_FAILS:
                    closeProgressDialog();
                    closeStopProgressDialog();
                    Toast.makeText(getApplicationContext(),
                            R.string.http_nocon, Toast.LENGTH_SHORT).show();
                    break;
                case 505: // 账号超时或登录数达到权限上限，请重新登录.
                    closeProgressDialog();
                    closeStopProgressDialog();
                    Toast.makeText(getApplicationContext(),
                            R.string.login_limitation, Toast.LENGTH_SHORT)
                            .show();
                    Intent intent1 = new Intent();
                    intent1.setClass(getApplicationContext(),
                            LoginActivity.class);
                    startActivity(intent1);
                    finish();
                    break;
                case UPDATE_SHORTMESSAGE_INFO_SUCCESS:
                    // The update dialog closes and isUpdate is set. The refetch uses flag 0, so
                    // the waiting dialog opened by updateSaleChanceProcess stays up until that
                    // fetch's own outcome case closes it.
                    updateProgressDialog.cancel();
                    Toast.makeText(SaleChanceDetailActivity.this, R.string.success,
                            Toast.LENGTH_SHORT).show();
                    isUpdate = true;
                    getData(0, id);// 获取详情
                    break;
                case UPDATE_SHORTMESSAGE_INFO_FAILED:
                    // Only the waiting dialog closes; the update dialog stays open so the user can
                    // try again.
                    closeProgressDialog();
                    Toast.makeText(SaleChanceDetailActivity.this, R.string.failure,
                            Toast.LENGTH_SHORT).show();
                    break;
                case UPDATE_ERROR:
                    closeProgressDialog();
                    // Shows the text taken from the update reply's tip key; after an earlier reply
                    // it may be stale or empty.
                    Toast.makeText(getApplicationContext(), tips,
                            Toast.LENGTH_SHORT).show();
                    break;
                case SUSPEND_SALECHANCE_SUCCESS:
                    // reflushUI redraws from the last fetch, and isUpdate tells the caller that
                    // data changed.
                    closeStopProgressDialog();
                    Toast.makeText(SaleChanceDetailActivity.this,
                            R.string.Turn_off_the_success_of_the_project,
                            Toast.LENGTH_SHORT).show();
                    reflushUI();
                    isUpdate = true;
                    break;
                case SUSPEND_SALECHANCE_FAILED:
                    closeStopProgressDialog();
                    Toast.makeText(SaleChanceDetailActivity.this,
                            R.string.Turn_off_the_failed_of_the_project,
                            Toast.LENGTH_SHORT).show();
                    break;
                // Cases 6 to 10 act on popup menu picks, and each first dismisses the popup if it
                // is showing. 6 opens the edit screen, 7 only dismisses, 8 and 9 open new update
                // and close dialogs, and 10 opens the schedule screen.
                case 6:// 编辑
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    enableEdit();
                    break;
                case 7:
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    break;
                case 8:// 修改进度
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    updateProgressDialog = new UpdateProgressDialogs(
                            SaleChanceDetailActivity.this);
                    updateProgressDialog.setDisplay();
                    break;
                case 9:// 关闭销售机会
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    suspendProgressDialogs = new SuspendProgressDialogs(
                            SaleChanceDetailActivity.this);
                    suspendProgressDialogs.setDisplay();
                    break;
                case 10:// 关联日程
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    Intent intent4 = new Intent();
                    intent4.setClass(SaleChanceDetailActivity.this,
                            IBUCustomerScheduleActivity.class);
                    // Type 4 together with projectID tells the schedule screen which opportunity's
                    // schedule entries to list.
                    intent4.putExtra("type", 4);
                    intent4.putExtra("projectID", id);
                    startActivity(intent4);
                    break;
            }

        }
    };

    // 系统点击
    @Override
    public void onClick(View v) {
        // The back image returns RESULT_OK with isUpdate, the same result onKeyDown gives for the
        // back key. The two buttons open fresh dialogs, as menu cases 8 and 9 do.
        switch (v.getId()) {
            case R.id.leftImage:
                Intent intent = new Intent(this, SaleChanceMainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isUpdate", isUpdate);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.suspend:// 关闭
                suspendProgressDialogs = new SuspendProgressDialogs(
                        SaleChanceDetailActivity.this);
                suspendProgressDialogs.setDisplay();
                break;
            case R.id.updateprogress:// 更新进度
                updateProgressDialog = new UpdateProgressDialogs(
                        SaleChanceDetailActivity.this);
                updateProgressDialog.setDisplay();
                break;
        }
    }

    public void dialogShow(Context context) {
        // Asks for confirmation before closing the opportunity.
        new AlertDialog.Builder(context)
                .setTitle(R.string.string_tip)
                .setMessage("是否中止本销售机会？")
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The listener's own parameter named id shadows the field, so the
                                // outer id is reached through SaleChanceDetailActivity.this.
                                StopSaleChance(SaleChanceDetailActivity.this.id);
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    /**
     * 停止销售机会
     */
    public void StopSaleChance(final String ProjectId) {
        // Uses stopDialog instead of pbDialog, so only the close-related cases dismiss it.
        showStopProgressDialog(
                getResources().getText(R.string.string_tip).toString(),
                getResources().getText(R.string.waiting_tip).toString());
        map = "";
        map = "username=" + Config.USERNAME;
        map += "&id=" + ProjectId;
        // The data JSON is built now on the main thread, so fremark must already hold the typed
        // reason. For user u and id 7 the body is username=u&id=7&data= followed by the encoded
        // JSON.
        map += "&data=" + NetUtil.encode(getUpdateDataForStop());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String res = "";// 返回的结果
                String code = "";// 返回的代码
                Message message = new Message();
                try {
                    res = NetUtil.HttpPost(Config.GET_SALESCHANGE_UPDATE_URL,
                            map, SUSPEND_SALECHANCE);
                    if (!"".equals(res)) {
                        try {
                            code = JsonUtils.getObject(res).getString("code");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }

                        // Only 100, 202 and 505 get their own cases here. Every other code,
                        // including 101 and 106, becomes SUSPEND_SALECHANCE_FAILED.
                        if ("100".equals(code)) {
                            message.what = SUSPEND_SALECHANCE_SUCCESS;// 成功
                        } else if ("202".equals(code)) { // 非本用户登录
                            message.what = -1;
                        } else if ("505".equals(code)) { // 登录限制
                            message.what = 505;
                        } else {
                            message.what = SUSPEND_SALECHANCE_FAILED;
                        }
                    } else {
                        message.what = SUSPEND_SALECHANCE_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = SUSPEND_SALECHANCE_FAILED;
                }
                myHandler.sendMessage(message);
            }
        }).start();

    }

    private String getUpdateDataForStop() {

        // Builds the close JSON by string concatenation, and only the remark goes through
        // MyTools.stringtoJson. With process "60", fprocess "40" and fremark "x", the result is
        // {"oldschedule":"60","schedule":"40","remark":"x","projectstate":"关闭"}.
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"oldschedule\":\"" + process + "\",");// 原进度
        sb.append("\"schedule\":\"" + fprocess + "\",");// 新进度
        sb.append("\"remark\":\"" + MyTools.stringtoJson(fremark) + "\",");// 原因
        // This is the same literal that reflushUI treats as a final state when it hides the update
        // layout.
        sb.append("\"projectstate\":\"关闭\"");// 关闭
        sb.append("}");
        return sb.toString();
    }

    public int getDisplayHeight() {
        // Logs at error level on every call; each dialog's setProperty calls this twice.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.e("--getDisplayHeight--", "" + dm.heightPixels);
        return dm.heightPixels;
    }

    public int getDisplayWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.e("--getDisplayWidth--", "" + dm.widthPixels);
        return dm.widthPixels;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key returns the same result as the back image, and returning true consumes the
        // key so the default finish does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, SaleChanceMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isUpdate", isUpdate);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void showProgressDialog(String title, String message) {

        // Each call creates a new dialog and overwrites pbDialog, so closeProgressDialog can reach
        // only the latest one. For this reason the refetch after an update passes flag 0 and does
        // not open a second dialog.
        pbDialog = new GarratiaProgressDialog(SaleChanceDetailActivity.this);
        pbDialog.setTitle(title);
        pbDialog.setMessage(message);
        pbDialog.setCanceledOnTouchOutside(false);
        pbDialog.show();
        // The dialog is made cancelable after it is shown: the back key can cancel it, while
        // touches outside cannot.
        pbDialog.setCancelable(true);
    }

    protected void showStopProgressDialog(String title, String message) {
        // A new close dialog is created only when none is showing, so repeated close requests do
        // not stack dialogs.
        if (stopDialog == null || !stopDialog.isShowing()) {

            stopDialog = new GarratiaProgressDialog(SaleChanceDetailActivity.this);
            stopDialog.setTitle(title);
            stopDialog.setMessage(message);
            stopDialog.setCanceledOnTouchOutside(false);
            stopDialog.show();
            stopDialog.setCancelable(true);
        }
    }

    protected void closeProgressDialog() {
        // The reference is cleared after dismissing, so later close calls do nothing.
        if (pbDialog != null && pbDialog.isShowing()) {
            pbDialog.dismiss();
            pbDialog = null;
        }
    }

    protected void closeStopProgressDialog() {
        if (stopDialog != null && stopDialog.isShowing()) {
            stopDialog.dismiss();
            stopDialog = null;
        }
    }

    // 修改销售机会
    private void enableEdit() {
        // Opens the edit screen in mode 6 for this id with request code 303; onActivityResult
        // reloads the details when it returns RESULT_OK.
        Intent intent1 = new Intent();
        intent1.setClass(SaleChanceDetailActivity.this,
                ProjectRecordAddActivity.class);
        intent1.putExtra("type", 6);
        intent1.putExtra("requestId", id);
        startActivityForResult(intent1, 303);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 303 triggers a reload, and that reload opens the waiting
        // dialog.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 303: // 要更新数据
                    getData(1, id); // 请求数据
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 中止销售机会弹窗
     */
    class SuspendProgressDialogs extends Dialog {

        private Window window = null;
        private EditText changereason = null;
        private Button suspend;
        private Button cancel = null;

        public SuspendProgressDialogs(Context context) {
            // Nothing is built here. setDisplay must be called to inflate, wire up and show the
            // dialog.
            super(context);
        }

        /**
         * 显示信息
         */
        public void setDisplay() {
            // The feature request must come before setContentView, or the window rejects it.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.setContentView(R.layout.layout_suspendprogress_dialog);
            changereason = (EditText) this.findViewById(R.id.changereason);
            suspend = (Button) this.findViewById(R.id.suspend);
            cancel = (Button) this.findViewById(R.id.cancel);
            // 中止销售机会
            suspend.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Acts on ACTION_UP only. Returning false lets the button's normal touch
                    // handling continue.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // 中止销售机会
                        fremark = changereason.getText().toString().trim();
                        // The typed reason is written into the activity's fremark before the
                        // check, because getUpdateDataForStop reads that field as the remark. An
                        // empty reason only shows a toast and keeps the dialog open.
                        if (fremark == null || "".equals(fremark)) {
                            Toast.makeText(SaleChanceDetailActivity.this, "请填写关闭原因", Toast.LENGTH_SHORT).show();
                        } else {
                            // StopSaleChance opens its own waiting dialog and builds the request
                            // body before this dialog is dismissed.
                            StopSaleChance(SaleChanceDetailActivity.this.id);
                            // Only this dialog closes; the reply is shown on the detail, and back
                            // returns isUpdate to the caller.
                            SuspendProgressDialogs.this.dismiss();
                        }
                    }

                    return false;
                }
            });
            cancel.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Cancels on the first touch event of any kind, without waiting for the finger
                    // to lift.
                    SuspendProgressDialogs.this.cancel();
                    return false;
                }
            });
            setProperty();
            this.show();

        }

        public void setProperty() {
            // Sizes the dialog to the full screen width and 2/5 of the height minus 20 px. On a
            // 1920 px screen the height is 768 - 20 = 748 px, and y = (1920 - 748) / 2 = 586. With
            // BOTTOM gravity, y is the offset from the bottom edge, so the dialog sits centred
            // vertically.
            window = this.getWindow();

            WindowManager.LayoutParams wl = window.getAttributes();

            wl.x = 0;

            wl.gravity = Gravity.BOTTOM;
            wl.width = getDisplayWidth();// 屏幕宽度
            wl.height = getDisplayHeight() * 2 / 5 - 20;
            wl.y = (getDisplayHeight() - wl.height) / 2;
            window.setAttributes(wl);
        }
    }

    /**
     * 修改销售机会的进度弹窗
     */
    class UpdateProgressDialogs extends Dialog {

        private Window window = null;
        private TextView nowProgress = null;
        private Spinner changeto = null;
        private EditText changereason = null;
        private Button update = null;
        private Button cancel = null;
        /**
         * Parallel arrays indexed by the spinner position. Entry 0 is the prompt and maps to "0",
         * which the update handler treats as no choice; position 4, for example, shows "60%" and
         * sends "60".
         */
        private String[] progresses = {"请选择",  "10%",
                "20%", "40%", "60%", "80%", "90%", "100%"};
        private String[] progressesNum = {"0", "10", "20", "40", "60",
                "80", "90", "100"};
        /**
         * Last selected spinner position, read when the update button is released and again in
         * getUpdateData.
         */
        private int positions = 0;
        /**
         * Must be this activity: updateSaleChanceProcess casts it to reach showProgressDialog and
         * myHandler.
         */
        private Context context1;

        public UpdateProgressDialogs(Context context) {
            super(context);
            this.context1 = context;
        }

        /**
         * 显示信息
         */
        public void setDisplay() {
            // The same order rule applies here: the feature request comes before setContentView.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.setContentView(R.layout.layout_updateprogress_dialog);
            nowProgress = (TextView) this.findViewById(R.id.nowProgress);
            changeto = (Spinner) this.findViewById(R.id.changeto);
            changereason = (EditText) this.findViewById(R.id.changereason);
            update = (Button) this.findViewById(R.id.update);
            cancel = (Button) this.findViewById(R.id.cancel);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    SaleChanceDetailActivity.this,
                    android.R.layout.simple_spinner_item, progresses);
            adapter.setDropDownViewResource(R.layout.layout_list_spinner_item);
            changeto.setAdapter(adapter);
            changeto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    positions = arg2;
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });
            // Before any successful fetch, process is empty. The method then returns before the
            // buttons are wired and before show, so only the toast appears.
            if ("".equals(SaleChanceDetailActivity.this.process)) {
                Toast.makeText(SaleChanceDetailActivity.this, "请等待详情加载完成",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            nowProgress.setText(SaleChanceDetailActivity.this.process + "%");// 原进度
            // Current progress as an integer, fixed when the dialog opens and compared against the
            // chosen value on every tap.
            int num = Integer.parseInt(SaleChanceDetailActivity.this.process);
            // 修改进度
            update.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // The checks run in order: empty reason, then nothing chosen, then a choice of
                    // 100, then a drop from 80 or above to below 80. A choice of 100 and such a
                    // drop each need a confirmation. From 90 to 60 asks first, while from 40 to 60
                    // sends at once.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        String reason = changereason.getText().toString().trim();
                        // 当前选中的新进度
                        int num2 = Integer.parseInt(progressesNum[positions]);
                        if (reason == null || reason.equals("")) {
                            Toast.makeText(SaleChanceDetailActivity.this, "请填写修改原因",
                                    Toast.LENGTH_SHORT).show();
                        } else if ("0".equals(progressesNum[positions])) {
                            Toast.makeText(SaleChanceDetailActivity.this, "请选择修改进度",
                                    Toast.LENGTH_SHORT).show();
                        } else if ("100".equals(progressesNum[positions])) {// 100%
                            sureDialogShow(SaleChanceDetailActivity.this);
                        } else if (num >= 80 && num2 < 80) {//修改进度前大于80% 修改为80%以下，提示
                            sureDialogShow2(SaleChanceDetailActivity.this);
                        } else {
                            updateSaleChanceProcess(SaleChanceDetailActivity.this.id);
                        }
                    }

                    return false;
                }
            });
            cancel.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Cancels on the first touch event, as in the close dialog.
                    UpdateProgressDialogs.this.cancel();
                    return false;
                }
            });
            setProperty();
            this.show();

        }

        /**
         * 修改销售机会进度
         */
        public void updateSaleChanceProcess(final String ProjectId) {
            ((SaleChanceDetailActivity) context1).showProgressDialog(
                    getResources().getText(R.string.string_tip).toString(),
                    getResources().getText(R.string.waiting_tip).toString());
            map = "";
            // For user u and id 7 the body is username=u&id=7&data= followed by the encoded JSON
            // from getUpdateData.
            map = "username=" + Config.USERNAME;
            map += "&id=" + ProjectId;
            // The spinner position and the typed reason are read now, at the moment of sending.
            map += "&data=" + NetUtil.encode(getUpdateData());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String res = "";// 返回的结果
                    String code = "";// 返回的代码
                    JSONObject jo = null;
                    Message message = new Message();
                    try {
                        res = NetUtil.HttpPost(
                                Config.GET_SALESCHANGE_UPDATE_URL, map,
                                UPDATE_SHORTMESSAGE_INFO);
                        if (!"".equals(res)) {
                            try {
                                // code is read before tip, so a reply without tip keeps its code,
                                // while tips keeps whatever text it held before.
                                jo = JsonUtils.getObject(res);
                                code = jo.getString("code");
                                tips = jo.getString("tip");
                            } catch (JSONException e) {
                                System.out.println("" + e.getMessage());
                            }

                            // Adds code 105 to the fetch's mapping: it becomes UPDATE_ERROR, which
                            // shows the server's tip.
                            if ("100".equals(code)) {
                                message.what = UPDATE_SHORTMESSAGE_INFO_SUCCESS;// 成功
                            } else if ("101".equals(code)) {
                                message.what = -3;
                            } else if ("105".equals(code)) {
                                message.what = UPDATE_ERROR;
                            } else if ("106".equals(code)) {// 超出查询值
                                message.what = -2;
                            } else if ("202".equals(code)) { // 非本用户登录
                                message.what = -1;
                            } else if ("505".equals(code)) { // 登录限制
                                message.what = 505;
                            } else {
                                message.what = UPDATE_SHORTMESSAGE_INFO_FAILED;
                            }
                        } else {
                            message.what = UPDATE_SHORTMESSAGE_INFO_FAILED;
                        }
                    } catch (SocketTimeoutException e) {
                        message.what = HTTP_TIMEOUT;

                    } catch (ConnectException e) {
                        message.what = NETWORK_CONNECTION_FAILS;
                    } catch (Exception e) {
                        System.out.println("" + e.getMessage());
                        message.what = UPDATE_SHORTMESSAGE_INFO_FAILED;
                    }
                    ((SaleChanceDetailActivity) context1).myHandler
                            .sendMessage(message);
                }
            }).start();

        }

        public void sureDialogShow(Context context) {
            // Confirms a move to 100%. The positive button sends the update; AlertDialog buttons
            // dismiss their dialog on their own.
            new AlertDialog.Builder(context).setTitle("温馨提示")
                    .setMessage("是否将进度修改为100%")
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            updateSaleChanceProcess(SaleChanceDetailActivity.this.id);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }

        public void sureDialogShow2(Context context) {
            // Warns before a drop from 80% or more to below 80%; only the positive button sends
            // the update.
            new AlertDialog.Builder(context).setTitle("温馨提示")
                    .setMessage("项目进度更改后,此项目之前提交的政策将全部失效,请重新提交政策审批,是否确认变更?")
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            updateSaleChanceProcess(SaleChanceDetailActivity.this.id);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }


        private String getUpdateData() {
            // With process "40", position 4, reason "abc" and a displayed state S, the result is
            // {"oldschedule":"40","schedule":"60","remark":"abc","projectstate":"S"}. Only the
            // remark is passed through MyTools.stringtoJson.
            StringBuffer sb = new StringBuffer();
            sb.append("{");
            sb.append("\"oldschedule\":\"" + SaleChanceDetailActivity.this.process + "\",");// 原进度
            sb.append("\"schedule\":\"" + progressesNum[positions] + "\",");// 新进度
            sb.append("\"remark\":\"" + MyTools.stringtoJson(changereason.getText().toString().trim()) + "\",");// 原因
            // projectstate is whatever text the state view shows: the value from the last fetch,
            // or the layout's own text if the fetched state was empty.
            sb.append("\"projectstate\":\"" + SaleChanceDetailActivity.this.state.getText().toString() + "\"");
            sb.append("}");
            return sb.toString();
        }

        public void setProperty() {
            // The same centring as the close dialog, but 80 px taller: on a 1920 px screen the
            // height is 768 + 80 = 848 px and y = (1920 - 848) / 2 = 536.
            window = this.getWindow();

            WindowManager.LayoutParams wl = window.getAttributes();

            wl.x = 0;
            wl.gravity = Gravity.BOTTOM;
            wl.width = getDisplayWidth();
            wl.height = getDisplayHeight() * 2 / 5 + 80;
            wl.y = (getDisplayHeight() - wl.height) / 2;
            window.setAttributes(wl);
        }
    }
}
