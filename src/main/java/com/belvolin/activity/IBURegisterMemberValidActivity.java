/*
 * Drives the SMS verification step of member registration: on start it asks the server to send a
 * code to the phone number passed in the intent extras, and on submit it posts that number with
 * the typed code for checking. Each request runs on its own worker thread, which turns the
 * response's "code" field into a message and sends it to phoneHandler, which updates the UI on the
 * main thread. The workers and the handler share requestData, resultString and IsValid. A
 * successful check forwards the extras bundle, with the typed code added, to
 * IBURegisterMemberContentActivity.
 */
package com.belvolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述 : 手机验证码校验
 */
public class IBURegisterMemberValidActivity extends BaseActivity {
	
	private Button           mButtonBack;//后退按钮
	private Button           mButtonSubmit;//提交
	private EditText         mEditTextValidNumber;//验证号码
	private TextView         mTextViewTips;//提示文字据
	private String           mValidCode;
	
	/**
	 * The JSON body for the current request. It is built on the UI thread before each worker
	 * starts, and the worker then only reads it.
	 */
	private String requestData;
	private GarratiaProgressDialog pbDialog;
	/**
	 * The intent extras, which must hold "phoneNumber". This same object gets "validCode" added
	 * and is passed on to the next screen.
	 */
	private Bundle bundle;
	/**
	 * The server's "tip" text. A worker writes it, and the UPDATE_KNOWLEDGE_FAILED branch shows it
	 * and then resets it to "".
	 */
	private String resultString = "";//返回结果信息
	/**
	 * Only the verification worker sets this to true, just before it sends a success message. The
	 * handler reads it to tell a passed check from a successful send-code request.
	 */
	private boolean IsValid = false;//验证成功
	
	//更新数据
	public static final int UPDATE_KNOWLEDGE_LIST = 1002;
	/**
	 * The values of msg.what that the workers send to phoneHandler. -3 is also used, for server
	 * code "101".
	 */
	public static final int UPDATE_KNOWLEDGE_SUCCESS = 100201;
	public static final int UPDATE_KNOWLEDGE_FAILED = 100202;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;
	
	/**
	 * initView must run before initData, because initData attaches listeners to the views that
	 * initView looks up.
	 */
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ibu_register_member_valid);
		//初始化视图
		initView();
		
		//初始化数据
		initData();
		
	}
	
	void initView(){
		
		mButtonBack = (Button)findViewById(R.id.btn_back);
		mButtonSubmit = (Button)findViewById(R.id.btn_ibu_register_submit);
		mEditTextValidNumber = (EditText)findViewById(R.id.et_ibu_register_validnumber);
		mTextViewTips = (TextView)findViewById(R.id.tv_ibu_register_tips);
		
	}
	
	void initData(){
		
		mButtonBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		mButtonSubmit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// The text is trimmed first, so input of only spaces counts as empty and no
				// request is made.
				if(mEditTextValidNumber.getText().toString().trim().equals("")){
					
					Toast.makeText(IBURegisterMemberValidActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
					
				}else{
				
					//验证码验证
					phoneValidCode();
				
				}
				
			}
			
		});
		
		// The bundle is read before getPhoneValidCode runs, because getPhoneData uses it to build
		// the request body.
		bundle = this.getIntent().getExtras();
		
		//读取手机验证码
		getPhoneValidCode();
		
		//填充提示
		mTextViewTips.setText("已发送至手机号码  +86  " + bundle.getString("phoneNumber"));
		
	}
	
	//手机验证码发送处理
    public Handler phoneHandler = new Handler() {
    	
        // The no-argument Handler is bound to the looper of the thread that built the activity.
        // That is the main thread, so the Toast and view calls here are on the UI thread.
        public void handleMessage(Message msg) {
        	
        	String phoneValidCode = null;
            switch (msg.what) {
	            
	            case UPDATE_KNOWLEDGE_SUCCESS:
	            	closeProgressDialog();
	            	// A successful send-code request also arrives here, with IsValid still false,
	            	// so its only visible effect is clearing the input field.
	            	if(IsValid == true){
	            		
				        Intent i = new Intent(IBURegisterMemberValidActivity.this, IBURegisterMemberContentActivity.class);
				        
				        // The typed code is added to the received bundle, so the next screen gets
				        // both phoneNumber and validCode.
				        bundle.putString("validCode", mEditTextValidNumber.getText().toString().trim());
				        
				        i.putExtras(bundle);
				        startActivity(i);
		                finish();
	            		
	            	}else{
	            		
	            		mEditTextValidNumber.setText("");
	            		
	            	}
	                break;
	            case UPDATE_KNOWLEDGE_FAILED:
	            	closeProgressDialog();
	            	
	            	Toast.makeText(getApplication(), resultString, Toast.LENGTH_SHORT).show();
	            	// Resetting the field keeps a later failure with no tip from showing this one
	            	// again.
	            	resultString = "";
	                break;
	            case -3:
	            	closeProgressDialog();
	            	Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
	                break;
	            case NETWORK_CONNECTION_FAILS:                      //网络错误
	                closeProgressDialog();
	                Toast.makeText(IBURegisterMemberValidActivity.this, R.string.http_nocon, Toast.LENGTH_SHORT).show();
	                break;
	            case HTTP_TIMEOUT:                                                   //网络超时
	                closeProgressDialog();
	                Toast.makeText(IBURegisterMemberValidActivity.this, R.string.http_timeout, Toast.LENGTH_SHORT).show();
	                break;
	            case 100101:
	            	phoneValidCode = (String) msg.obj;
	    		    if(phoneValidCode == null || "".equals(phoneValidCode)){
	    		    		
	    		    	showMyToast(getResources().getString(R.string.failed_to_get_verification_code));
	    		    	
	    		    }
	            	break;
	            case 100102:
	            	showMyToast(getResources().getString(R.string.failed_to_get_verification_code));
	            	break;
            }
    		
       }
    };
	
    //展示系统消息
	public void showMyToast(String message) {
	
		// A null or empty message shows nothing.
		if(message != null && !"".equals(message)){
			
		    Toast.makeText(IBURegisterMemberValidActivity.this, message, Toast.LENGTH_SHORT).show();
		
		}
	
	}
	
	//手机验证码读取
	public void getPhoneValidCode(){
		
		requestData = "";
		// The body is built before the thread starts, so the worker reads a finished string.
		requestData = getPhoneData();
		
		// 更新数据
		new Thread(new Runnable() {
		    
		    public void run() {
		    	
		    	String res = null;
		    	
		    	String code = "";// 错误码
		        // Every path below sets what, and the message is sent exactly once at the end.
		        Message message = new Message();
		        try {
		        	
		        	res = NetUtil.NewHttpPost(Config.IBU_PHONE_VALIDCODE,
		        			requestData, "", UPDATE_KNOWLEDGE_LIST);
		        	
		        	if (!"".equals(res)) { // 有数据返回
		        		
		        		try {
		        			// If parsing throws before "code" is read, code stays "" and the
		        			// request is treated as UPDATE_KNOWLEDGE_FAILED. If "code" is read but
		        			// "tip" is missing, code is kept and resultString keeps its previous
		        			// value.
		        			JSONObject jo = JsonUtils.getObject(res);
		        			code = jo.getString("code");
		        			resultString = jo.getString("tip");
		        		} catch (JSONException e) {
		        			System.out.println("" + e.getMessage());
		        		}
		        		
		        		// For example, {"code":"100","tip":"ok"} gives UPDATE_KNOWLEDGE_SUCCESS,
		        		// "101" gives -3, and any other code, such as "102", gives
		        		// UPDATE_KNOWLEDGE_FAILED.
		        		if ("100".equals(code)) {							//获取成功
		        			
		        			message.what = UPDATE_KNOWLEDGE_SUCCESS;
		        			mValidCode = bundle.getString("phoneNumber");
		        			
		        		} else if("101".equals(code)){					//出错
		        			
		        			message.what = -3;
		        			
		        		} else {																//其他错误
		        			
		        			message.what = UPDATE_KNOWLEDGE_FAILED;
		        			
		        		}

		        	} else {
		        		
		        		message.what = UPDATE_KNOWLEDGE_FAILED;
		        		
		        	}
		        	
		        } catch (SocketTimeoutException e) {
		        	
		        	// The timeout and connect handlers come before the general Exception handler,
		        	// so those two cases get their own messages.
		        	System.out.println("" + e.getMessage());
		            message.what = HTTP_TIMEOUT;
		            
		        } catch (ConnectException e) {
		        	
		            message.what = NETWORK_CONNECTION_FAILS;
		            
		        } catch (Exception e) {
		        	
		        	System.out.println("" + e.getMessage());
		            message.what = UPDATE_KNOWLEDGE_FAILED;
		            
		       }
		        
		       // The result goes to the handler because views must not be touched from this worker
		       // thread.
		       phoneHandler.sendMessage(message);
		   }
		}).start();
		
	}
	
    // 加载进度框
	protected void showProgressDialog(String title, String message) {
	
		// Each call creates a new dialog and replaces the reference, so only the latest dialog can
		// be dismissed by closeProgressDialog.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		// The back key can cancel the dialog, but a touch outside it cannot.
		pbDialog.setCancelable(true);
	
	}
	
	protected void closeProgressDialog(){
		
		if (pbDialog != null && pbDialog.isShowing()) {
			
			pbDialog.dismiss();
			// The reference is cleared so that a second call does nothing.
			pbDialog = null;
		
		}
		
	}
    
	//手机验证码参数
    public String getPhoneData() {
    	
    	StringBuffer sb = new StringBuffer();
    	sb.append("{");
    	// For example, phoneNumber "123" produces {"account":"123"}.
    	sb.append("\"account\":\"" + bundle.getString("phoneNumber") + "\"");
    	sb.append("}");
    	return sb.toString();
    	
    }
    
    //手机验证码校验
	public void phoneValidCode(){
		
		// The worker only sends SUCCESS, FAILED, -3, NETWORK_CONNECTION_FAILS or HTTP_TIMEOUT, and
		// the handler closes this dialog in each of those cases.
		showProgressDialog(getResources().getText(R.string.string_tip).toString(),getResources().getText(R.string.waiting_tip).toString());
		
		requestData = "";
		requestData = phoneValidData();
		
		// 更新数据
		new Thread(new Runnable() {
		    
		    public void run() {
		    	
		    	String res = null;
		    	
		    	String code = "";// 错误码
		        Message message = new Message();
		        try {
		        	
		        	res = NetUtil.NewHttpPost(Config.IBU_PHONE_VALID,
		        			requestData, "", UPDATE_KNOWLEDGE_LIST);
		        	
		        	if (!"".equals(res)) { // 有数据返回
		        		
		        		try {
		        			JSONObject jo = JsonUtils.getObject(res);
		        			code = jo.getString("code");
		        			resultString = jo.getString("tip");
		        		} catch (JSONException e) {
		        			System.out.println("" + e.getMessage());
		        		}
		        		
		        		if ("100".equals(code)) {							//获取成功
		        			
		        			message.what = UPDATE_KNOWLEDGE_SUCCESS;
		        			// IsValid is set before sendMessage, so the handler sees true when the
		        			// success message arrives.
		        			IsValid = true;
		        			
		        		} else if("101".equals(code)){					//出错
		        			
		        			message.what = -3;
		        			
		        		} else {																//其他错误
		        			
		        			message.what = UPDATE_KNOWLEDGE_FAILED;
		        			
		        		}

		        	} else {
		        		
		        		message.what = UPDATE_KNOWLEDGE_FAILED;
		        		
		        	}
		        	
		        } catch (SocketTimeoutException e) {
		        	
		        	System.out.println("" + e.getMessage());
		            message.what = HTTP_TIMEOUT;
		            
		        } catch (ConnectException e) {
		        	
		            message.what = NETWORK_CONNECTION_FAILS;
		            
		        } catch (Exception e) {
		        	
		        	System.out.println("" + e.getMessage());
		            message.what = UPDATE_KNOWLEDGE_FAILED;
		            
		       }
		        
		       phoneHandler.sendMessage(message);
		   }
		}).start();
		
    }
    
    //手机验证码参数
    private String phoneValidData() {
    	StringBuffer sb = new StringBuffer();
    	sb.append("{");
    	// JSONObject.quote adds the quotes and escapes the typed code. For example, input " 4821 "
    	// becomes {"account":"123","validateCode":"4821"}.
    	sb.append("\"account\":\"" + bundle.getString("phoneNumber") + "\",\"validateCode\":"+JSONObject.quote(mEditTextValidNumber.getText().toString().trim()));
    	sb.append("}");
    	return sb.toString();
    }
    
}
