/*
 * Shows the detail of one sales plan. onCreate builds the screen only when Config.USERNAME is set,
 * then reads "id" and "categry" from the launching intent and calls getData. getData shows a
 * progress dialog, posts the username and id on a background thread, copies fields from the JSON
 * reply into salePlanMap, and sends exactly one Message whose what code names the outcome.
 * myHandler takes that message, closes the dialog, and either fills the TextViews through
 * reflushUI, shows a toast, or sends the user to LoginActivity. salePlanMap is written on the
 * worker thread and read by the handler only after the success message arrives, so the map must be
 * filled before sendMessage.
 */
package com.garratia.ibu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SalePlanDetailActivity extends BaseActivity {
    private ImageView goBack = null;
    private TextView tab=null;
    private TextView salesman=null;
    private TextView plantime=null;
    private TextView contractamount=null;
    private TextView chargeamount=null;
    /**
     * Filled by the worker thread with the keys plantype, id, name, planmonth, contractamount and
     * receivableamount; reflushUI reads all of them except id.
     */
    private HashMap<String, String> salePlanMap = new HashMap<String, String>();
	
	/**
	 * Form-encoded request body built in getData, for example "username=u1&id=42".
	 */
	private String map;
	private TextView topTextView;
	private GarratiaProgressDialog pbDialog;
    private String requestId = "";
    /**
     * Keeps 1 only when no extras arrive; with a non-null bundle, getInt returns 0 when the key is
     * absent.
     */
    private int categry = 1;
    
	/**
	 * Passed as the third argument to NetUtil.HttpPost; the four constants below are the what
	 * values the handler switches on, alongside -1, -2, -3 and 505.
	 */
	public static final int GET_SHORTMESSAGE_INFO = 1001;
	public static final int GET_SHORTMESSAGE_INFO_SUCCESS = 100101;
	public static final int GET_SHORTMESSAGE_INFO_FAILED = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no logged-in user the layout is never set, so the views stay null and no request is
        // made.
        if(Config.USERNAME!=null){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.saleplandetail);
        initView();
        initData();
        }
    }

    public void initView() {
        topTextView = (TextView) findViewById(R.id.toptext);
        tab = (TextView) findViewById(R.id.tab);
        goBack = (ImageView) findViewById(R.id.leftImage);
        salesman = (TextView)findViewById(R.id.salesman);
        plantime = (TextView) findViewById(R.id.plantime);
        contractamount = (TextView) findViewById(R.id.contractamount);
        chargeamount = (TextView) findViewById(R.id.chargeamount);
   
    }

    public void initData() {
        topTextView.setText(R.string.sale_plan_detail);
        goBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // getString gives null for a missing key, which would be sent as "&id=null".
            requestId = bundle.getString("id");
            categry = bundle.getInt("categry");
            getData(requestId);
        }
    }

    public void getData(final String requestId) {
        // Every branch of myHandler closes this dialog, so each request must end in exactly one
        // message.
        showProgressDialog(getResources().getText(R.string.string_tip).toString(),
                getResources().getText(R.string.waiting_tip).toString());
        map = "";
        map = "username=" + Config.USERNAME;
        map = map + "&id="+requestId;
        Thread thread = new Thread(new Runnable() {
            public void run() {
                String result = "";
                String code = "";
                Message message = new Message();
                try {
                    result = NetUtil.HttpPost(Config.GET_SALEPLAN_INFO_URL, map, GET_SHORTMESSAGE_INFO);
                    // An empty reply is treated the same as an unknown server code.
                    if (!"".equals(result)) {
                        JSONObject jo = null;
                        try {
                            jo = JsonUtils.getObject(result);
                            // If parsing fails, code stays "" and the else branch reports failure.
                            code = jo.getString("code");
                        } catch (JSONException e1) {
                            System.out.println("" + e1.getMessage());
                        }
                        // Server codes map as follows: "100" success, "101" to -3, "106" to -2,
                        // "202" to -1, "505" to 505, anything else to
                        // GET_SHORTMESSAGE_INFO_FAILED.
                        if ("100".equals(code)) {
                            message.what = GET_SHORTMESSAGE_INFO_SUCCESS;
                            // plantype 1 labels the plan by employee and 2 by department; any
                            // other value leaves plantype, id and name unset. A missing field
                            // throws JSONException, which the outer catch turns from success into
                            // GET_SHORTMESSAGE_INFO_FAILED.
                            if(jo.getInt("plantype")==1){
                            	salePlanMap.put("plantype", "业  务  员:");
                            	salePlanMap.put("id", jo.getString("employeeid"));
                            	salePlanMap.put("name", jo.getString("employeename"));
                            }else if(jo.getInt("plantype")==2){
                            	salePlanMap.put("plantype", "部       门:");
                            	salePlanMap.put("id", jo.getString("departmentid"));
                            	salePlanMap.put("name", jo.getString("departmentname"));
                            }
                            salePlanMap.put("planmonth", jo.getString("planmonth"));
                            salePlanMap.put("contractamount", jo.getString("contractamount"));
                            salePlanMap.put("receivableamount", jo.getString("receivableamount"));
                           
                        } else if ("101".equals(code)) {
                            message.what = -3;
                        } else if ("106".equals(code)) {
                            message.what = -2;
                        } else if ("202".equals(code)) {
                            message.what = -1;
                        } else if ("505".equals(code)){// 多次登录异常
                            message.what = 505;
                        } else {
                            message.what = GET_SHORTMESSAGE_INFO_FAILED;
                        }
                        
                    } else {
                        message.what = GET_SHORTMESSAGE_INFO_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what =NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_SHORTMESSAGE_INFO_FAILED;
                }
                // Hands the result to myHandler, since the views may only be touched from the
                // thread that owns them.
                SalePlanDetailActivity.this.myHandler.sendMessage(message);
                
            }
        });
        thread.start();
    }

    /**
     * Copies the map into the five TextViews; called only from the success branch of myHandler.
     */
    public void reflushUI() {
        Log.e("reflushUI", "reflushUI");
        tab.setText(salePlanMap.get("plantype"));
        salesman.setText(salePlanMap.get("name"));
        plantime.setText(salePlanMap.get("planmonth"));
        contractamount.setText(salePlanMap.get("contractamount"));
        chargeamount.setText(salePlanMap.get("receivableamount"));
    }

    public Handler myHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Server code "202": shows the session tip, opens LoginActivity and closes this
            // screen.
            case -1:
                closeProgressDialog();
                Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.setClass(SalePlanDetailActivity.this, LoginActivity.class);
                startActivity(intent);
                SalePlanDetailActivity.this.finish();
                break;
            case -2:
                closeProgressDialog();
                Toast.makeText(SalePlanDetailActivity.this.getApplication(), R.string.get_list_no_data,
                        Toast.LENGTH_SHORT).show();
                break;
            // Server code "101": goes to login when the stored username is blank, otherwise
            // reports a parameter error.
            case -3:
                closeProgressDialog();
                if (Config.USERNAME == null || Config.USERNAME.trim().equals("")) {

                    closeProgressDialog();
                    Intent intent2 = new Intent();
                    intent2.setClass(SalePlanDetailActivity.this.getApplicationContext(), LoginActivity.class);
                    startActivity(intent2);
                    SalePlanDetailActivity.this.finish();
                } else {
                    Toast.makeText(SalePlanDetailActivity.this.getApplication(), R.string.get_list_pramater_error,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case GET_SHORTMESSAGE_INFO_SUCCESS:
            	closeProgressDialog();
            	reflushUI();
                break;
            case GET_SHORTMESSAGE_INFO_FAILED:
            	closeProgressDialog();
                Toast.makeText(SalePlanDetailActivity.this, R.string.get_listfailure, Toast.LENGTH_SHORT).show();
                break;
            case NETWORK_CONNECTION_FAILS:
            	closeProgressDialog();
                Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
                break;
            case HTTP_TIMEOUT:
            	closeProgressDialog();
                Toast.makeText(getApplicationContext(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
                break;
            // Server code "505": shows the login-limit tip and returns to LoginActivity.
            case 505: // 多次登录
                closeProgressDialog();
                Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
                Intent jumpIntent = new Intent();
                jumpIntent.setClass(getApplicationContext(), LoginActivity.class);
                startActivity(jumpIntent);
                finish();
                break;
            }

        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The back key finishes the activity and consumes the event; other keys fall through to the
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Creates a new dialog on each call and replaces the reference. The dialog can be cancelled
     * with back but not by touching outside it.
     */
    protected void showProgressDialog(String title,String message){
    	pbDialog = new GarratiaProgressDialog(this);
    	pbDialog.setTitle(title);
		pbDialog.setMessage(message);
    	pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
    }
    /**
	 * 取消进度对话框
	 */
	protected void closeProgressDialog(){
		// Setting the reference to null after dismissing makes repeated calls from several handler
		// branches harmless.
		if(pbDialog != null && pbDialog.isShowing()){
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

}
