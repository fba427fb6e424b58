/*
 * Shows a projected-income screen: the user picks a calculation method in a spinner, optionally
 * enters a ratio, and taps update to fetch a per-project income list and a total from the server.
 * The update click hides the keyboard, runs validataInput, then getData, which posts a form string
 * on a background thread, parses the JSON reply and sends exactly one Message to myHandler. The
 * handler runs on the main thread, closes the progress dialog, and either fills the list and total
 * via reflushUI or shows an error, sending the user to LoginActivity for session-related codes.
 * The fields categry, result and item are shared between these steps.
 */
package com.garratia.ibu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.view.MyListView;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收入预测界面
 * 
 */
public class IncomeAmountActivity extends BaseActivity {
	private ImageView goBack = null;
	private TextView projected_income = null;// 项目预计收入
	private Button button1 = null;// 更新按钮
	private EditText ratio = null;// 回款比例或者毛利
	/** 计算方式下拉框 */
	private Spinner calculate = null;
	private MyListView listView = null;// 项目收入列表
	private RelativeLayout ratioLayout = null;// 回款比例隐藏于显示
	/**
	 * Backing list of projectAdapter; on success it is cleared and refilled in place so the
	 * adapter keeps the same reference.
	 */
	ArrayList<HashMap<String, String >> item;
	SimpleAdapter projectAdapter;
	private String[] calculates = { "请选择", "回款额", "毛利" };
	/**
	 * Total income from the last successful reply, written by the worker thread and shown by
	 * reflushUI.
	 */
	private String result = "";
	/**
	 * Starts at 2 but is overwritten by the spinner listener on every selection; getData sends it
	 * as the flag parameter.
	 */
	private int categry = 2;// 计算方式，1为回款额，2为毛利，3为未选择
	private String map;
	/**
	 * Passed as the third argument to NetUtil.HttpPost; the other constants here are Message.what
	 * codes handled by myHandler.
	 */
	public static final int GET_KNOWLEDGE = 1001;
	public static final int GET_KNOWLEDGE_SUCCESS = 100101;
	public static final int GET_KNOWLEDGE_FAILED = 100102;
	private TextView toptext;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;
    private GarratiaProgressDialog pbDialog;
	/**
	 * handler消息管理器
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 数据获取成功
			case GET_KNOWLEDGE_SUCCESS:
				closeProgressDialog();
				// Replacing the contents rather than the list keeps projectAdapter bound to item.
				item.clear();
				item.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				projectAdapter.notifyDataSetChanged();
				// 刷新UI
				reflushUI();
				break;
			case GET_KNOWLEDGE_FAILED:
				closeProgressDialog();
				Toast.makeText(IncomeAmountActivity.this,
						R.string.get_listfailure,
						Toast.LENGTH_SHORT).show();
				break;
			case NETWORK_CONNECTION_FAILS:// 网络连接失败
				closeProgressDialog();
				Toast.makeText(IncomeAmountActivity.this.getApplicationContext(),
						R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(IncomeAmountActivity.this.getApplicationContext(),
						R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			// Produced when the server returns code 202.
			case -1:
				closeProgressDialog();
				Toast.makeText(IncomeAmountActivity.this.getApplicationContext(),
						R.string.session_tip, Toast.LENGTH_SHORT).show();
				Intent intent= new  Intent();  
                intent.setClass(IncomeAmountActivity.this, LoginActivity.class); 
                startActivity(intent); 
                IncomeAmountActivity.this.finish();
				break;
			// Produced for code 106; the total is shown as zero and the list is left unchanged.
			case -2:
				closeProgressDialog();
				projected_income.setText("0 元");
				break;
			// Produced for code 101; a non-blank username means bad parameters, while a blank one
			// is treated like a lost session and goes to login.
			case -3:
				closeProgressDialog();
				if(Config.USERNAME!=null&&!Config.USERNAME.trim().equals("")){
					Toast.makeText(IncomeAmountActivity.this.getApplication(),R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				}else{
					closeProgressDialog();
					Intent intent2= new  Intent(); 
					intent2.setClass(IncomeAmountActivity.this.getApplicationContext(), LoginActivity.class); 
					startActivity(intent2); 
					IncomeAmountActivity.this.finish();
				}
				break;
			case 505:
				closeProgressDialog();
				Toast.makeText(IncomeAmountActivity.this.getApplicationContext(),R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent intent6= new  Intent();  
	            intent6.setClass(IncomeAmountActivity.this.getApplicationContext(), LoginActivity.class); 
	            startActivity(intent6); 
	            IncomeAmountActivity.this.finish();
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no username the layout is never set and initView and initData are skipped, so no
		// view fields are assigned.
		if(Config.USERNAME!=null){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.incomeamount);
			// 初始化界面
			initView();
			// 初始化数据
			initData();
		}
	}

	/**
	 * 初始化界面控件
	 */
	public void initView() {
		goBack = (ImageView) findViewById(R.id.leftImage);
		toptext = (TextView) findViewById(R.id.toptext);
		projected_income = (TextView) findViewById(R.id.projected_income);
		ratioLayout = (RelativeLayout) findViewById(R.id.relativeLayout3);// 回收比例或者毛利
		ratio = (EditText) findViewById(R.id.ratio);
		button1 = (Button) findViewById(R.id.button_update);
		listView = (MyListView) findViewById(R.id.listView);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IncomeAmountActivity.this.finish();
			}
		});
		toptext.setText(R.string.incomeamount);// 收入预测界面名称
		// 更新数据按钮点击事件
		button1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the keyboard before validation so any error toast is not covered.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(ratio.getWindowToken(), 0);;
				if (validataInput()) {
					getData();
				}
			}
		});
        ratio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the keyboard, then forces it open for the ratio field.
				InputMethodManager m = (InputMethodManager) ratio.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);                 
				  m.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);               
				 m.showSoftInput(ratio,InputMethodManager.SHOW_FORCED); 
			}
		});
		calculate = (Spinner) findViewById(R.id.calculate);// 计算方式
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.zcy_spinner_item, calculates);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		calculate.setAdapter(adapter);
		calculate.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Position 2 is 毛利, which needs no ratio, so the field is hidden and
						// cleared; position 1 (回款额) shows it; position 0 (请选择) sets categry to 3.
						if (arg2 == 2) {
							ratioLayout.setVisibility(View.GONE);
							categry = 2;
							ratio.setText("");
						} else if (arg2 == 1) {
							ratioLayout.setVisibility(View.VISIBLE);
							categry = 1;
						}else{
							categry=3;
							ratioLayout.setVisibility(View.VISIBLE);
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		// 项目展示列表
		item = new ArrayList<HashMap<String , String >>();
		// The from-keys match the keys getData puts into each item map, and each is bound to the
		// view id at the same index.
		projectAdapter = new SimpleAdapter(IncomeAmountActivity.this,
				item, R.layout.layout_list_item17, new String[] {"projectname", "amount","gathering","hasgather","income"}, 
				new int[] {R.id.projectname, R.id.amount,R.id.gathering,R.id.hasgather,R.id.income});
		listView.setAdapter(projectAdapter);
		listView.setDivider(null);
	}
	/**
	 * 获取数据
	 */
	public void getData(){
		showProgressDialog(getResources().getText(R.string.string_tip).toString(),
				getResources().getText(R.string.waiting_tip).toString());
		// For example, categry 1 with ratio "30" builds "username=<user>&flag=1&profit=30"; with
		// 毛利 the profit value is empty.
		map = "";
		map += "username=" + Config.USERNAME;
	    map += "&flag=" + categry;
	    map += "&profit=" + ratio.getText().toString().trim();
		new Thread(new Runnable() {
			String res = null;
			public void run() {
				// If parsing fails, code stays empty and the reply falls through to
				// GET_KNOWLEDGE_FAILED.
				String code = "";
				Message message = new Message();
				try {
					res = NetUtil.HttpPost(Config.GET_INCOMEAMOUNT_URL, map,
							GET_KNOWLEDGE);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try{
							 jo = JsonUtils.getObject(res);
							 code = jo.getString("code");
						}catch(JSONException e){
							 System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = GET_KNOWLEDGE_SUCCESS;
							// Written before sendMessage, so reflushUI on the main thread reads
							// the value from this reply.
							result= jo.getString("result");
							JSONObject joo;
							ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
							// A missing key here throws JSONException, which the outer generic
							// catch turns into GET_KNOWLEDGE_FAILED.
							JSONArray ja = jo.getJSONArray("items");
							for(int i=0;i<ja.length();i++){
								joo=(JSONObject) ja.get(i);
								HashMap<String, String> hashMap = new HashMap<String, String>();
								hashMap.put("projectname", joo.getString("projectname"));
						        // Server field names are renamed to the adapter keys:
						        // projectamount to amount, currentamount to gathering,
						        // actualamount to hasgather, saleAmountTmp to income.
						        hashMap.put("amount", joo.getString("projectamount"));
						        hashMap.put("gathering", joo.getString("currentamount"));
						        hashMap.put("hasgather", joo.getString("actualamount"));
						        hashMap.put("income", joo.getString("saleAmountTmp"));
						        list.add(hashMap);
							}
							message.obj = list;
						} else if ("101".equals(code)) {
							message.what =-3;
						}else if ("106".equals(code)) {
							message.what =-2;
						}else if("202".equals(code)){
							message.what =-1;
						}else{
							message.what = GET_KNOWLEDGE_FAILED;
						}
					} else {
						message.what = GET_KNOWLEDGE_FAILED;
					}
				} catch (SocketTimeoutException e) {
					 System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println(""+e.getMessage());
					message.what = GET_KNOWLEDGE_FAILED;
				}
				// Sent on every path, so the dialog opened in getData is always closed by the
				// handler.
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 刷新界面
	 */
	public void reflushUI() {
			// Example: a result of "1200.5" shows as "1200.5元".
			projected_income.setText(result+"元");
			if(item!=null&&item.size()>0){
			projectAdapter.notifyDataSetChanged();
				listView.postInvalidate();
			}
		}
	
	/**
	 * 输入校验
	 * @return
	 */
	public boolean validataInput(){
		boolean b = false;
		// Accepts digits with an optional fractional part, e.g. "12" or "12.5"; signs, a leading
		// dot or a trailing dot fail.
		String pattern = "[0-9]+(\\.[0-9]+)?";  
		Pattern p = Pattern.compile(pattern);  
	    Matcher m = p.matcher(ratio.getText().toString().trim());  
	    b= m.matches();  	  
		// An empty ratio is only accepted for 毛利 (categry 2); for 回款额 it needs a value, and with
		// no method chosen the user is asked to pick one.
		if(ratio.getText().toString().trim()==null||ratio.getText().toString().trim().equals("")){
			if(categry==1){
			Toast.makeText(this, R.string.tip_ratio_error3, Toast.LENGTH_SHORT).show();
			}else if(categry==3){
			Toast.makeText(this, "请选择计算方式", Toast.LENGTH_SHORT).show();
			}else{
				b=true;
			}
		}else{
			if(!b){
				Toast.makeText(this, R.string.tip_ratio_error, Toast.LENGTH_SHORT).show();
			}else if(categry==3){
				Toast.makeText(this, "请选择计算方式", Toast.LENGTH_SHORT).show();
				b=false;
			}else{
				// Values above 100 are rejected, so "100" passes and "100.1" fails.
				if(Float.parseFloat(ratio.getText().toString().trim())>100){
					Toast.makeText(this, R.string.tip_ratio_error2, Toast.LENGTH_SHORT).show();
					 b=false;
	             }else if("0".equals(ratio.getText().toString().trim())){
	            	 Toast.makeText(this, R.string.tip_ratio_error, Toast.LENGTH_SHORT).show(); 
	                 b=false;
	            }
				}
			}
		return b;
	}

	@Override
	public void onPause() {
		// Closes the dialog when the screen leaves the foreground; a later handler call finds
		// pbDialog null and does nothing.
		closeProgressDialog();
		super.onPause();
	}
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back finishes the screen directly and consumes the key.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
			    finish();
				return true;
			} else
				return super.onKeyDown(keyCode, event);
		}
	 /**
		 * 显示等待对话框
		 * @param title
		 * @param message
		 */
		protected void showProgressDialog(String title, String message) {
			// A new dialog is created on each call and replaces the stored reference; it can be
			// cancelled with back but not by touching outside.
			pbDialog = new GarratiaProgressDialog(IncomeAmountActivity.this);
			pbDialog.setTitle(title);
			pbDialog.setMessage(message);
			pbDialog.setCanceledOnTouchOutside(false);
			pbDialog.show();
			pbDialog.setCancelable(true);
		}
		
		/**
		 * 关闭等待对话框
		 */
		protected void closeProgressDialog() {
			// Clearing the reference makes repeat calls harmless.
			if (pbDialog != null && pbDialog.isShowing()) {
				pbDialog.dismiss();
				pbDialog = null;
			}
		}

}
