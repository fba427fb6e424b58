/*
 * Runs a two-tab sign-up screen. The member tab checks a phone number with the server before
 * opening the member verification screen, and the enterprise tab requests an SMS code, checks the
 * phone and then opens the enterprise sign-up screen or posts a full registration. Each server
 * call builds its request body into the shared map field on the UI thread, posts it from a new
 * worker thread and turns the reply's "code" into a Message.what. That message goes to myHandler
 * (registration, countdown, popup) or phoneHandler (phone and code checks), which run on the main
 * thread and update the views. The server's "tip" text passes from worker to handler through
 * resultString.
 */
package com.belvolin.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.customer.adapter.IBUCustomerMenuAdapter;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.activity.ServiceProvisionActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.common.util.ValidateUtils;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class IBURegisterAcitvity extends BaseActivity {

	/**
	 * This value is passed as the last argument of every NetUtil post below; neither handler has a
	 * case for it.
	 */
	public static final int	UPDATE_KNOWLEDGE_LIST = 1002;

	/**
	 * Message.what values that the handlers switch on. Worker threads in this class set some of
	 * them, and others only arrive from elsewhere.
	 */
	public static final int	UPDATE_KNOWLEDGE_SUCCESS = 100201;
	public static final int	UPDATE_KNOWLEDGE_FAILED = 100202;
	public static final int	NETWORK_CONNECTION_FAILS = 100103;
	public static final int	HTTP_TIMEOUT = 100104;

	/**
	 * Sent by register() to myHandler: success shows the server tip in a dialog, and failure shows
	 * resultString.
	 */
	public static final int	ENTERPRICE_REGISTER_SUCCESS = 100203;
	public static final int ENTERPRICE_REGISTER_FAILTURE = 100204;

	/**
	 * Sent by getPhoneIsRegister(false) to phoneHandler: success opens the enterprise sign-up
	 * screen, and failure covers server codes other than 100, 101, 105 and 110, an empty reply and
	 * other exceptions.
	 */
	public static final int PHONE_REGISTER_SUCCESS = 100207;
	public static final int PHONE_REGISTER_FAILED = 100208;

	/**
	 * Sent by getPhoneValidCode() to phoneHandler, which has a case only for the failure value.
	 */
	public static final int GET_AUTHCODE_SUCCESS = 100204;
	public static final int GET_AUTHCODE_FAILED = 100205;

	/**
	 * Server "tip" text written by worker threads and read by the handlers. The failure cases
	 * reset it to "" after showing it, so an old tip is not shown for the next failure.
	 */
	private String				resultString				= "";
	/**
	 * Request body of the latest server call. Each caller assigns it before starting its thread,
	 * and the thread reads it when it runs.
	 */
	private String				map;
	/**
	 * The progress dialog currently shown, or null once closeProgressDialog has dismissed it.
	 */
	private GarratiaProgressDialog	pbDialog;

	private CheckBox			mCheckBox;
	private Button				mButtonEnterPriseOk;
	private CheckBox			mCheckBoxEnterPrise;
	private Button				mButtonMember;
	private Button				mButtonEntentPrise;
	private Button				mButtonBack;
	private EditText			mEditTextPhone;
	private EditText			mEditTextUserName;
	private Button				mButtonNext;
	private TextView			mTextViewLine;
	private LinearLayout		mLinearLauoutMember;
	private LinearLayout		mLinearLauoutEnterPrise;
	private EditText			mEditTextName;
	private EditText			mEditTextSName;
	private EditText			mEditTextEmail;
	private EditText			mEditTextPassword;
	private EditText			mEditTextPasswordConfirm;
	private EditText			mEditTextTel;
	private TextView			mTextViewLineEnterPrise;
	private EditText		etAuthCode;

	private Button btnAuthCode;
	private Button btnBottom;
	private RelativeLayout relativeLayout;
	private ListView popListView;
	/**
	 * Text items of the bottom popup menu, filled by initPopWindow.
	 */
	private ArrayList<String> menu = new ArrayList<String>();
	private PopupWindow	popupWindow;
	private IBUCustomerMenuAdapter	menuAdapter;
	/**
	 * Member phone number saved when the member "next" check passes, and later passed to the
	 * member verification screen.
	 */
	private String	mPhoneNumber;
	private Button btnNext;
	
	/**
	 * Message.what values that getPhoneIsRegister uses for server codes "105" and "110", handled
	 * only by phoneHandler.
	 */
	private final static int 	NUMBER_GET_FAILTURE = 1005;	//系统失败
	private final static int 	NUMBER_IS_EXISTS = 1006;	//帐号已经存在
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ibu_register);
		// Views must be found before initData attaches listeners to them. The popup is built last
		// because popupWindow is used only inside click handlers and handler cases.
		initView();
		initData();
		initPopWindow();
	}

	@Override
	protected void onDestroy()
	{
		// Drops every pending message and callback on myHandler, including the once-a-second
		// countdown ticks, so none of them touches views after the activity is gone.
		myHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	void initView()
	{
		// Looks up every view from the ibu_register layout. The member and enterprise forms are
		// both in that layout, and the tab buttons switch which of the two is visible.
		mTextViewLineEnterPrise = (TextView) findViewById(R.id.tv_ibu_register_line_enterprise);
		mTextViewLine = (TextView) this.findViewById(R.id.tv_ibu_register_line);
		mButtonMember = (Button)this.findViewById(R.id.btn_member_register);
		mButtonEntentPrise = (Button)this.findViewById(R.id.btn_enterprise_register);
		mButtonBack = (Button)this.findViewById(R.id.btn_back);
		mLinearLauoutMember = (LinearLayout)this.findViewById(R.id.ll_ibu_register_member);
		mLinearLauoutEnterPrise = (LinearLayout)this.findViewById(R.id.ll_ibu_register_enterprise);
		mButtonNext = (Button)this.findViewById(R.id.btn_ibu_register_member_next);
		mCheckBox = (CheckBox)this.findViewById(R.id.cb_ibu_register);
		mEditTextPhone = (EditText)this.findViewById(R.id.et_ibu_register_phone);
		mEditTextName = (EditText)this.findViewById(R.id.et_ibu_register_enterprisename);
		mEditTextSName = (EditText)this.findViewById(R.id.et_ibu_register_enterprisesname);
		mEditTextEmail = (EditText)this.findViewById(R.id.et_ibu_register_enterpriseemail);
		mEditTextPassword = (EditText)this.findViewById(R.id.et_ibu_register_enterprisepassword);
		mEditTextPasswordConfirm = (EditText)this.findViewById(R.id.et_ibu_register_enterprisepassworda);
		mEditTextTel = (EditText)this.findViewById(R.id.et_ibu_register_enterprisephone);
		mButtonEnterPriseOk = (Button)this.findViewById(R.id.btn_ibu_register_enterprise_ok);
		mCheckBoxEnterPrise = (CheckBox)this.findViewById(R.id.cb_ibu_register_enterprise);
		btnAuthCode = (Button) this.findViewById(R.id.ibu_register_no_authCode);
		btnBottom = (Button) this.findViewById(R.id.ibu_register_btn_bottom);
		relativeLayout = (RelativeLayout) this.findViewById(R.id.ibu_register_bk_rl);
		etAuthCode = (EditText) findViewById(R.id.et_ibu_register_authcode);
		mEditTextUserName = (EditText)findViewById(R.id.et_ibu_register_username);
		btnNext = (Button) this.findViewById(R.id.btn_ibu_register_enterprise_next);
	}

	void initData()
	{
		// Member tab: this button is highlighted, the enterprise button goes back to its normal
		// background with blue text (0, 142, 229), and only the member form is visible.
		mButtonMember.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mButtonMember.setTextColor(Color.WHITE);
				mButtonEntentPrise.setTextColor(Color.rgb(0, 142, 229));
				mButtonMember.setBackgroundResource(R.drawable.ibu_register_member_bg_press);
				mButtonEntentPrise.setBackgroundResource(R.drawable.ibu_register_enterprise_bg_normal);
				mLinearLauoutMember.setVisibility(View.VISIBLE);
				mLinearLauoutEnterPrise.setVisibility(View.GONE);
			}
		});
		
		// Enterprise tab: the mirror of the member handler, with the colours swapped and only the
		// enterprise form visible.
		mButtonEntentPrise.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mButtonMember.setTextColor(Color.rgb(0, 142, 229));
				mButtonEntentPrise.setTextColor(Color.WHITE);
				mButtonMember.setBackgroundResource(R.drawable.ibu_register_member_bg_normal);
				mButtonEntentPrise.setBackgroundResource(R.drawable.ibu_register_enterprise_bg_press);
				mLinearLauoutMember.setVisibility(View.GONE);
				mLinearLauoutEnterPrise.setVisibility(View.VISIBLE);
			}
		});
		
		mButtonBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				IBURegisterAcitvity.this.finish();
			}
		});
		
		// Both terms links open ServiceProvisionActivity without finishing this screen, so the
		// user can come back to the form.
		mTextViewLine.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(IBURegisterAcitvity.this, ServiceProvisionActivity.class);
				IBURegisterAcitvity.this.startActivity(intent);
			}
		});
		
		mTextViewLineEnterPrise.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(IBURegisterAcitvity.this, ServiceProvisionActivity.class);
				IBURegisterAcitvity.this.startActivity(intent);
			}
		});
		
		mButtonNext.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// When the terms box is unchecked the click is ignored without any message.
				if (mCheckBox.isChecked())
				{
					mPhoneNumber = mEditTextPhone.getText().toString().trim();
					boolean isMobile = ValidateUtils.IsValidMobileNoNew(mPhoneNumber);
					// The number must be non-empty, pass ValidateUtils.IsValidMobileNoNew and be
					// exactly 11 characters long; for example, 12 digits is rejected here even if
					// the validator accepts it.
					if (mPhoneNumber.equals("") || !isMobile || mPhoneNumber.length() != 11)
					{
						Toast.makeText(IBURegisterAcitvity.this, "手机格式不正确", Toast.LENGTH_SHORT).show();
					}else {
						// true selects the member request body and makes success open the member
						// verification screen.
						getPhoneIsRegister(true);
					}
					
				}
			}
		});
		
		mButtonEnterPriseOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The full enterprise registration posts only after every field check passes.
				if (validateInputData()) {
					register();
				}
			}
		});
		
		btnAuthCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The button's own text serves as its state. "获取验证码" requests a code, "没有收到验证码?"
				// opens the resend popup, and the countdown text "重新获取(n)秒" matches neither, so
				// clicks during the countdown do nothing.
				if (btnAuthCode.getText().toString().equalsIgnoreCase("获取验证码")) {
					String telNumStr = mEditTextTel.getText().toString().trim();
					boolean isMobile = ValidateUtils.IsValidMobileNoNew(telNumStr);
					if (telNumStr.equals("") || !isMobile || telNumStr.length() != 11) {
						Toast.makeText(IBURegisterAcitvity.this, "手机格式不正确", Toast.LENGTH_SHORT).show();
					}
					else {
						// The countdown starts right after the request thread is launched, without
						// waiting for its result.
						getPhoneValidCode();
						// Starts the countdown at 60; case 100 in myHandler then counts down once
						// a second.
						Message msg = myHandler.obtainMessage(100, 60);
						msg.sendToTarget();
					}
			    }
				else if (btnAuthCode.getText().toString().equalsIgnoreCase("没有收到验证码?")) {
					// Shows the dimming layout behind the popup; the popup's dismiss listener
					// hides it again.
					relativeLayout.setVisibility(View.VISIBLE);
					if (popupWindow.isShowing()) {

				    }
				    else {
					    // Opens the popup only if it is not already showing, anchored to the
					    // bottom of the screen through btnBottom.
					    popupWindow.showAtLocation(btnBottom, Gravity.BOTTOM, 0, 0);
				    }
				}
			}
		});
		btnNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The enterprise "next" step checks the phone, code and terms box, then asks the
				// server whether the phone is free; false selects the enterprise request body and
				// success target.
				if (validateInputDataEn()) {
					getPhoneIsRegister(false);
				}
			}
		});
	}

	protected void showProgressDialog(String title, String message)
	{
		// A new dialog is created on each call and the field is overwritten. It can be cancelled
		// with back but not by touching outside.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	protected void closeProgressDialog()
	{
		// Dismisses only a dialog that is still showing, then clears the field; a second call does
		// nothing.
		if( pbDialog != null && pbDialog.isShowing())
		{
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	/**
	 * Builds the registration JSON by hand. JSONObject.quote escapes and quotes each field, but
	 * the IP is inserted raw between quotes, so when getLocalIpAddress returns null the string
	 * concatenation writes the text null.
	 */
	public String getData()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"companyname\":" + JSONObject.quote(mEditTextName.getText().toString().trim()) + ",");
		sb.append("\"companyshortername\":" + JSONObject.quote(mEditTextSName.getText().toString().trim()) + ",");
		sb.append("\"email\":" + JSONObject.quote(mEditTextEmail.getText().toString().trim()) + ",");
		sb.append("\"telephone\":" + JSONObject.quote(mEditTextTel.getText().toString().trim()) + ",");
		sb.append("\"userpwd\":" + JSONObject.quote(mEditTextPassword.getText().toString().trim()) + ",");
		sb.append("\"randcode\":" + JSONObject.quote(etAuthCode.getText().toString().trim()) + ",");
		sb.append("\"ip\":\"" + getLocalIpAddress() + "\"");//ip地址
		sb.append("}");
		return sb.toString(); 
	}

	/**
	 * Checks the enterprise form in a fixed order and shows a toast only for the first check that
	 * fails, returning false. It returns true only when every check passes. Empty checks come
	 * before format checks, so a blank email gets "请输入您的邮箱" rather than the format message.
	 */
	private boolean validateInputData(){
		boolean valid = false;
		String comNameStr = mEditTextUserName.getText().toString().trim();// 姓名
		String comSNameStr = mEditTextSName.getText().toString().trim();// 公司简称
		String emailAddStr = mEditTextEmail.getText().toString().trim();// 邮箱
		String telNumStr = mEditTextTel.getText().toString().trim();// 手机号
		String passwordStr = mEditTextPassword.getText().toString().trim();// 密码
		String rePassStr = mEditTextPasswordConfirm.getText().toString().trim();// 重复密码
		String randCodeStr = etAuthCode.getText().toString().trim();// 验证码

		if("".equals(comNameStr)){
			Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
		}else if("".equals(emailAddStr)){
			Toast.makeText(this, "请输入您的邮箱", Toast.LENGTH_SHORT).show();
		}else if(!ValidateUtils.IsValidEmailNew(emailAddStr)){
			Toast.makeText(this, "请输入真实的Email地址", Toast.LENGTH_SHORT).show();
		}else if ("".equals(telNumStr)){
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		}else if (!ValidateUtils.IsValidMobileNoNew(telNumStr)){
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		}else if ("".equals(passwordStr)){
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		}else if("".equals(rePassStr)){
			Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
		}else if(!passwordStr.equals(rePassStr)){
			Toast.makeText(this, "确认密码请与密码保持一致", Toast.LENGTH_SHORT).show();
		}else if ("".equals(randCodeStr)) {
			Toast.makeText(this, "请输入校验码", Toast.LENGTH_SHORT).show();
		}else if(!mCheckBoxEnterPrise.isChecked()){
			Toast.makeText(this, "请先阅读注册条款", Toast.LENGTH_SHORT).show();
		}else {
			valid = true;
		}
		return valid;
	}
	
	/**
	 * A shorter check used before the phone-availability request. It checks the mobile format, a
	 * non-empty code and the terms box, in that order, and the first failure shows its toast and
	 * returns false.
	 */
	private boolean validateInputDataEn() {
		boolean valid = false;
		String telNumStr = mEditTextTel.getText().toString().trim();// 手机号
		String randCodeStr = etAuthCode.getText().toString().trim();// 验证码
		
		if (!ValidateUtils.IsValidMobileNoNew(telNumStr)) {

			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		}
		else if ("".equals(randCodeStr)) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
		}
		else if (!mCheckBoxEnterPrise.isChecked()) {
			Toast.makeText(this, "请同意使用条款", Toast.LENGTH_SHORT).show();
		}
	    else {
			valid = true;
	    }
		return valid;
	}
	
	/**
	 * Empty or null text is ignored, so handler cases can pass a tip that may be blank without
	 * showing an empty toast.
	 */
	public void showMyToast(String message) {
		if ((message == null) || ("".equals(message))) {
			
		}
		else {
			Toast.makeText(IBURegisterAcitvity.this, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Created in a field initializer while the activity is being constructed, so it is bound to
	 * the main thread's looper. Worker threads can therefore send to it and its cases may touch
	 * views.
	 */
	public Handler		myHandler	= new Handler() {
                                            public void handleMessage(Message msg) {
                                                Message msgg;
                                                switch (msg.what) {
                                                case 100101: {
                                                    // An empty or null code in obj counts as a failure;
                                                    // a non-empty one shows nothing.
                                                    String authcode = (String)msg.obj;
                                                    if ((authcode == null) || ("".equals(authcode))) {
                                                        showMyToast(IBURegisterAcitvity.this.getResources().getString(
                                                                R.string.failed_to_get_verification_code));
                                                    }
                                                    break;
                                                }
                                                case 100102: {
                                                    showMyToast(IBURegisterAcitvity.this.getResources().getString(
                                                            R.string.failed_to_get_verification_code));
                                                    break;
                                                }

                                                case 100 : {
                                                    // Countdown tick: obj holds the remaining seconds.
                                                    // Starting from 60, it shows 60, posts 59 a second
                                                    // later, and so on; the tick with 0 arrives about 60
                                                    // seconds after the start and restores the
                                                    // "没有收到验证码?" text, which enables the popup branch of
                                                    // the click handler.
                                                    int i = (Integer)msg.obj;
                                                    if (i > 0) {
                                                        btnAuthCode.setText("重新获取(" + i + ")秒");
                                                        msgg = myHandler.obtainMessage(100, i - 1);
                                                        myHandler.sendMessageDelayed(msgg, 1000);
                                                    }
                                                    else {
                                                        btnAuthCode.setText("没有收到验证码?");
                                                    }
                                                    break;
                                                }
                                                // The resend action for the popup: dismiss it,
                                                // request a new code, and restart the 60-second
                                                // countdown exactly as a first request does. This
                                                // handler is given to the popup menu adapter in
                                                // initPopWindow.
                                                case 6: {
                                                    if (popupWindow.isShowing()) {

                                                        popupWindow.dismiss();
                                                    }
                                                    getPhoneValidCode();
                                                    msgg = myHandler.obtainMessage(100, 60);
                                                    msgg.sendToTarget();
                                                    break;
                                                }
                                                // Only dismisses the popup; the dismiss listener
                                                // then hides the dim layout.
                                                case 7: {
                                                    if (popupWindow.isShowing()) {

                                                        popupWindow.dismiss();
                                                    }
                                                    break;
                                                }

                                                // Failure cases close any progress dialog first so
                                                // the screen does not stay blocked behind it.
                                                case UPDATE_KNOWLEDGE_FAILED:
                                                    closeProgressDialog();
                                                    Toast.makeText(getApplication(), resultString, Toast.LENGTH_SHORT).show();
                                                    resultString = "";
                                                    break;
                                                

                                                case NETWORK_CONNECTION_FAILS:
                                                    closeProgressDialog();
                                                    Toast.makeText(IBURegisterAcitvity.this, R.string.http_nocon,
                                                            Toast.LENGTH_SHORT).show();
                                                    break;



                                                case HTTP_TIMEOUT:
                                                    closeProgressDialog();
                                                    Toast.makeText(IBURegisterAcitvity.this, R.string.http_timeout,
                                                            Toast.LENGTH_SHORT).show();
                                                    break;
                                                // The value set for server code "101".
                                                case -3:
                                                    closeProgressDialog();
                                                    Toast.makeText(getApplication(), R.string.get_list_pramater_error,
                                                            Toast.LENGTH_SHORT).show();
                                                    break;
                                                  
                                                /**
                                                 * 企业会员注册成功  跳到登录界面
                                                 */
                                                case ENTERPRICE_REGISTER_SUCCESS:
                                                    
                                                    // obj carries the server tip set by register(); the
                                                    // dialog's button leads to the login screen.
                                                    String content = (String)msg.obj;
                                                    closeProgressDialog();
                                                    showDia(content);
                                                    break;
                                                    
                                                case ENTERPRICE_REGISTER_FAILTURE:
                                                    
                                                    closeProgressDialog();
                                                    // Shows the tip the server returned, or an empty
                                                    // toast text when the reply was empty or could not
                                                    // be parsed.
                                                    Toast.makeText(getApplication(), resultString, Toast.LENGTH_SHORT).show();
    			                                    resultString = "";
    			                                    
                                                    break;

                                                default:
                                                    break;
                                                }
                                            }
                                        };

	/**
	 * Receives the results of the phone availability check and the SMS code request, like
	 * myHandler on the main thread. The two success cases leave this screen for the next step.
	 */
	public Handler		phoneHandler	= new Handler() {
                                            public void handleMessage(Message msg) {
                                                switch (msg.what) {
                                                case 100101: {
                                                    String authcode = (String)msg.obj;
                                                    if ((authcode == null) || ("".equals(authcode))) {
                                                        showMyToast(IBURegisterAcitvity.this.getResources().getString(
                                                                R.string.failed_to_get_verification_code));
                                                    }
                                                    break;
                                                }
                                                case 100102: {
                                                    showMyToast(IBURegisterAcitvity.this.getResources().getString(
                                                            R.string.failed_to_get_verification_code));
                                                    break;
                                                }

                                                case UPDATE_KNOWLEDGE_SUCCESS:
                                                    closeProgressDialog();

                                                    // Member path: hands the checked number on and
                                                    // finishes this screen, so back does not return to
                                                    // the form.
                                                    Intent intent = new Intent(IBURegisterAcitvity.this,
                                                            IBURegisterMemberValidActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("phoneNumber", mPhoneNumber);
                                                    // Both extras are filled from mPhoneNumber.
                                                    bundle.putString("validCode", mPhoneNumber);
                                                    intent.putExtras(bundle);
                                                    IBURegisterAcitvity.this.startActivity(intent);
                                                    IBURegisterAcitvity.this.finish();

                                                    break;

                                                case UPDATE_KNOWLEDGE_FAILED:
                                                    closeProgressDialog();
                                                    Toast.makeText(getApplication(), resultString, Toast.LENGTH_SHORT)
                                                            .show();
                                                    resultString = "";
                                                    break;

                                                case NETWORK_CONNECTION_FAILS:
                                                    closeProgressDialog();
                                                    Toast.makeText(IBURegisterAcitvity.this, R.string.http_nocon,
                                                            Toast.LENGTH_SHORT).show();
                                                    break;

                                                case HTTP_TIMEOUT:
                                                    closeProgressDialog();
                                                    Toast.makeText(IBURegisterAcitvity.this, R.string.http_timeout,
                                                            Toast.LENGTH_SHORT).show();
                                                    break;
                                                case -3:
                                                    closeProgressDialog();
                                                    Toast.makeText(getApplication(), R.string.get_list_pramater_error,
                                                            Toast.LENGTH_SHORT).show();
                                                    break;
                                                    
                                                // Server code "110" from the availability check.
                                                case NUMBER_IS_EXISTS:
                                                    closeProgressDialog();
                                                    showMyToast("帐号已经存在");
                                                    break;
                                                    
                                                // Server code "105" from the availability check.
                                                case NUMBER_GET_FAILTURE:
                                                	closeProgressDialog();
                                                	showMyToast("系统失败");
                                                	break;

                                                case PHONE_REGISTER_SUCCESS:
                                                    closeProgressDialog();
                                                    // Enterprise path: passes the phone and code as
                                                    // typed in the enterprise form, read again at this
                                                    // moment rather than saved at request time.
                                                    Intent enterpriseIntent = new Intent();
                                                    enterpriseIntent.setClass(IBURegisterAcitvity.this, IBURegisterEnterpriceActivity.class);
                                                    enterpriseIntent.putExtra("phoneNumber", mEditTextTel.getText().toString().trim());
                                                    enterpriseIntent.putExtra("validCode", etAuthCode.getText().toString().trim());
                                                    IBURegisterAcitvity.this.startActivity(enterpriseIntent);
                                                    IBURegisterAcitvity.this.finish();
                                                    break;  
                                                    
                                                case PHONE_REGISTER_FAILED:
                                                    closeProgressDialog();
                                                    showMyToast("手机号码已经注册");
                                                    break;

                                                // Prefers the server's tip and falls back to the
                                                // local failure string when no tip was read.
                                                case GET_AUTHCODE_FAILED:
                                                    showMyToast("".equals(resultString) ? IBURegisterAcitvity.this.getResources().getString(
                                                            R.string.failed_to_get_verification_code) : resultString);
                                                    resultString = "";
                                                    break;

                                                default:
                                                    break;
                                                }
                                            }
                                        };

	/**
	 * Walks every network interface and every address in the order the platform returns them, and
	 * returns the first non-loopback address whose text is IPv4.
	 */
	public String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						String ipaddress = inetAddress.getHostAddress();
						// IPv6 addresses are skipped, so a device with only IPv6 addresses yields
						// null.
						if (InetAddressUtils.isIPv4Address(ipaddress))
							return ipaddress;
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("test", ex.toString());
		}
		// Reached when no IPv4 address is found or the interface list cannot be read.
		return null;
	}
	/**
	 * The body is "data=" followed by the JSON from getData, URL-encoded. Server "100" shows the
	 * tip in a dialog, "101" maps to -3, and anything else, an empty reply or an exception counts
	 * as failure.
	 */
	public void register() {
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources()
				.getText(R.string.waiting_tip).toString());
		// The body is built on the UI thread before the worker starts. An overlapping request can
		// replace map before an earlier thread reads it.
		map = "";
		map = map + "data=" + NetUtil.encode(getData());
		new Thread(new Runnable() {
			public void run() {
				String res = "", code = "";
				Message message = new Message();
				try {
					// A SocketTimeoutException or ConnectException thrown here is caught below and
					// becomes its own message; other exceptions count as registration failure.
					res = NetUtil.HttpPost(Config.REGISTER_URL, map, UPDATE_KNOWLEDGE_LIST);
					if (!"".equals(res)) {
						// If parsing fails, code stays "" and falls to failure, while resultString
						// keeps whatever was read before the error.
						try {
							JSONObject jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							resultString = jo.getString("tip");
						} catch (JSONException e) {
							 System.out.println(""+e.getMessage());
						}
						// For example, {"code":"100","tip":"..."} gives
						// ENTERPRICE_REGISTER_SUCCESS with the tip in obj, and {"code":"101"}
						// gives -3.
						if ("100".equals(code)) {
							message.what = ENTERPRICE_REGISTER_SUCCESS;
							message.obj = resultString;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else {
							message.what = ENTERPRICE_REGISTER_FAILTURE;
						}
					} else {
						message.what = ENTERPRICE_REGISTER_FAILTURE;
					}
				} catch (SocketTimeoutException e) {
					System.out.println(""+e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					 System.out.println(""+e.getMessage());
					message.what = ENTERPRICE_REGISTER_FAILTURE;
				}
				// Every path sets message.what before this send, so exactly one result reaches
				// myHandler for each call.
				myHandler.sendMessage(message);

			}
		}).start();
	}
	
	//校验手机号码是否可用
	public void getPhoneIsRegister(final boolean member){
		// The progress dialog stays open until phoneHandler reaches a case that closes it.
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources()
				.getText(R.string.waiting_tip).toString());
		map = "";
		// member true reads the member phone field and false reads the enterprise phone field.
		map = member ? getPhoneData() : getPhoneDataE();
		new Thread(new Runnable() {
			public void run() {
				String res = "", code = "";
				Message message = new Message();
				try {
					// Same posting and error handling as register(), but it uses
					// NetUtil.NewHttpPost and sends the result to phoneHandler.
					res = NetUtil.NewHttpPost(Config.IBU_PHONE_ISREGISTER, map, "", UPDATE_KNOWLEDGE_LIST);
					if (!"".equals(res)) {
						try {
							JSONObject jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							resultString = jo.getString("tip");
						} catch (JSONException e) {
							 System.out.println(""+e.getMessage());
						}
						// Code mapping: "100" gives the success for the chosen path, "101" gives
						// -3, "105" gives NUMBER_GET_FAILTURE, "110" gives NUMBER_IS_EXISTS, and
						// anything else gives PHONE_REGISTER_FAILED.
						if ("100".equals(code)) {
							message.what = member ? UPDATE_KNOWLEDGE_SUCCESS : PHONE_REGISTER_SUCCESS;
						} else if ("101".equals(code)) {
							message.what = -3;
						}else if ("105".equals(code)) {
							message.what = NUMBER_GET_FAILTURE;
						}
						else if ("110".equals(code)) {
							message.what = NUMBER_IS_EXISTS;
						}
						else {
							message.what = PHONE_REGISTER_FAILED;
						}
					} else {
						message.what = PHONE_REGISTER_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println(""+e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					 System.out.println(""+e.getMessage());
					message.what = PHONE_REGISTER_FAILED;
				}
				// Goes to phoneHandler, which holds the cases for both success paths.
				phoneHandler.sendMessage(message);

			}
		}).start();
	}
	
	/**
	 * This produces {"account":"<tel>"} from the member phone field, for example
	 * {"account":"13800000000"}.
	 */
	public String getPhoneData()
	{
		// The phone text is inserted without escaping, so a quote typed into the field ends up in
		// the JSON unescaped.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"account\":\"" + mEditTextPhone.getText().toString().trim() + "\"");
		sb.append("}");
		return sb.toString(); 
	}
	
	/**
	 * Same {"account":"<tel>"} shape as getPhoneData, but read from the enterprise phone field; it
	 * serves both the availability check and the SMS code request.
	 */
	public String getPhoneDataE()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"account\":\"" + mEditTextTel.getText().toString().trim() + "\"");
		sb.append("}");
		return sb.toString(); 
	}
	
	/**
	 * Shows the server tip in a dialog whose only button opens the login screen and finishes this
	 * one. The dialog keeps the default cancel behaviour, so back closes it without navigating.
	 */
	private void  showDia(String content)
    {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setMessage(content);
    	build.setTitle("提示");
		build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				Intent intent = new Intent(IBURegisterAcitvity.this, LoginActivity.class);
				Bundle bundle = new Bundle();
				// Sends type 2 and the enterprise phone as the user name to LoginActivity.
				bundle.putInt("type", 2);
				bundle.putString("userName", mEditTextTel.getText().toString().trim());
				intent.putExtras(bundle);
				IBURegisterAcitvity.this.startActivity(intent);
				IBURegisterAcitvity.this.finish();
				
				
			}
		});
		build.create().show();
    }

	void initPopWindow()
	{

	    // Two menu items, resend and cancel, shown as a list in the bottom popup.
	    menu.add("重新获取验证码");
	    menu.add("取消");

	    View view = LayoutInflater.from(this).inflate(R.layout.ibu_order_pop_window, null);

	    popListView = (ListView)view.findViewById(R.id.listView1);
	    // The adapter receives myHandler, which has the popup cases 6 (resend) and 7 (dismiss).
	    menuAdapter = new IBUCustomerMenuAdapter(this, menu, myHandler);
	    popListView.setAdapter(menuAdapter);

	    // Full screen width with height fitted to the list.
	    popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

	    popupWindow.setOutsideTouchable(true);
	    popupWindow.setAnimationStyle(R.style.AnimBottom);
	    // On Android a PopupWindow needs a background drawable for outside touches and the back
	    // key to dismiss it, so this empty PaintDrawable works together with setOutsideTouchable.
	    popupWindow.setBackgroundDrawable(new PaintDrawable());
	    popupWindow.update();
	    popupWindow.setTouchable(true);
	    // Focusable lets the popup take the back key so it can be closed.
	    popupWindow.setFocusable(true);
	    popupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Every way of closing the popup, by menu item, outside touch or back, hides the
                // dim layout shown by the click handler.
                relativeLayout.setVisibility(View.GONE);
            }

	        
            
        });

	}

	/*
	 * 验证码
	 */
	public void getPhoneValidCode() {
		// No progress dialog is shown for this request, so the countdown started by the caller is
		// the only feedback.
		map = "";
		map = getPhoneDataE();
		new Thread(new Runnable() {
			public void run() {
				String res = "", code = "";
				Message message = new Message();
				try {
					// Posts the enterprise phone body; timeout and connection errors become their
					// own messages, and any other exception becomes GET_AUTHCODE_FAILED.
					res = NetUtil.NewHttpPost(Config.IBU_PHONE_VALIDCODE, map, "", UPDATE_KNOWLEDGE_LIST);
					if (!"".equals(res)) {
						try {
							JSONObject jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							resultString = jo.getString("tip");
						} catch (JSONException e) {
							 System.out.println(""+e.getMessage());
						}
						// phoneHandler has no case for the success value, so a code that is sent
						// produces no message; only the failure cases are shown.
						if ("100".equals(code)) {
							message.what = GET_AUTHCODE_SUCCESS;
						}
						else if ("101".equals(code)) {
							message.what = -3;
						}
						else {
							message.what = GET_AUTHCODE_FAILED;
						}
					} else {
						message.what = GET_AUTHCODE_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println(""+e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					 System.out.println(""+e.getMessage());
					message.what = GET_AUTHCODE_FAILED;
				}
				// Every path sets message.what before this send, so exactly one result goes to
				// phoneHandler for each call.
				phoneHandler.sendMessage(message);

			}
		}).start();
	}
}
