/*
 * Lets the user change the stored mobile number. The edit box is prefilled from
 * Config.EMPLOYEEPHONE. The save button accepts only a trimmed value that passes
 * ValidateUtils.IsValidMobileNoNew and is exactly 11 characters long. An accepted value is posted
 * as {"phone":...} to Config.IBU_EDITPHONE on a worker thread behind a progress dialog. The worker
 * stores the reply's code and tip, updates Config.EMPLOYEEPHONE on success, and sends a Message to
 * myHandler. On the activity's thread, the handler closes the dialog, then toasts the tip or an
 * error, or broadcasts "DownLoadsMy" and finishes. pbDialog and mTips are shared between the click
 * path, the worker and the handler.
 */
package com.belvolin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvilia.xmpp.ChatRoom;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.common.util.ValidateUtils;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.uitableview.UITableView;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class IBUModifyPhoneActivity extends BaseActivity {
	/**
	 * Right-hand title-bar image. It is made INVISIBLE in InitData, so it keeps its space but is
	 * not drawn.
	 */
	private ImageView mImageView;
	
	/** 返回按钮 */
	private ImageView mBackButton;
	
	/** 保存按钮 */
	private Button mBackSave;
	
	/** 标题控件 */
	private TextView mModifyTitleTextView;
	
	/** 编辑框控件 */
	private EditText mModifyHintTextEdit;
	
	/** 分类标识UITableView控件 */
	private UITableView mModifyUITableView;
	
	////////////////////////////////////////////////////////////////////////////////

	private String mType;

	private String mValue;

    private GarratiaProgressDialog pbDialog;
	
	private ChatRoom mCurrentChatRoom;
	private String chatRoomId;
	/**
	 * Holds the "tip" text of the latest reply. The worker thread writes it; the handler shows it
	 * on failure or case -1 and then empties it.
	 */
	private String mTips;	
	////////////////////////////////////////////////////////////////////////////////

    /** 获取群短信列表数据 成功 */
    private static final int GET_SHORTMESSAGE_LIST_SUCCESS = 800101;
    
    /** 获取列表数据 失败 */
    private static final int GET_SHORTMESSAGE_LIST_FAILED = 800102;
    
	/** 网络连接失败 */
	private static final int NETWORK_CONNECTION_FAILS = 800103;

	/** HTTP连接超时 */
	private static final int HTTP_TIMEOUT = 800104;

	/** 添加小型会议成功 */
	private static final int ADD_SMALLMEETING_SUCCESS = 800105;
	
	/** 添加小型会议失败 */
	private static final int ADD_SMALLMEETING_FAILED = 800106;

	/** 获取用户信息成功 */
	private static final int GET_EMPLOYEENAME_SUCCESS = 800107;

	/** 修改手机成功 */
	private static final int GET_EDIT_SUCCESS = 800108;
	
	/**
	 * Passed as the last argument of NetUtil.NewHttpPost in editGroupName.
	 */
	private static final int GET_SHORTMESSAGE_LIST = 8001;
	/**
	 * Trimmed number from the last save tap.
	 */
	private String mPhone;

	////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A null Config.USERNAME leaves the activity without layout or listeners, so nothing here
		// can run.
		if (Config.USERNAME != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Uses ibu_modify_phone, unlike the other edit screens. requestWindowFeature above
			// must come before this call.
			setContentView(R.layout.ibu_modify_phone);
			
			InitData();
		}
	}
	
	/**
	 * 数据初始化
	 */
	private void InitData() {
		
		// Sets up the title bar and prefills the box, then wires the back and save buttons. It
		// relies on the ids below existing in ibu_modify_phone.
		mImageView = (ImageView) findViewById(R.id.rightImage);
		mImageView.setBackgroundResource(R.xml.chat_group_selector);
		mImageView.setVisibility(View.INVISIBLE);
		
		////////////////////////////////////////////////////////////////////////////////////////////
		
		mModifyTitleTextView = (TextView) findViewById(R.id.toptext);
		mModifyTitleTextView.setText("修改手机");

		////////////////////////////////////////////////////////////////////////////////////////////
		mModifyHintTextEdit = (EditText) findViewById(R.id.et_content);
		// A null stored number shows as an empty box.
		mModifyHintTextEdit.setText(Config.EMPLOYEEPHONE);
		
		/////////////////////////////////////////////////////////////////////////////////////////////

		mBackButton = (ImageView) findViewById(R.id.leftImage);

		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        // Returns RESULT_CANCELED without any request.
		        setResult(RESULT_CANCELED);
		        finish();
			}
		});
		
		mBackSave = (Button) findViewById(R.id.btn_save);

		mBackSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed text is kept in mPhone and passed on; the worker thread copies the
				// number it sent into Config.EMPLOYEEPHONE on success.
				mPhone = mModifyHintTextEdit.getText().toString().trim();
				
				// The number is checked after trimming, so surrounding spaces never reach the
				// validator or the server.
				boolean isMobile = ValidateUtils.IsValidMobileNoNew(mPhone);
				
				// Both tests must pass. A 10- or 12-character value is rejected here even if the
				// validator accepts it; an 11-character value is sent.
				if(isMobile && mPhone.length() == 11){
					editGroupName(mPhone);
				}else{
		            // On rejection, no dialog is shown and no thread starts.
		            Toast.makeText(IBUModifyPhoneActivity.this, "手机格式不正确", Toast.LENGTH_SHORT).show();
				}

			}
		});
		
	}
	
	/**
	 * Concatenates the value into the body. For example, an 11-digit number n becomes
	 * {"phone":"n"}.
	 */
	private String getGroupEditData(String roomID) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"phone\":\"" + roomID + "\"");
		sb.append("}");

		return sb.toString();
	}
	 
	 
	/**
	 * 修改手机Http请求
	 * 
	 * @param roomID 新手机号
	 */
	private void editGroupName(String roomID) {

        // The dialog is created before the thread starts, so closeProgressDialog always has
        // something to close when the reply arrives.
        showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(
                R.string.waiting_tip).toString());

        // Keeps the blocking HTTP call off the UI thread; results return only via myHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String res = "";
            	 
                String code = "";
                // Each path below sets what before sending, so the handler never sees 0.
                Message message = new Message();
                
                try {
                	// SocketTimeoutException and ConnectException from this call get their own
                	// codes; any other exception counts as a plain failure.
                	res = NetUtil.NewHttpPost(Config.IBU_EDITPHONE, getGroupEditData(roomID), Config.USERNAME, GET_SHORTMESSAGE_LIST);
                	
                    // An empty reply goes straight to failure.
                    if (!"".equals(res)) {
                        try {
                        	JSONObject jo = JsonUtils.getObject(res);
                            // code is read first, so a reply without "tip" still routes by code.
                            // If the reply cannot be parsed at all, code stays "" and counts as
                            // failure.
                            code = jo.getString("code");
                            mTips = jo.getString("tip");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
       						message.what = GET_EDIT_SUCCESS;
       						// Updated before sendMessage, so the new number is already in Config
       						// when the handler broadcasts.
       						Config.EMPLOYEEPHONE = roomID;
						}else if ("101".equals(code)) {
							// Code "101" maps to case -3, which only closes the dialog.
							message.what = -3;
						}else {
							// Any other code, including an unread "", shows mTips through the
							// failure branch.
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
            	 
                // Queues the outcome for the handler; the worker thread ends here.
                myHandler.sendMessage(message);
            }
        }).start();
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    public Handler myHandler = new Handler() {
        // Runs on the looper of the thread that built the activity, where the dialog, toasts and
        // finish() are allowed. The worker in this class sends GET_EDIT_SUCCESS, -3,
        // GET_SHORTMESSAGE_LIST_FAILED, HTTP_TIMEOUT or NETWORK_CONNECTION_FAILS.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                    case GET_SHORTMESSAGE_LIST_SUCCESS:
                    break;
                    case GET_SHORTMESSAGE_LIST_FAILED:
                        closeProgressDialog();                        

                        // Shows the server's tip, then clears it so a later reply with no tip does
                        // not repeat it.
                        Toast.makeText(getApplicationContext(), mTips, Toast.LENGTH_SHORT).show();
                        mTips = "";
                    break;
					case GET_EDIT_SUCCESS:
						closeProgressDialog();
						
           	            // Sends the implicit "DownLoadsMy" broadcast, then closes the screen.
           	            Intent intent = new Intent("DownLoadsMy");
           	            IBUModifyPhoneActivity.this.sendBroadcast(intent);
           	            finish();
                    break;
                    case -1:
                        closeProgressDialog();
                        // Case -1 shows and clears mTips the same way as the failure branch.
                        Toast.makeText(getApplicationContext(), mTips, Toast.LENGTH_SHORT)
                                .show();
                        mTips = "";
                    break;
                    case -2:
                        closeProgressDialog();
                    break;
	                case -3:
	                    closeProgressDialog();
	                break;
                    case NETWORK_CONNECTION_FAILS:
                        closeProgressDialog();
                        Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
                    break;
                    // A timeout only closes the dialog, with no toast.
                    case HTTP_TIMEOUT:
                        closeProgressDialog();
                    break;
                    case 505:
                        closeProgressDialog();
                        Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
                    break;
                default:
                break;
            }
        }
    };

    protected void closeProgressDialog() {
        // Dismisses only while showing, then nulls the reference. If the user already cancelled
        // the dialog, nothing happens.
        if (pbDialog != null && pbDialog.isShowing()) {
            pbDialog.dismiss();
            pbDialog = null;
        }
    }

    protected void showProgressDialog(String title, String message) {
        // Builds a new dialog on each call. Outside touches do not close it, but back does, and
        // that leaves the worker running.
        pbDialog = new GarratiaProgressDialog(this);
        pbDialog.setTitle(title);
        pbDialog.setMessage(message);
        pbDialog.setCanceledOnTouchOutside(false);
        pbDialog.show();
        pbDialog.setCancelable(true);
    }
    
	/**
	 * Multiplies pxValue by the display density and rounds by adding 0.5 before truncating. With
	 * density 3.0, 2.4 gives 7.2 + 0.5 and returns 7.
	 */
	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue * scale + 0.5f);
	}

}
