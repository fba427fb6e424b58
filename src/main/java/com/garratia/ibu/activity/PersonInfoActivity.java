/*
 * Shows the signed-in user's profile, lets them edit phone and email, and lets them change their
 * password. Each of the three network actions (fetch, update, password change) works the same way:
 * it shows a progress dialog, builds a form body in the shared field map, posts it on a new
 * thread, turns the server's code into a Message what value, and sends that to myHandler.
 * myHandler was created on the main thread, so it closes the dialog, refreshes the views, shows
 * toasts or returns to LoginActivity there. personMap is filled only by a successful fetch and
 * supplies the id and deptId that the later requests need.
 */
package com.garratia.ibu.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.common.util.ValidateUtils;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoActivity extends BaseActivity{
	
	/**
	 * Request-type values passed as the third argument to NetUtil.HttpPost; OLDPASS_ERROE is also
	 * used directly as a handler message value.
	 */
	public static final int GET_GOODS_DETAIL = 1001;
	public static final int RESET_PASSWORD = 1002;
	public static final int SET_PERSONINFO = 1003;
	public static final int OLDPASS_ERROE = 1004;
	
	private ImageView gohome;
	private ImageView updateinfo = null;
	private TextView topTextView = null;
	
	private TextView username;
	private EditText mobilephone;
	private EditText email = null;
	private TextView post;
	private TextView company = null;
	
	private Button updatepwd = null;
	
	/**
	 * Stays null until getPersonInfo succeeds; it is written on the worker thread and read on the
	 * main thread only after the success message arrives.
	 */
	private HashMap<String,String> personMap = null;
	private GarratiaProgressDialog pbDialog;
	/**
	 * Form body shared by all three request methods; each method rebuilds it just before starting
	 * its thread, and the thread reads the field when it runs.
	 */
	private String map = "";
	
	/**
	 * Handler message values; the server codes 101, 106, 202 and 505 map to -3, -2, -1 and 505 the
	 * same way in every request.
	 */
	public static final int GET_GOODS_DETAIL_SUCCESS = 100101;
	public static final int GET_GOODS_DETAIL_FAILED = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;
	
	public static final int RESET_PASSWORD_SUCCESS = 100201;
	public static final int RESET_PASSWORD_FAILED = 100202;
	
	public static final int SET_PERSONINFO_SUCCESS = 100301;
	public static final int SET_PERSONINFO_FAILED = 100302;
	
	/**
	 * A new instance is created on each tap of the password button; the RESET_PASSWORD_SUCCESS
	 * branch of myHandler cancels it.
	 */
	private UpdatePasswordDialogs upd = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no Config.USERNAME no layout is set and every view field stays null, so the
		// activity shows nothing and starts no request.
		if(Config.USERNAME != null){
			// requestWindowFeature has to come before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.personinfo);
			initView();
			initData();
		}
	}
	
	public void initView(){
		gohome = (ImageView)findViewById(R.id.leftImage);
		updateinfo = (ImageView)findViewById(R.id.rightImage);
		topTextView = (TextView)findViewById(R.id.toptext);
		
		username = (TextView)findViewById(R.id.username);
		mobilephone = (EditText)findViewById(R.id.mobilephone);
		email = (EditText)findViewById(R.id.email);
		post = (TextView)findViewById(R.id.post);
		company = (TextView)findViewById(R.id.company);
		
		updatepwd = (Button)findViewById(R.id.updatepersonpwd);
	}
	
	public void initData(){
		topTextView.setText(R.string.personinfo_activity_personinfotextone);
		gohome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonInfoActivity.this.finish();
			}
		});
		
		updateinfo.setBackgroundResource(R.xml.ok_selector);
		updateinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(validateInputData()){
					updatePersonInfo();
				}
			}
		});
		
		updatepwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upd = new UpdatePasswordDialogs(PersonInfoActivity.this);
				upd.setDisplay();
			}
		});
		
		// The fetch starts only after the listeners are set, so the buttons work before data
		// arrives; updatePersonInfo and updatePass therefore check personMap first.
		getPersonInfo();
	}
	
	/**
	 * 获取人员基本信息
	 */
	public void getPersonInfo(){
		showProgressDialog(getResources().getText(R.string.string_tip).toString(),getResources().getText(R.string.waiting_tip).toString());
		
		map = "";
		map += "username="+Config.USERNAME;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					// An empty response is treated as a failure; a timeout, a refused connection
					// and any other exception each map to their own message value below.
					String res = NetUtil.HttpPost(Config.GET_PERSONINFO_URL,map,GET_GOODS_DETAIL);
					if(!"".equals(res)){
						JSONObject jo = null;
						// If parsing fails, code stays "" and falls through to
						// GET_GOODS_DETAIL_FAILED, so the null jo is never dereferenced.
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println(""+e.getMessage());
						}
						// Each getString throws JSONException if its key is missing; the outer
						// catch then replaces the already-set success value with
						// GET_GOODS_DETAIL_FAILED.
						if("100".equals(code)){
							message.what = GET_GOODS_DETAIL_SUCCESS;
							personMap = new HashMap<String,String>();
							
							personMap.put("personId", jo.getString("id"));
							personMap.put("username", jo.getString("username"));
							personMap.put("phone", jo.getString("phone"));
							personMap.put("email", jo.getString("email"));
							personMap.put("dept", jo.getString("dept"));
							personMap.put("company", jo.getString("company"));
							personMap.put("deptId", jo.getString("deptId"));
							
						}else if("101".equals(code)){
							message.what  = -3;
						}else if("106".equals(code)){
							message.what  = -2;
						}else if("202".equals(code)){
							message.what  = -1;
						}else if("505".equals(code)){
							message.what  = 505;
						}else{
							message.what = GET_GOODS_DETAIL_FAILED;
						}
					}else{
						message.what = GET_GOODS_DETAIL_FAILED;
					}
				}catch(SocketTimeoutException e){
					System.out.println(""+e.getMessage());
					message.what  = HTTP_TIMEOUT;
				}catch(ConnectException e){
					message.what  = NETWORK_CONNECTION_FAILS;
				}catch(Exception e){
					System.out.println(""+e.getMessage());
					message.what  = GET_GOODS_DETAIL_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * Update user info
	 */
	public void updatePersonInfo(){
		// Without a successful fetch there is no id or deptId to send, so the request is refused
		// with a toast.
		if (personMap == null) {
			Toast.makeText(PersonInfoActivity.this, "修改失败，请重试", Toast.LENGTH_SHORT).show();
			return;
		}
		showProgressDialog(getResources().getText(R.string.string_tip).toString(),getResources().getText(R.string.waiting_tip).toString());
		
		map = "";
		map += "username="+Config.USERNAME;
		// The JSON from getUpdatePersonInfo is encoded with NetUtil.encode, giving a body such as
		// username=u1&data=<encoded JSON>.
		map += "&data="+NetUtil.encode(getUpdatePersonInfo());
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(Config.UPDATE_PERSONINFO_URL,map,SET_PERSONINFO);
					if(!"".equals(res)){
						try {
							code = JsonUtils.getObject(res).getString("code");
						} catch (JSONException e) {
							System.out.println(""+e.getMessage());
						}
						if("100".equals(code)){
							message.what  = SET_PERSONINFO_SUCCESS;
						}else if("101".equals(code)){
							message.what  = -3;
						}else if("106".equals(code)){
							message.what  = -2;
						}else if("202".equals(code)){
							message.what  = -1;
						}else if("505".equals(code)){
							message.what  = 505;
						}else{
							message.what = SET_PERSONINFO_FAILED;
						}
					}else{
						message.what = SET_PERSONINFO_FAILED;
					}
				}catch(SocketTimeoutException e){
					System.out.println(""+e.getMessage());
					message.what  = HTTP_TIMEOUT;
				}catch(ConnectException e){
					message.what  = NETWORK_CONNECTION_FAILS;
				}catch(Exception e){
					System.out.println(""+e.getMessage());
					message.what  = SET_PERSONINFO_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}
	
	public String getUpdatePersonInfo(){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"id\":\""+personMap.get("personId")+"\",");
		sb.append("\"phone\":"+JSONObject.quote(mobilephone.getText().toString().trim())+",");
		sb.append("\"email\":"+JSONObject.quote(email.getText().toString().trim())+",");
		sb.append("\"deptId\":\""+personMap.get("deptId")+"\"");
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * Runs its checks in a fixed order: empty phone, empty email, invalid phone, invalid email.
	 * The first failure shows a toast and returns false. It checks the same trimmed values that
	 * getUpdatePersonInfo sends.
	 */
	private boolean validateInputData(){
		String phoneStr = mobilephone.getText().toString().trim();
		String emailStr = email.getText().toString().trim();
		if("".equals(phoneStr)){
			Toast.makeText(PersonInfoActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			return false;
		}else if("".equals(emailStr)){
			Toast.makeText(PersonInfoActivity.this, "请输入邮箱地址", Toast.LENGTH_SHORT).show();
			return false;
		}else if(ValidateUtils.IsInvalidMobileNo(phoneStr)){
			Toast.makeText(PersonInfoActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			return false;
		}else if(ValidateUtils.IsInvalidEmail(emailStr)){
			Toast.makeText(PersonInfoActivity.this, "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	/**
	 * Both passwords are escaped with JSONObject.quote before they go into the data field, which is
	 * sent URL-encoded.
	 */
	public void updatePass(final String oldpwd,final String newpwd){
		// Same guard as updatePersonInfo, because the JSON needs personMap's personId.
		if (personMap == null) {
			Toast.makeText(PersonInfoActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
			return;
		}
		showProgressDialog(getResources().getText(R.string.string_tip).toString(),getResources().getText(R.string.waiting_tip).toString());
		map = "";
		map += "username="+Config.USERNAME;
		String data = "{";
		data += "\"id\":\""+personMap.get("personId")+"\",";
		data += "\"employeepassword\":"+JSONObject.quote(oldpwd)+",";
		data += "\"newpassword\":"+JSONObject.quote(newpwd);
		data += "}";
		map += "&data="+NetUtil.encode(data);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(Config.SET_PERSONPASSWORD_URL,map,RESET_PASSWORD);
					if(!"".equals(res)){
						try {
							code = JsonUtils.getObject(res).getString("code");
						} catch (JSONException e) {
							System.out.println(""+e.getMessage());
						}
						if("100".equals(code)){
							message.what  = RESET_PASSWORD_SUCCESS;
						}else if("101".equals(code)){
							message.what  = -3;
						}else if("105".equals(code)){						
							message.what  = OLDPASS_ERROE;
						}else if("106".equals(code)){
							message.what  = -2;
						}else if("202".equals(code)){
							message.what  = -1;
						}else if("505".equals(code)){
							message.what  = 505;
						}else{
							message.what = RESET_PASSWORD_FAILED;
						}
					}else{
						message.what = RESET_PASSWORD_FAILED;
					}
				}catch(SocketTimeoutException e){
					System.out.println(""+e.getMessage());
					message.what  = HTTP_TIMEOUT;
				}catch(ConnectException e){
					message.what  = NETWORK_CONNECTION_FAILS;
				}catch(Exception e){
					System.out.println(""+e.getMessage());
					message.what  = RESET_PASSWORD_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * Called only from the success branch of myHandler, after the worker thread has filled
	 * personMap.
	 */
	public void reflushUI(){
		username.setText(personMap.get("username"));
		mobilephone.setText(personMap.get("phone"));
		email.setText(personMap.get("email"));
		post.setText(personMap.get("dept"));
		company.setText(personMap.get("company"));
	}
	
	/**
	 * Every branch closes the progress dialog first. The -1 and 505 branches send the user to
	 * LoginActivity and finish this screen; -3 does the same only when Config.USERNAME is null or
	 * empty.
	 */
	public Handler myHandler = new Handler()
	{
		public void handleMessage (Message msg)
		{
			switch (msg.what)
    		{
    			case GET_GOODS_DETAIL_SUCCESS:
    				closeProgressDialog();
    				reflushUI();
    				break;
    			case GET_GOODS_DETAIL_FAILED:
    				closeProgressDialog();
    				Toast.makeText(PersonInfoActivity.this, R.string.get_listfailure, Toast.LENGTH_SHORT).show();
    				break;
    			case NETWORK_CONNECTION_FAILS:
    				closeProgressDialog();
    				Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
    				break;
    			case HTTP_TIMEOUT:
    				closeProgressDialog();
    				Toast.makeText(getApplicationContext(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
    				break;
    			case RESET_PASSWORD_SUCCESS:
    				closeProgressDialog();
    				Toast.makeText(PersonInfoActivity.this.getApplication(), "密码修改成功", Toast.LENGTH_SHORT).show();
    				// upd is set here because updatePass is called only from the dialog's update
    				// button, and that tap is the only path to RESET_PASSWORD_SUCCESS.
    				if(upd.isShowing()){
    					upd.cancel();
					}
    				break;
    			case RESET_PASSWORD_FAILED:
    				closeProgressDialog();
    				Toast.makeText(PersonInfoActivity.this.getApplication(), "密码修改失败", Toast.LENGTH_SHORT).show();
    				break;
    			case SET_PERSONINFO_SUCCESS:
    				closeProgressDialog();
    				Toast.makeText(PersonInfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
    				break;
    			case SET_PERSONINFO_FAILED:
    				closeProgressDialog();
    				Toast.makeText(PersonInfoActivity.this, "修改失败，请重试", Toast.LENGTH_SHORT).show();
    				break;
    			case OLDPASS_ERROE:
    				closeProgressDialog();
    				Toast.makeText(PersonInfoActivity.this, "原始密码错误", Toast.LENGTH_SHORT).show();
    				break;
    			case -1:
    				closeProgressDialog();
    				Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
    				Intent intent = new Intent();
    				intent.setClass(getApplicationContext(), LoginActivity.class);
    				PersonInfoActivity.this.startActivity(intent);
    				PersonInfoActivity.this.finish();
    				break;
    			case -2:
    				closeProgressDialog();
    				Toast.makeText(getApplication(), R.string.get_list_no_data, Toast.LENGTH_SHORT).show();
    				break;
    			case -3:
    				closeProgressDialog();
    				// A parameter error with no user name is treated as a lost login; with a user
    				// name it is reported as a bad parameter.
    				if(Config.USERNAME == null || "".equals(Config.USERNAME)){
    					closeProgressDialog();
            			Intent intent2 = new Intent();
            			intent2.setClass(PersonInfoActivity.this.getApplicationContext(), LoginActivity.class);
            			PersonInfoActivity.this.startActivity(intent2);
            			PersonInfoActivity.this.finish();
    				}else{
    					Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
    				}
    				break;
    			case 505:
    				closeProgressDialog();
    				Toast.makeText(PersonInfoActivity.this.getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
    				Intent intent3 = new Intent();
    				intent3.setClass(getApplicationContext(), LoginActivity.class);
    				PersonInfoActivity.this.startActivity(intent3);
    				PersonInfoActivity.this.finish();
    				break;
    		}
		}
	};
	@Override
	public void onPause() {
		// Closes the progress dialog when the activity is paused; a message arriving later still
		// goes through closeProgressDialog, which checks for null.
		closeProgressDialog();
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Back finishes the activity directly and consumes the key.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 this.finish();
			 return true;
	     }
	     return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * A non-static inner class, so it can call the activity's updatePass and post toasts with the
	 * activity as context. It is built with the constructor and then shown by setDisplay, which
	 * sets the layout, listeners, size and position.
	 */
	class UpdatePasswordDialogs extends  Dialog{
		
		private EditText oldpwd, newpwd;
		private Button update; 
		
		private Window window = null;
		
		private EditText affirmpwd = null;
		private Button cancel = null;
		
		public UpdatePasswordDialogs(Context context) {
			super(context);
		}

		public void setDisplay(){
			// The title feature has to be requested before setContentView, the same rule as in
			// onCreate.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.layout_updatepassword_dialog);
				
			
			oldpwd = (EditText) findViewById(R.id.oldpwd);
			newpwd = (EditText) findViewById(R.id.newpwd);
			affirmpwd = (EditText)findViewById(R.id.affirmpwd);
			update = (Button) findViewById(R.id.update);
			cancel = (Button)findViewById(R.id.cancel);
				
			update.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Validation runs only on ACTION_UP: old, new and confirm fields must be
					// non-empty, and the new and confirm passwords must match. The dialog stays
					// open whether validation fails or the request is sent.
					if(event.getAction() == MotionEvent.ACTION_UP){
						String oldpwdStr = oldpwd.getText().toString().trim();
						String newpwdStr = newpwd.getText().toString().trim();
						String affirmpwdStr = affirmpwd.getText().toString().trim();
						
						if("".equals(oldpwdStr)){
							Toast.makeText(PersonInfoActivity.this, "请输入原始密码", Toast.LENGTH_SHORT).show();
						}else if("".equals(newpwdStr)){
							Toast.makeText(PersonInfoActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
						}else if("".equals(affirmpwdStr)){
							Toast.makeText(PersonInfoActivity.this, "请输入确认密码", Toast.LENGTH_SHORT).show();
						}else if(!newpwdStr.equals(affirmpwdStr)){
							Toast.makeText(PersonInfoActivity.this, "确认密码必须与新密码保持一致", Toast.LENGTH_SHORT).show();
						}else{
							updatePass(oldpwdStr,newpwdStr);
						}
					}
					// Returning false leaves the touch unconsumed, so the button keeps its normal
					// pressed-state handling.
					return false;
				}
			});
			
			cancel.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Runs on every touch event, including ACTION_DOWN, so the dialog closes as
					// soon as the button is touched.
					cancel();
					return false;
				}
			});

			setProperty();
			show();
		}
		
		/**
		 * Uses the full display width and one third of the display height plus 70 pixels. With
		 * BOTTOM gravity, y is measured up from the bottom edge, which centres the dialog. For a
		 * 1920-pixel display, height is 640+70=710 and y is (1920-710)/2=605, leaving 605 pixels
		 * above and below.
		 */
		public void setProperty(){
			window = getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0; 
			wl.gravity = Gravity.BOTTOM;
			wl.width = getDisplayWidth();
			wl.height = (getDisplayHeight()/3+70);
			wl.y = (getDisplayHeight() - wl.height)/2;
			window.setAttributes(wl);
		}
	}
	
	/**
	 * 显示Progress dialog
	 */
	protected void showProgressDialog(String titleTip, String messageTip){
		// Creates a new dialog on every call and replaces pbDialog. A touch outside does not
		// cancel it, but Back does, because setCancelable is true.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(titleTip);
		pbDialog.setMessage(messageTip);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}
	
	protected void closeProgressDialog(){
		// If the user already cancelled the dialog with Back, isShowing is false and the field
		// keeps the old reference until the next showProgressDialog.
		if(pbDialog != null && pbDialog.isShowing()){
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
	
	/**
	 * Height in pixels from the default display, used by setProperty; each call is logged at error
	 * level.
	 */
	public int getDisplayHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.e("--getDisplayHeight--",""+dm.heightPixels);
		return dm.heightPixels;
	}
	
	/**
	 * Width in pixels from the default display, used by setProperty as the dialog width.
	 */
	public int getDisplayWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.e("--getDisplayWidth--",""+dm.widthPixels);
		return dm.widthPixels;
	}
}
