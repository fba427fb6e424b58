/*
 * Composes and sends a customer-care text message through the server. The contact field and the
 * template button each open a picker activity, and onActivityResult copies the picked contacts
 * into three parallel lists or the picked text into the content box. After validateInputData
 * passes, sendShortMessage shows a progress dialog, builds the JSON body with getData and posts it
 * on a worker thread. The worker turns the server's "code" into a Message.what value, and
 * myHandler acts on it on the UI thread. If Config.USERNAME is null, onCreate sets no layout and
 * attaches no listeners.
 */
package com.garratia.ibu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.view.GoBackDialog;
import com.garratia.ibu.view.MyEditText;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 发送客户关怀短信
 */
public class ShortMessageSendActivity extends BaseActivity{
    /**
     * Passed as the last argument to NetUtil.HttpPost; the three constants after it, plus -3, -2,
     * -1 and 505, are the Message.what values that myHandler handles.
     */
    public final static int GET_SHORTMESSAGE_LIST = 1001;
	
	public final static int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
    
    public final static int GET_SHORTMESSAGE_LIST_FAILED = 100102;
    
    public final static int NETWORK_CONNECTION_FAILS = 100103;// 网络连接失败
    
    public final static int HTTP_TIMEOUT = 100104;// http请求超时
	
	/**
	 * Request codes that let onActivityResult tell the contact picker (REQUESTCODE1) from the
	 * template picker (REQUESTCODE2).
	 */
	private static final int REQUESTCODE1 = 0x65;

	private static final int REQUESTCODE2 = 0x66;
	
	private ImageView goHome;
	
	private ImageView sendMessage = null;
	
	private MyEditText contact = null;
	
	private EditText content = null;
	
	private ImageView chooseModel = null;
	
	private TextView topTextView = null;
	
	private GarratiaProgressDialog pbDialog;
	
	/**
	 * Form body built on the UI thread by sendShortMessage and read by the worker thread it
	 * starts.
	 */
	private String map = null;
	
	/**
	 * Parallel lists where index i describes one contact; getData loops over contactIds.size() and
	 * indexes the other two, so they must be at least as long.
	 */
	private ArrayList<String> contactIds = new ArrayList<String>();
	
	private ArrayList<String> contactNums = new ArrayList<String>();

	private ArrayList<String> contactNames = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		if (Config.USERNAME != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.shortmessagesend);
			initView();
			initData();
		}
	}

	public void initView() {
		goHome = (ImageView) findViewById(R.id.leftImage);
		sendMessage = (ImageView) findViewById(R.id.rightImage);
		chooseModel = (ImageView) findViewById(R.id.chooseSMMODEL);
		contact = (MyEditText) findViewById(R.id.contact);
		content = (EditText) findViewById(R.id.contentEditText);
		topTextView = (TextView) findViewById(R.id.toptext);
	}

	public void initData() {
		topTextView.setText(R.string.addcustomercare);
		
		goHome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GoBackDialog goBackDialog = new GoBackDialog(
						ShortMessageSendActivity.this,
						ShortMessageSendActivity.this);
				goBackDialog.showDialog();
			}
		});

		sendMessage.setBackgroundResource(R.xml.send_selector);
		sendMessage.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (validateInputData()) {
					sendShortMessage();
				}
			}
		});

		chooseModel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ShortMessageSendActivity.this, ShortMessageListActivity.class);
				startActivityForResult(intent, REQUESTCODE2);
			}
		});
		
		// With TYPE_NULL no keyboard opens, so the field is filled only from the contact picker's
		// result.
		contact.setInputType(InputType.TYPE_NULL);

		contact.setOnTouchListener(new OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP opens the picker, so one tap starts it once; the current lists go
				// along in the bundle. Returning false lets the view handle the touch as well.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent();
					intent.setClass(ShortMessageSendActivity.this, ContactChooseActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("flag", "SendSMS");//标志着从哪里过来 调用ContactChooseActivity
					mBundle.putStringArrayList("contactIds", contactIds);
					mBundle.putStringArrayList("phonenums", contactNums);
					mBundle.putStringArrayList("contactNames", contactNames);
					intent.putExtras(mBundle);
					startActivityForResult(intent, REQUESTCODE1);
				}
				return false;
			}
		});

	}
    
	/**
	 * 
	 * 发送客户关怀短信数据包 
	 */
	public void sendShortMessage() {

		showProgressDialog(getResources().getText(R.string.string_tip).toString(),
				getResources().getText(R.string.waiting_tip).toString());
		// Reset on each send so a second attempt does not append to the previous body.
		map = "";
		map += "username="+Config.USERNAME;
		map += "&data=" + NetUtil.encode(getData());
		new Thread(new Runnable() {
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String loginRes = NetUtil.HttpPost(
							Config.GET_CUSTOMERCARE_SEND_URL,
							map, GET_SHORTMESSAGE_LIST);

					// An empty response counts as failure without parsing.
					if (!"".equals(loginRes)) {
						try {
							// If parsing throws, code stays "" and falls through to
							// GET_SHORTMESSAGE_LIST_FAILED.
							code = JsonUtils.getObject(loginRes).getString(
									"code");
						} catch (JSONException e) {
							System.out.println(e.getMessage() + "");
						}
						// Server codes map as 100 to success, 101 to -3, 106 to -2, 202 to -1, 505
						// to 505, anything else to failure.
						if ("100".equals(code)) {
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else {
							message.what = GET_SHORTMESSAGE_LIST_FAILED;
						}

					} else {
						message.what = GET_SHORTMESSAGE_LIST_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println(e.getMessage() + "");
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println(e.getMessage() + "");
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}
				// The worker thread may not touch views or dialogs, so the result goes to
				// myHandler, which handles it on the thread that created the activity.
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Builds the JSON by hand. For example, one contact with id 7 and content "hi" yields
	 * {"receiver":[{"id":"7","name":"…","phone":"…"}],"content":"hi"}. Commas go only between
	 * receivers, so an empty list gives "receiver":[]. Only the names and the content pass through
	 * MyTools.stringtoJson; ids and phones are inserted as they are.
	 */
	public String getData() {
		StringBuffer buf = new StringBuffer();

		buf.append("{");
		buf.append("\"receiver\":[");
		for (int i = 0; i < contactIds.size(); i++) {
			buf.append("{");
			buf.append("\"id\":"+"\""+contactIds.get(i)+"\",");
			buf.append("\"name\":"+"\""+MyTools.stringtoJson(contactNames.get(i))+"\",");
			buf.append("\"phone\":"+"\""+contactNums.get(i)+"\"");
			buf.append("}");
			if (i!=contactIds.size()-1) {
				buf.append(",");
			}
		}
		
		buf.append("],");
		buf.append("\"content\":"+"\""+MyTools.stringtoJson(content.getText().toString().trim())+"\"");
		buf.append("}");
		return buf.toString();
	}

	/**
	 * Created during field initialisation, so it is bound to the UI thread's looper. Every handled
	 * case closes the progress dialog first.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_SHORTMESSAGE_LIST_SUCCESS:
				closeProgressDialog();
				Toast.makeText(ShortMessageSendActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(ShortMessageSendActivity.this, CustomerCareHistoryListActivity.class);
				// Returns RESULT_OK to the caller and closes this screen after a successful send.
				setResult(RESULT_OK, intent);
				finish();
				break;

			case GET_SHORTMESSAGE_LIST_FAILED:
			// Server code 106 shows the same generic failure toast.
			case -2:
				closeProgressDialog();
				Toast.makeText(ShortMessageSendActivity.this, R.string.failure, Toast.LENGTH_SHORT).show();
				break;

			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(
						getApplicationContext(),
						R.string.http_timeout,
						Toast.LENGTH_SHORT).show();
				break;
			// Server code 101: if a user name is set, shows a parameter-error toast and stays
			// here; otherwise opens the login screen and finishes.
			case -3:
				closeProgressDialog();
				if (Config.USERNAME != null
						&& !Config.USERNAME.trim().equals("")) {

					Toast.makeText(getApplication(),
							R.string.get_list_pramater_error,
							Toast.LENGTH_SHORT).show();
				} else {
					closeProgressDialog();
					Intent intent3=new Intent();
					intent3.setClass(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent3);
					finish();
				}
				break;
				
	        // Server code 202: shows the session notice and sends the user to log in again.
	        case -1://重新登录提示
	        	closeProgressDialog();
	        	Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT)
					.show();
	        	Intent intent2 = new Intent();
	        	intent2.setClass(ShortMessageSendActivity.this, LoginActivity.class);
	        	startActivity(intent2);
	    		finish();
	            break;
             
	        // Server code 505: shows the access-limit notice and goes to the login screen.
	        case 505://限制访问提示
	        	closeProgressDialog();
	        	Toast.makeText(getApplicationContext(), R.string.login_limitation,
	                Toast.LENGTH_SHORT)
					.show();
	        	Intent intent5 = new Intent();
	        	intent5.setClass(getApplicationContext(), LoginActivity.class);
	    		startActivity(intent5);
	    		finish();
	            break;
	        // Any unlisted value is ignored and leaves the dialog as it is.
	        default:
	        	break;
			}
		}
	};

	
	
	// 2.显示进度对话框
	protected void showProgressDialog(String title, String message) {
		// Each call makes a new dialog and overwrites the reference, so closeProgressDialog closes
		// only the latest one.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		// Touches outside cannot dismiss it, but setCancelable(true) lets the back key cancel it;
		// the worker thread keeps running, and the handler's later close call is then a no-op.
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	// 3.对话框取消与关闭
	protected void closeProgressDialog() {
		// The null and isShowing checks let several handler branches call this safely; clearing
		// the reference makes later calls no-ops.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyProcessed = true;
		// Back finishes at once, without the GoBackDialog that the home button shows.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			isKeyProcessed = super.onKeyDown(keyCode, event);
		}
		return isKeyProcessed;
	}
	
	/**
	 * Sends through the device's SmsManager rather than the server. A null list shows nothing.
	 */
	public void sendShortMessage(List<String> address, String content) {
		if (address != null) {
			boolean flag = true;
			for (int i = 0; i < address.size(); i++) {
				try {
					SmsManager manager = SmsManager.getDefault();
					// Each part from divideMessage is sent separately to the same address.
					ArrayList<String> texts = manager.divideMessage(content); // 因为一条短信有字数限制，因此要将长短信拆分
					for (String text : texts) {
						manager.sendTextMessage(address.get(i), null, text,
								null, null);
					}
				} catch (Exception e) {
					// A failure for one address still lets the loop try the rest; one toast then
					// reports whether all of them succeeded.
					flag = false;
				}
			}
			if (flag) {
				Toast.makeText(this, "短信已发送", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "短信发送失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers change nothing. With RESULT_OK, data is read as non-null.
		if(resultCode==RESULT_OK){
			Bundle bundle = data.getExtras();
		    if (requestCode==REQUESTCODE1) {
		    	if (bundle!=null) {
		    		contactIds.clear();
		    		contactNames.clear();
		    		contactNums.clear();
		    		// The lists are replaced by the picker's lists, which may be null if a key is
		    		// missing.
		    		contactIds = bundle.getStringArrayList("contactIds");
		    		contactNums = bundle.getStringArrayList("phonenums");
		    		contactNames = bundle.getStringArrayList("contactNames");
		    		
		    		
		    		contact.setText("");
		    		// Shows the names, each followed by ";". For example, names A and B give
		    		// "A;B;". An empty selection leaves the field blank, so validation then fails.
		    		if (contactNames!=null) {
		    			String contacts = "";
		        		for (int i = 0; i < contactNames.size(); i++) {
							contacts+=contactNames.get(i)+";";
						}
		        		contact.setText(contacts);
		    		}
				}
			}else if (requestCode==REQUESTCODE2) {
				if (bundle!=null) {
		    		
					String contentStr = bundle.getString("content");
		    		// Replaces the content only when the template picker returned text.
		    		if (contentStr!=null) {
		    			content.setText("");
		    			content.setText(contentStr);
		    		}
		    		
				}
			}
		}
	}
	
	/**
	 * 验证输入项
	 * 
	 * @return true 验证通过
	 * @return false 验证不通过
	 */
	private boolean validateInputData() {
		boolean isFinish = false;
		// Checks the displayed contact text, not the lists. Contacts are checked first, so only
		// the first missing item is reported.
		String contactStr = contact.getText().toString().trim();
		String contentStr = content.getText().toString().trim();
		if ("".equals(contactStr)) {
			Toast.makeText(ShortMessageSendActivity.this, "请选择客户联系人", Toast.LENGTH_SHORT).show();
		} else if ("".equals(contentStr)) {
			Toast.makeText(ShortMessageSendActivity.this, "请输入关怀内容", Toast.LENGTH_SHORT).show();
		} else {
			isFinish = true;
		}
		return isFinish;
	}
}
