/*
 * First registration step: it checks the phone number and terms box, asks the server whether the
 * number is registered, and if not requests a verification code, then opens the next step.
 * Blocking calls run on worker threads that store replies in fields and post a message. The
 * main-thread handler reads those fields, so a reply is always stored before its message is sent.
 */
package com.brinevo.ibu.login_Register;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.activity.ServiceProvisionActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.common.util.ValidateUtils;
import com.brinevo.ibu.model.RegistModel;
import com.brinevo.ibu.model.Regist_V3_5_Response_Model;
import com.brinevo.ibu.utils.ActivityStartUtils;
import com.brinevo.ibu.utils.ToastUtils;
import com.brinevo.ibu.view.TitleBarView;

public class Register_V3_1_Activity extends BaseActivity implements View.OnClickListener{

	// 手机号码
	private EditText et_phoneNumber;
	private Button bt_obtain;
	private TextView mTextViewLineEnterPrise;
	private CheckBox cb;

	/**
	 * Raw reply of the registration check, written by the worker before it sends 0x12c.
	 */
	private String vails;
	private RegistModel rm;
	private Gson gson;
	/**
	 * Raw reply of the code request, read when 0xc8 arrives.
	 */
	private String  vailcoderes;
	private String phoneNumber;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_v3_1);
		TitleBarView tvTitle = (TitleBarView)findViewById(R.id.tbv_title);
		tvTitle.setTitle("注册");
		gson=new Gson();
		
		mTextViewLineEnterPrise=(TextView) findViewById(R.id.tv_ibu_register_line_enterprise);
		cb=(CheckBox) findViewById(R.id.cb_ibu_register_enterprise);
		et_phoneNumber=(EditText) findViewById(R.id.et_phoneNumber);
		bt_obtain=(Button) findViewById(R.id.bt_Obtain);
		bt_obtain.setOnClickListener(this);
		mTextViewLineEnterPrise.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.bt_Obtain:
			phoneNumber = et_phoneNumber.getText().toString().trim();//获取电话号码
			// The format check comes first, then the terms box; only when both pass is the network
			// touched.
			if(ValidateUtils.IsInvalidMobileNo(phoneNumber)){
				ToastUtils.show(this, "请输入正确的手机号码", Toast.LENGTH_SHORT);
			}else if(!cb.isChecked()){
				ToastUtils.show(this, "您没有同意相关条款", Toast.LENGTH_SHORT);
			}else{
				// rm holds the number as account and is serialized again for both requests.
				rm=new RegistModel();
				rm.account= phoneNumber;
				gson.toJson(rm);
				
				
				new Thread() {
					
					@Override
					public void run() {
						try {
							vails = NetUtil.NewHttpPost(Config.IBU_PHONE_ISREGISTER, gson.toJson(rm), "", 10086);
							Log.i("TAGG", vails);
							Message msg = Message.obtain();
							msg.what=0x12c;
							// If the post throws, no message is sent and the screen shows nothing.
							mhandler.sendMessage(msg);
		
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
			
			break;
		case R.id.tv_ibu_register_line_enterprise:
			
			ActivityStartUtils.jump(this, ServiceProvisionActivity.class);
			
			break;

		default:
			break;
		}
		
	}
	/**
	 * Built during field initialization on the main thread, so messages run there and may show
	 * toasts and start activities.
	 */
	private Handler mhandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
		
		switch (msg.what) {
		
		case 0x12c:
			// Any reply containing "110" anywhere counts as an existing account; otherwise a code
			// is requested.
			if(vails.contains("110")){
				ToastUtils.show(Register_V3_1_Activity.this, "账户已存在", Toast.LENGTH_SHORT);	
		}else{
			// The code request starts only after the check reply arrives, so it is never sent for
			// an account found to exist.
			new Thread(){

				@Override
				public void run() {
					try {
						vailcoderes=NetUtil.NewHttpPost(Config.IBU_PHONE_VALIDCODE, gson.toJson(rm), "", 10086);
						Message msg = Message.obtain();
						msg.what = 0xc8;
						mhandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				
				}
			}.start();

		}
		break;
		case 0xc8:
		Log.i("TAG", vailcoderes);	
		// The empty check comes before parsing; a reply such as {"code":"100"} counts as success.
		if(!TextUtils.isEmpty(vailcoderes)&&"100".equals(gson.fromJson(vailcoderes, Regist_V3_5_Response_Model.class).code)){
			Log.i("TAG", vailcoderes);	
			if(!TextUtils.isEmpty(phoneNumber)){
				// The number is passed on under the key mobilenumber.
				ActivityStartUtils.jump    (Register_V3_1_Activity.this, Register_V3_2_Activity.class, "mobilenumber", phoneNumber);
			}
		}
		break;
		default:
			break;
		}
	};		
		
	};
	
	
	
	
}
