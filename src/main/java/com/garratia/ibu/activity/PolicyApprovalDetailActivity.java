/*
 * Shows one policy approval request and lets the user approve it or send it back with an opinion.
 * onCreate calls initView and then initData, which wires the listeners, builds both list adapters,
 * reads the request id, task id and activity name from the intent, and starts getRequestDetailById
 * on a worker thread. That worker fills the shared fields and lists from the server JSON, then
 * sends a result code to myHandler; on success reflushUI fills the header, the two lists and the
 * next-handler spinner. The agree and disagree buttons set flag and call approvalRequest, which
 * posts the JSON built by getData; success hands RESULT_OK back to the caller. Circulation
 * recipients come back from a chooser activity through onActivityResult with request code 102.
 */
package com.garratia.ibu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.view.MyEditText;
import com.garratia.ibu.view.MyListView;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 政策审批明细  Class
 */
public class PolicyApprovalDetailActivity extends BaseActivity {

    private ImageView goBack = null;
    private TextView topTextView = null;
    private TextView proname = null;             //客户拜促主题
    private TextView cliname = null;            //客户拜促主题内容汉字描述
    private ImageView selected = null;
    private TextView reqTime = null;            //政策申请日期
    private MyListView listView = null;         //申请部分ListView
    private RelativeLayout request = null;
    private MyListView arListView = null;       //审批结果部分ListView
    private RelativeLayout approval = null;
    private LinearLayout approvalLayout = null;
    private LinearLayout titleLayout = null;            //活动部分整体视图
    private View requestLayout = null;
    private EditText opinion = null;            //审批意见
    private MyEditText circularize = null;      //传阅
    private Spinner nextHandle = null;          //下一处理人
    private RelativeLayout handlelayout = null;
    private Button agree = null;                //审批通过
    private Button disagree = null;             //退回修改
    /**
     * Goods rows shown by listView; each map uses the keys bound by listItemAdapter: goodsname,
     * count, price, rebate and totalprice.
     */
    ArrayList<HashMap<String, String>> listItem = null;
    SimpleAdapter listItemAdapter = null;
    /**
     * Approval history rows keyed approver, resOpinion and resTime, shown by arListView once
     * reflushUI notifies its adapter.
     */
    ArrayList<HashMap<String, String>> arListItem = null;
    SimpleAdapter arListItemAdapter = null;
    /**
     * Header values parsed by the detail worker under the keys name, clientele and reqtime, and
     * read by reflushUI.
     */
    private HashMap<String, String> requestInfo = null;
    private GarratiaProgressDialog pbDialog = null;
    /**
     * Request body shared by both network calls; each call rebuilds it on the UI thread before
     * starting its worker, which reads it when it runs.
     */
    private String reqStr = null;
    private String requestId = "";          //政策审批ID
    private String taskid = "";             //taskid
    private String activityname = "";       //活动名称
    /**
     * Sent as approveFlag by getData; the agree click sets it to 3 and the disagree click sets it
     * to 4 before submitting.
     */
    private int flag = 3;                   //审批通过
    private String proposerid = "";         //申请人ID
    private String billcode = "";           //申请单号
    /**
     * Parallel lists indexed together: getData pairs participantIds.get(i) with
     * participantNames.get(i), while the phones are only passed on to the chooser.
     */
    private ArrayList<String> participantIds = new ArrayList<String>();
    private ArrayList<String> participantNames = new ArrayList<String>();
    private ArrayList<String> participantPhones = new ArrayList<String>();
    /**
     * Spinner labels; index 0 holds a prompt and index i+1 holds nextHandlesList.get(i).
     */
    private String[] nextHandles = null;        //下一处理人数组
    /**
     * Ids matching nextHandles by position, with "" at index 0 so choosing the prompt clears the
     * selection.
     */
    private String[] nextHandleIds = null;      //下一处理人ID
    /**
     * Id picked in the spinner; "" means no next handler has been chosen, and the agree click
     * rejects that while hasNextHandle is true.
     */
    private String nextHandleId = "";
    /**
     * Set only by the detail worker; it decides whether reflushUI shows the spinner and whether
     * agree demands a choice.
     */
    private boolean hasNextHandle = false;

    //下一处理人名单及其ID
    private List<String> nextHandlesList = new ArrayList<String>();
    /**
     * Filled in the same loop as nextHandlesList, so index i of both lists describes the same
     * person.
     */
    private List<String> nextHandlesIdList = new ArrayList<String>();


    //http获取数据的处理结果标识
    public static final int GET_KNOWLEDGE_LIST = 1001;
    /**
     * GET_KNOWLEDGE_LIST is passed to NetUtil.HttpPost; the other values here are message.what
     * codes that myHandler handles, next to the raw codes -3, -2, -1 and 505 mapped from server
     * replies.
     */
    public static final int GET_KNOWLEDGE_SUCCESS = 100101;
    public static final int GET_KNOWLEDGE_FAILED = 100102;
    public static final int NETWORK_CONNECTION_FAILS = 100103;
    public static final int HTTP_TIMEOUT = 100104;
    //http提交数据的处理结果标识
    public static final int SET_KNOWLEDGE_LIST = 1002;
    public static final int SET_KNOWLEDGE_SUCCESS = 100201;
    public static final int SET_KNOWLEDGE_FAILED = 100202;

    // 消息处理
    public Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_KNOWLEDGE_SUCCESS: {
                    closeProgressDialog();
                    // The detail worker sends this code only after it has filled requestInfo and
                    // the lists, so reflushUI can read them.
                    reflushUI();
                }
                break;
                case GET_KNOWLEDGE_FAILED: {
                    closeProgressDialog();
                    Toast.makeText(PolicyApprovalDetailActivity.this, R.string.get_listfailure, Toast.LENGTH_SHORT).show();
                }
                break;
                case SET_KNOWLEDGE_SUCCESS: {
                    closeProgressDialog();
                    Toast.makeText(PolicyApprovalDetailActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
                    // The class set on this intent is not used to start anything; the intent only
                    // carries the flag=policy extra back to the caller through setResult.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.setClass(PolicyApprovalDetailActivity.this, ApprovalListActivity.class);
                    bundle.putString("flag", "policy");
                    intent.putExtras(bundle);
                    PolicyApprovalDetailActivity.this.setResult(RESULT_OK, intent);
                    PolicyApprovalDetailActivity.this.finish();
                }
                break;
                case SET_KNOWLEDGE_FAILED: {
                    closeProgressDialog();
                    Toast.makeText(PolicyApprovalDetailActivity.this, R.string.failure, Toast.LENGTH_SHORT).show();
                }
                break;

                case NETWORK_CONNECTION_FAILS: {
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
                }
                break;
                case HTTP_TIMEOUT: {
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
                }
                break;

                // Server code 101. A non-blank Config.USERNAME counts as logged in and only gets a
                // toast; a null or blank name sends the user to LoginActivity and closes this
                // screen.
                case -3: {
                    closeProgressDialog();
                    if (Config.USERNAME != null && !Config.USERNAME.trim().equals("")) {
                        Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
                    } else {
                        closeProgressDialog();
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
                break;
                // Server code 106; the screen stays open with whatever is already shown.
                case -2: {
                    closeProgressDialog();
                    Toast.makeText(getApplication(), R.string.get_list_no_data, Toast.LENGTH_SHORT).show();
                }
                break;
                // Server code 202; after the session toast, this screen is replaced by
                // LoginActivity.
                case -1: {
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(PolicyApprovalDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
                // Server code 505, handled like -1 but with the login limitation text.
                case 505: {
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a username nothing is inflated or wired, so the activity shows no content.
        if (Config.USERNAME != null) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.policyapprovaldetail);
            initView();
            initData();
        }
    }

    /**
     * 视图元素初始化
     */
    public void initView() {
        goBack = (ImageView) findViewById(R.id.leftImage);
        topTextView = (TextView) findViewById(R.id.toptext);
        proname = (TextView) findViewById(R.id.proname);
        cliname = (TextView) findViewById(R.id.cliname);
        reqTime = (TextView) findViewById(R.id.reqTime);
        listView = (MyListView) findViewById(R.id.listView);
        arListView = (MyListView) findViewById(R.id.ar_listView);
        request = (RelativeLayout) findViewById(R.id.request);
        approval = (RelativeLayout) findViewById(R.id.approval);
        titleLayout = (LinearLayout) findViewById(R.id.midlayout);
        requestLayout = findViewById(R.id.requestlayout);
        approvalLayout = (LinearLayout) findViewById(R.id.approvallayout);
        opinion = (EditText) findViewById(R.id.opinion);
        circularize = (MyEditText) findViewById(R.id.circularize);
        selected = (ImageView) findViewById(R.id.selected);
        handlelayout = (RelativeLayout) findViewById(R.id.handlelayout);
        nextHandle = (Spinner) findViewById(R.id.nextHandle);
        agree = (Button) findViewById(R.id.agree);
        disagree = (Button) findViewById(R.id.disagree);
    }

    /**
     * 视图元素的事件处理
     */
    public void initData() {

        topTextView.setText(R.string.policyapprovaldetail);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PolicyApprovalDetailActivity.this.finish();
            }
        });
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before validation, so a rejected click still leaves flag at 3 for a later
                // submission.
                flag = 3;
                if (!"".equals(opinion.getText().toString().trim())) {
                    // While hasNextHandle is true and nextHandleId is "" (the spinner prompt at
                    // index 0), submission is refused with a toast.
                    if (hasNextHandle && "".equals(nextHandleId)) {
                        Toast.makeText(PolicyApprovalDetailActivity.this, R.string.costrequestdetail_activity_costrequestdetailtoastone, Toast.LENGTH_SHORT).show();
                    } else {
                        approvalRequest();
                    }
                } else {
                    Toast.makeText(PolicyApprovalDetailActivity.this, R.string.inputOpinion, Toast.LENGTH_SHORT).show();
                }
            }
        });
        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending back only needs an opinion; the next-handler choice is not checked, so
                // nextHandleId is sent as it stands.
                flag = 4;
                if (!"".equals(opinion.getText().toString().trim())) {
                    approvalRequest();
                } else {
                    Toast.makeText(PolicyApprovalDetailActivity.this, R.string.inputOpinion, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Tapping this tab hides requestLayout, shows approvalLayout and switches the indicator
        // image to approval1; the approval tab below does the reverse.
        request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLayout.setVisibility(View.GONE);
                approvalLayout.setVisibility(View.VISIBLE);
                selected.setBackgroundResource(R.drawable.approval1);
            }
        });
        approval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLayout.setVisibility(View.VISIBLE);
                approvalLayout.setVisibility(View.GONE);
                selected.setBackgroundResource(R.drawable.approval2);
            }
        });

        //点击传阅框
        circularize.setInputType(InputType.TYPE_NULL);
        circularize.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Only ACTION_UP opens the chooser, so a single tap starts it once rather than on
                // both down and up.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    Intent intent = new Intent();
                    intent.setClass(PolicyApprovalDetailActivity.this, PartnersChooseActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("flag", "policyapproval");
                    bundle.putStringArrayList("participantIds", participantIds);
                    bundle.putStringArrayList("participantNames", participantNames);
                    bundle.putStringArrayList("participantPhones", participantPhones);
                    intent.putExtras(bundle);
                    // Request code 102 is the one onActivityResult matches to read the chosen
                    // recipients back.
                    startActivityForResult(intent, 102);
                }
                // Returning false leaves the touch to the view's own handling.
                return false;
            }
        });

        // This list must exist before getRequestDetailById is called below, because the rows
        // fetched by the worker thread are added to it.
        listItem = new ArrayList<HashMap<String, String>>();
        listItemAdapter = new SimpleAdapter(this, listItem,
                R.layout.layout_list_item9,
                new String[]{"goodsname", "count", "price", "rebate", "totalprice"},
                new int[]{R.id.goodsname, R.id.count, R.id.price, R.id.rebate, R.id.totalprice});
        listView.setAdapter(listItemAdapter);
        listView.setDivider(null);

        //政策审批申请的ID、taskid初始化
        Bundle bundle = this.getIntent().getExtras();
        // Without extras, all three values stay "", so no fetch starts and the title section is
        // hidden.
        if (bundle != null) {
            requestId = bundle.getString("id");
            taskid = bundle.getString("taskid");
            activityname = bundle.getString("activityname");
        }
        arListItem = new ArrayList<HashMap<String, String>>();
        arListItemAdapter = new SimpleAdapter(this, arListItem,
                R.layout.approvalresultlayout,
                new String[]{"approver", "resOpinion", "resTime"},
                new int[]{R.id.approver, R.id.resOpinion, R.id.resTime});
        arListView.setAdapter(arListItemAdapter);
        arListView.setDivider(this.getResources().getDrawable(R.drawable.line_list));
        //从后台获取最新数据
        if (requestId != null && !"".equals(requestId) && taskid != null && !"".equals(taskid)) {
            getRequestDetailById(taskid, requestId);
        }

        // A null activityname matches neither check, so the title section stays visible in that
        // case.
        if ("".equals(activityname) || "0".equals(activityname)) {
            titleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 根据ID从服务器取得政策申请信息
     *
     * @param id 政策申请ID
     */
    public void getRequestDetailById(String taskid, String id) {

        // The dialog opened here is closed by whichever myHandler case handles the worker's
        // result, or earlier by onPause.
        showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
        reqStr = "";
        reqStr += "username=" + Config.USERNAME;
        // Example: user u1, id 5 and task 9 give "username=u1&id=5&taskid=9".
        reqStr += "&id=" + id;
        reqStr += "&taskid=" + taskid;

        // Network I/O runs off the UI thread; the worker's only link back is myHandler, through a
        // posted runnable and then a single sendMessage at the end.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String resCode = "";
                Message message = new Message();

                String res = null;
                try {
                    res = NetUtil.HttpPost(Config.GET_POLICYRAPPROVAL_DETAIL_URL, reqStr, GET_KNOWLEDGE_LIST);
                    // An empty response skips parsing and counts as a failed fetch.
                    if (!"".equals(res)) {
                        JSONObject jo = null;
                        try {
                            jo = JsonUtils.getObject(res);
                            // If the reply is not valid JSON, resCode stays "" and falls through
                            // to the final else as GET_KNOWLEDGE_FAILED.
                            resCode = jo.getString("code");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        if ("100".equals(resCode)) {   //获取政策申请列表成功
                            // This is only the planned outcome: a JSONException from a missing
                            // field further down reaches the outer catch, which changes it to
                            // GET_KNOWLEDGE_FAILED.
                            message.what = GET_KNOWLEDGE_SUCCESS;

                            // Kept in fields because getData sends both values back when the user
                            // submits; if the fetch failed they stay "".
                            proposerid = jo.getString("proposerid");
                            billcode = jo.getString("billcode");

                            requestInfo = new HashMap<String, String>();
                            requestInfo.put("name", jo.getString("name"));                  //客户拜促主题
                            requestInfo.put("clientele", jo.getString("customername"));     //客户拜促主题内容汉字描述
                            requestInfo.put("reqtime", jo.getString("applyDate"));          //政策申请日期

                            //基本信息
                            JSONArray ja = jo.getJSONArray("policyDetail");
                            // Rows are collected in a local list first, so listItem itself is
                            // changed only on the main thread.
                            final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject joo = (JSONObject) ja.get(i);
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("goodsname", joo.getString("productname"));  //商品名称
                                map.put("count", joo.getString("productnum"));       //数量
                                map.put("price", joo.getString("productprice"));    //单价
                                map.put("rebate", joo.getString("discount")); //折扣
                                map.put("totalprice", joo.getString("totalprice")); //总价
                                rows.add(map);
                            }
                            // The runnable goes on the same handler queue before the result
                            // message at the end of run, so the rows are already in listItem when
                            // reflushUI runs.
                            myHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listItem.addAll(rows);
                                    listItemAdapter.notifyDataSetChanged();
                                }
                            });

                            //审批结果信息
                            try {
                                // This block has its own catch, so a missing or malformed
                                // approveRecord leaves the history partly filled or empty without
                                // failing the whole load.
                                JSONArray ja2 = jo.getJSONArray("approveRecord");
                                for (int i = 0; i < ja2.length(); i++) {
                                    JSONObject jooo = (JSONObject) ja2.get(i);
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("approver", jooo.getString("approver"));
                                    map.put("resOpinion", jooo.getString("resOpinion"));  //审批意见
                                    map.put("resTime", jooo.getString("resTime"));  //审批日期
                                    arListItem.add(map);
                                }
                            } catch (Exception e) {
                                System.out.println("" + e.getMessage());
                            }

                            //是否存在后续处理人节点
                            try {
                                // A missing nextHandles array reaches the catch below and leaves
                                // hasNextHandle false.
                                JSONArray jaa = jo.getJSONArray("nextHandles");
                                //拿到名单列表
                                for (int i = 0; i < jaa.length(); i++) {
                                    JSONObject joo = (JSONObject) jaa.get(i);
                                    nextHandlesIdList.add(joo.getString("id"));
                                    nextHandlesList.add(joo.getString("name"));
                                }
                                // Names are collected for every activity, but the spinner is only
                                // enabled when activityname from the intent equals this fixed
                                // name.
                                if ("部门经理".equals(activityname)) {
                                    hasNextHandle = true;
                                }
                            } catch (Exception e) {
                                hasNextHandle = false;
                                System.out.println("" + e.getMessage());
                            }

                        } else if ("101".equals(resCode)) {   //参数不完整
                            message.what = -3;
                        } else if ("106".equals(resCode)) {   //未找到记录
                            message.what = -2;
                        } else if ("202".equals(resCode)) {   //SESSION超时或未登录
                            message.what = -1;
                        } else if ("505".equals(resCode)) {   //SESSION无效
                            message.what = 505;
                        } else {      //其他原因记录查询失败，请稍后重试
                            message.what = GET_KNOWLEDGE_FAILED;
                        }
                    } else {      //网络文件读取失败
                        message.what = GET_KNOWLEDGE_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_KNOWLEDGE_FAILED;
                }
                // Exactly one message is sent per fetch, carrying success, a server code or an
                // exception-based failure code.
                PolicyApprovalDetailActivity.this.myHandler.sendMessage(message);
            }
        }).start();
    }


    /**
     * 提交政策审批信息
     */
    public void approvalRequest() {

        // Same dialog and worker pattern as getRequestDetailById, except that success makes
        // myHandler finish the screen with RESULT_OK.
        showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
        reqStr = "";
        reqStr += "username=" + Config.USERNAME;
        // The JSON built by getData is passed through NetUtil.encode before it is added after
        // "&data=".
        reqStr += "&data=" + NetUtil.encode(getData());

        new Thread(new Runnable() {
            @Override
            public void run() {
                String resCode = "";
                Message message = new Message();

                String res = null;
                try {
                    // The result codes mirror the detail fetch, but the catch-all failures map to
                    // SET_KNOWLEDGE_FAILED, whose toast leaves the screen open for another try.
                    res = NetUtil.HttpPost(Config.POLICYRAPPROVAL_URL, reqStr, GET_KNOWLEDGE_LIST);
                    if (!"".equals(res)) {
                        JSONObject jo = null;
                        try {
                            jo = JsonUtils.getObject(res);
                            resCode = jo.getString("code");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        if ("100".equals(resCode)) {   //提交政策审批成功
                            message.what = SET_KNOWLEDGE_SUCCESS;
                        } else if ("101".equals(resCode)) {   //参数不完整
                            message.what = -3;
                        } else if ("106".equals(resCode)) {   //未找到记录
                            message.what = -2;
                        } else if ("202".equals(resCode)) {   //SESSION超时或未登录
                            message.what = -1;
                        } else if ("505".equals(resCode)) {   //SESSION无效
                            message.what = 505;
                        } else {      //其他原因提交失败，请稍后重试
                            message.what = SET_KNOWLEDGE_FAILED;
                        }
                    } else {      //网络文件读取失败
                        message.what = SET_KNOWLEDGE_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = SET_KNOWLEDGE_FAILED;
                }
                PolicyApprovalDetailActivity.this.myHandler.sendMessage(message);
            }
        }).start();
    }


    /**
     * Builds the submission JSON by hand from the fetched fields, the current flag, the spinner
     * choice, the typed opinion and the circulation lists. Only the opinion and the participant
     * names go through MyTools.stringtoJson; the ids and codes are inserted as they are.
     */
    public String getData() {

        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"billcode\":\"" + billcode + "\",");
        sb.append("\"id\":\"" + requestId + "\",");
        sb.append("\"taskid\":\"" + taskid + "\",");
        sb.append("\"proposerid\":\"" + proposerid + "\",");
        sb.append("\"approveFlag\":\"" + flag + "\",");  //3 审批通过，4 退回修改
        sb.append("\"nextHandleId\":\"" + nextHandleId + "\",");
        sb.append("\"apprOpinion\":\"" + MyTools.stringtoJson(opinion.getText().toString().trim()) + "\",");

        // Despite the key name, this array carries the circulation participants from the chooser,
        // not the spinner choice, which goes in nextHandleId.
        sb.append("\"nextHandles\":");
        sb.append("[");
        if (participantIds != null && participantIds.size() > 0) {
            for (int i = 0; i < participantIds.size(); i++) {
                sb.append("{\"id\":\"" + participantIds.get(i) + "\",");
                sb.append("\"name\":\"" + MyTools.stringtoJson(participantNames.get(i)) + "\"}");
                // A comma follows every element except the last. Example: ids ["7","9"] with names
                // ["A","B"] give [{"id":"7","name":"A"},{"id":"9","name":"B"}], and an empty list
                // gives [].
                if(i!=(participantIds.size()-1)) sb.append(",");
            }
        }
        sb.append("]");
        sb.append("}");

        return sb.toString();
    }

    /**
     * 页面主数据刷新显示
     */
    private void reflushUI() {

        // Runs only for GET_KNOWLEDGE_SUCCESS, after the worker has set requestInfo, so it is not
        // null here.
        proname.setText(requestInfo.get("name"));
        cliname.setText(requestInfo.get("clientele"));
        reqTime.setText(requestInfo.get("reqtime"));

        // Both lists are refreshed only when they have rows; postInvalidate asks each list to
        // redraw with the new content.
        if (listItem.size() > 0) {
            listItemAdapter.notifyDataSetChanged();
            listView.postInvalidate();
        }

        if (arListItem.size() > 0) {
            arListItemAdapter.notifyDataSetChanged();
            arListView.postInvalidate();
        }

        //后续处理节点显示处理结果
        if (hasNextHandle) {
            // Index 0 of both arrays is reserved for the prompt, so arrays one longer than the
            // name list are built. Example: names [A, B] with ids [1, 2] give labels [prompt, A,
            // B] and ids ["", 1, 2].
            handlelayout.setVisibility(View.VISIBLE);

            nextHandles = new String[nextHandlesList.size() + 1];
            nextHandleIds = new String[nextHandlesIdList.size() + 1];
            nextHandleIds[0] = "";
            nextHandles[0] = "请选择下一处理人";

            for (int i = 0; i < nextHandlesList.size(); i++) {
                nextHandles[i + 1] = nextHandlesList.get(i);
                nextHandleIds[i + 1] = nextHandlesIdList.get(i);
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(PolicyApprovalDetailActivity.this,
                    android.R.layout.simple_spinner_item, nextHandles);
            adapter.setDropDownViewResource(R.layout.layout_list_spinner_item);

            nextHandle.setAdapter(adapter);

            nextHandle
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                            // The position maps straight to nextHandleIds, so picking the prompt
                            // at position 0 sets nextHandleId back to "".
                            nextHandleId = nextHandleIds[position];
                        }

                        public void onNothingSelected(AdapterView<?> view) {
                        }
                    });
        } else {
            // With no next-handler step the spinner stays hidden and nextHandleId keeps its value,
            // "" unless it was set earlier.
            handlelayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; any other result, such as a cancelled chooser, leaves the
        // participant lists and the field unchanged.
        switch (resultCode) {
            // 返回  =  -1;
            case -1:
                switch (requestCode) {
                    case 102: {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            participantIds.clear();
                            participantNames.clear();
                            participantPhones.clear();
                            // The three lists are replaced by the chooser's lists, which may be
                            // null if a key is missing; the name loop below checks for null.
                            participantIds = bundle.getStringArrayList("participantIds");
                            participantNames = bundle.getStringArrayList("participantNames");
                            participantPhones = bundle.getStringArrayList("participantPhones");
                            String circularizers = "";
                            if (participantNames != null && participantNames.size() > 0) {
                                for (int i = 0; i < participantNames.size(); i++) {
                                    // Each name is followed by ";", so names A and B show as
                                    // "A;B;".
                                    circularizers += participantNames.get(i) + ";";
                                }
                            }
                            // The field is cleared first, so an empty choice leaves it blank
                            // rather than showing the old names.
                            circularize.setText("");
                            if (circularizers != null && !"".equals(circularizers)) {
                                circularize.setText(circularizers);
                            }
                        }
                    }
                    break;
                }
        }
    }


    @Override
    public void onPause() {
        // Closing here keeps the dialog from staying open while the activity is not in the
        // foreground; a later result message closes it again without effect because pbDialog is
        // then null.
        closeProgressDialog();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without calling setResult, so the caller gets the default RESULT_CANCELED
        // and only a successful submission reports RESULT_OK.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化接口等待对话框
     *
     * @param title   标题
     * @param message 内容
     */
    protected void showProgressDialog(String title, String message) {
        // Each call makes a new dialog and drops the reference to the previous one.
        pbDialog = new GarratiaProgressDialog(this);
        pbDialog.setTitle(title);
        pbDialog.setMessage(message);
        pbDialog.setCanceledOnTouchOutside(false);
        pbDialog.show();
        // Touches outside do not close the dialog, but the back key can, even though the worker
        // keeps running and its result is still handled.
        pbDialog.setCancelable(true);
    }

    /**
     * 检查是否需要关闭接口等待对话框
     */
    protected void closeProgressDialog() {
        // Clearing pbDialog after dismissing makes repeated calls, such as from onPause and then
        // from the handler, do nothing.
        if (pbDialog != null && pbDialog.isShowing()) {
            pbDialog.dismiss();
            pbDialog = null;
        }
    }
}
