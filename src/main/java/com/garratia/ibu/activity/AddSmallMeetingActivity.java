/*
 * Lets the user pick meeting participants, enter a title and description, and post them to a
 * server as a new meeting. The chooser screen returns the selection through onActivityResult into
 * three parallel lists, which getData turns into JSON together with the two text fields. On submit
 * the input is checked, then sendSmallMeeting posts on a worker thread and maps the server's code
 * to one message value. myHandler turns that value into a toast, a result for the caller or a jump
 * to login, and closes the progress dialog. The screen is only built when Config.USERNAME is
 * non-null.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建会议
 */
public class AddSmallMeetingActivity extends BaseActivity{
	
	// 会议主题title,会议内容content,创建提交按钮sendMeeting,返回goHome
	private ImageView goHome,sendMeeting=null;
	private EditText title;
	private EditText content=null;
	private MyEditText receivers=null;
	private TextView titleText=null;
	private GarratiaProgressDialog pbDialog =null;
	/**
	 * Request body, written on the UI thread by sendSmallMeeting before the worker thread that
	 * reads it is started.
	 */
	private String map="";
	// 参会人
	private ArrayList<String> participantIds=new ArrayList<String>();//参会人id
	/**
	 * The three lists are parallel: index i of ids, names and phones describes the same
	 * participant, and getData reads names and phones at every index of ids.
	 */
	private ArrayList<String> participantNames=new ArrayList<String>();//参会人姓名
	private ArrayList<String> participantPhones=new ArrayList<String>();//参会人phone
	/**
	 * 请求码
	 */
	private static final int REQUESTCODE = 100; // 请求码
	/**
	 * 创建会议
	 */
	public static final int UPDATE_SMALLMEETING=1002;
	/**
	 * Values for Message.what sent from the worker thread to myHandler; server codes without a
	 * constant here are sent as -1 to -4.
	 */
	public static final int UPDATE_SMALLMEETING_SUCCESS=100201;
	public static final int UPDATE_SMALLMEETING_FAILED=100202;
	public static final int NETWORK_CONNECTION_FAILS=100103;//链接失败
	public static final int HTTP_TIMEOUT=100104;//网络连接超时
	/**
	 * 初始化加载
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With a null username no layout is set and initView/initData never run, so every view
		// field stays null.
		if (Config.USERNAME != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.smallmeetingnew);
			initView();
			initData();
		}
	}
	
	/**
	 * 加载控件
	 */
	public void initView() {
		goHome = (ImageView) findViewById(R.id.leftImage);// 返回
		sendMeeting = (ImageView) findViewById(R.id.rightImage);//提交
		titleText=((TextView)findViewById(R.id.toptext));
		titleText.setText(R.string.addsmallmeeting_activity_addsmallmeet);
		
		// receivers is filled only from the chooser's result; initData sets TYPE_NULL on it, so it
		// cannot be typed into.
		receivers=(MyEditText) findViewById(R.id.receivers);
		title = (EditText) findViewById(R.id.title); // 主题
		content = (EditText) findViewById(R.id.content); // 内容
		
	}
	
	/**
	 * 初始化数据
	 */
	public void initData() {
		/**
		 * 返回
		 */
		goHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GoBackDialog goBackDialog = new GoBackDialog(AddSmallMeetingActivity.this, AddSmallMeetingActivity.this);
				goBackDialog.showDialog();

			}
		});
		
		/**
		 * 提交
		 */
		sendMeeting.setBackgroundResource(R.xml.send_selector);
		sendMeeting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submitting needs non-blank receivers, title and content and at least one
				// participant id; this toast covers the case where the text checks pass but the id
				// list is null or empty.
				if (inputFormatCheck()) {
					if(participantIds==null||participantIds.size()==0){
						Toast.makeText(AddSmallMeetingActivity.this, R.string.contactchoose_activity_contactchoosetexttwo, Toast.LENGTH_SHORT).show();
					}else{
						sendSmallMeeting();
					}
				}
			}
		});
		
		/**
		 * 安排参会人
		 */
		receivers.setInputType(InputType.TYPE_NULL);
		receivers.setOnTouchListener(new View.OnTouchListener() {
			// view 点击事件
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP opens the chooser, so one tap starts one activity and not one per
				// touch event; returning false leaves the event to the view's own handling.
				if(event.getAction()==MotionEvent.ACTION_UP){
				Intent intent = new Intent();
						intent.setClass(AddSmallMeetingActivity.this, MeetingAttendeeChooseActivity.class);
						Bundle bundle=new Bundle();
						// The current selection is passed along so the chooser can start from it;
						// "flag" tells the chooser which screen called it.
						bundle.putString("flag", "smallmeeting");
						bundle.putStringArrayList("participantIds", participantIds);
						bundle.putStringArrayList("participantNames", participantNames);
						bundle.putStringArrayList("participantPhones", participantPhones);
						intent.putExtras(bundle);
						// 设置请求码
						startActivityForResult(intent, REQUESTCODE);
				}
				return false;
			}
		
		});
		
		
	}
	
	/**
	 * 根据请求码进行跳转操作
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for this screen's request code replaces the selection; a cancelled
		// chooser leaves the lists and text as they were.
		if(resultCode==RESULT_OK && requestCode==REQUESTCODE){
			
			Bundle bundle=data.getExtras();
			if(bundle!=null){
				// Clearing empties the old list objects before the fields are pointed at the lists
				// from the bundle; getStringArrayList returns null for a missing key, and getData
				// and the submit check both allow null ids.
				participantIds.clear();//参会人id
				participantNames.clear();//参会人姓名
				participantPhones.clear();//参会人phone
				participantIds=bundle.getStringArrayList("participantIds");
				participantNames=bundle.getStringArrayList("participantNames");
				participantPhones=bundle.getStringArrayList("participantPhones");
				String receivertemp="";
				// Example: names ["Li","Wang"] give "Li;Wang;", with a separator after every name.
				if(participantNames!=null&&participantNames.size()>0){
					for(int i=0;i<participantNames.size();i++){
						receivertemp=receivertemp+participantNames.get(i)+";";
					}
				}
				
				// Cleared first so an empty selection leaves the field blank, which then fails
				// inputFormatCheck.
				receivers.setText("");
				if(receivertemp!=null&&!"".equals(receivertemp)){
					receivers.setText(receivertemp);
				}
				
			}
			
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		// The back key finishes at once, without the GoBackDialog the top-left button shows, and
		// returns true so the key is consumed.
		case KeyEvent.KEYCODE_BACK:
			this.finish();

			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	/**
	 * 创建会议
	 */
	public void sendSmallMeeting(){
		// The request body is built here on the UI thread, before the worker starts, so the thread
		// only reads map. Example: "username=" + Config.USERNAME + "&data=" + the JSON from
		// getData(), URL-encoded.
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		// Reset so a new submission does not append to the previous body.
		map="";
		map = map + "username=" + Config.USERNAME;
		map = map +"&data="+NetUtil.encode(getData());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String para = "";
				String code = "";
				
				Message message = new Message();
				try {
					para = NetUtil.HttpPost(Config.SMALLMEETING_ADD_URL, map, UPDATE_SMALLMEETING);
					// An empty response counts as a failed add.
					if (!"".equals(para)) {
						JSONObject object = null;
						// A parse error or a missing "code" leaves code empty, which falls through
						// to UPDATE_SMALLMEETING_FAILED.
						try {
							object = JsonUtils.getObject(para);
							code = object.getString("code");
						} catch (JSONException e) {
							System.out.println(""+e.getMessage());
						}

						// Server codes: 100 added, 101 parameter error, 102 character error, 106
						// no data, 202 session expired; any other code is a failure.
						if ("100".equals(code)) {// 新增成功
							message.what = UPDATE_SMALLMEETING_SUCCESS;
						} else if ("101".equals(code)) {// 参数错误
							message.what = -3;
						} else if ("102".equals(code)) {// 字符错误
							message.what = -4;
						} else if ("106".equals(code)) {// 无数据
							message.what = -2;
						} else if ("202".equals(code)) {// 会话失效
							message.what = -1;
						} else {
							message.what = UPDATE_SMALLMEETING_FAILED;
						}
					} else {
						message.what=UPDATE_SMALLMEETING_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println(""+e.getMessage());
					// Timeouts and refused connections get their own values so the handler can
					// show a network message instead of the generic failure.
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch(Exception e){
					System.out.println(""+e.getMessage());
					message.what=UPDATE_SMALLMEETING_FAILED;
				}
				
				// Every path sets exactly one what value before this send, and myHandler closes
				// the progress dialog for each value this thread can produce.
				myHandler.sendMessage(message);
			}
		}).start();
		
		
	}
	
	/**
	 * 组织请求数据
	 * @return
	 */
	private String getData(){
		// JSON is built by hand, with each value passed through MyTools.stringtoJson before it is
		// quoted. Example: one participant id "7", name "A", phone "1", title "T", content "D"
		// gives {"receiver":[{"id":"7","name":"A","phone":"1"}],"title":"T","describe":"D"}.
		// Commas go between participant objects only, and the text fields are sent untrimmed.
		StringBuffer sb=new StringBuffer();
		sb.append("{");
		sb.append("\"receiver\":[");
		if(participantIds!=null&&participantIds.size()>0){
			for(int i=0;i<participantIds.size();i++){
				sb.append("{");
				sb.append("\"id\":\""+MyTools.stringtoJson(participantIds.get(i))+"\",");
				sb.append("\"name\":\""+MyTools.stringtoJson(participantNames.get(i))+"\",");
				sb.append("\"phone\":\""+MyTools.stringtoJson(participantPhones.get(i))+"\"");
				sb.append("}");
				if(i!=participantIds.size()-1){
					sb.append(",");
				}
				
			}
		}
		sb.append("],");
		sb.append("\"title\":\""+MyTools.stringtoJson(title.getText().toString())+"\",");
		sb.append("\"describe\":\""+MyTools.stringtoJson(content.getText().toString())+"\"");
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 *输入格式检查 
	 */
	public boolean inputFormatCheck() {
		// Trimmed copies are used only for the checks, so whitespace-only input counts as empty;
		// checks stop at the first failure, in the order receivers, title, content.
		String receiversStr = receivers.getText().toString().trim();
		String titleStr = title.getText().toString().trim();
		String contentStr = content.getText().toString().trim();
		
		if ("".equals(receiversStr)) {
			Toast.makeText(AddSmallMeetingActivity.this, "请选择会议参与人", Toast.LENGTH_SHORT).show();
			return false;
		} else if ("".equals(titleStr)) {
			Toast.makeText(AddSmallMeetingActivity.this, "请输入会议主题", Toast.LENGTH_SHORT).show();
			return false;
		} else if ("".equals(contentStr)) {
			Toast.makeText(AddSmallMeetingActivity.this, "请输入讨论内容", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;

	}
	
	/**
	 * Created during construction on the UI thread, so handleMessage runs there and is where the
	 * worker's result reaches the views.
	 */
	public Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			switch (msg.what) {
				case UPDATE_SMALLMEETING_SUCCESS:
					closeProgressDialog();
					Toast.makeText(AddSmallMeetingActivity.this, R.string.add_success, Toast.LENGTH_SHORT).show();
					// RESULT_OK with flag "success" tells the calling screen that a meeting was
					// added before this one finishes.
					intent.putExtra("flag", "success");
					AddSmallMeetingActivity.this.setResult(AddSmallMeetingActivity.RESULT_OK, intent);
					AddSmallMeetingActivity.this.finish();
					break;
				case -3:// 参数错误
					closeProgressDialog();
					// A parameter error with no username is treated as logged out and sends the
					// user to login; otherwise only a toast is shown.
					if (Config.USERNAME == null || Config.USERNAME.equals("")) {
						closeProgressDialog();
						intent = new Intent();
						intent.setClass(getApplicationContext(), LoginActivity.class);
						startActivity(intent);
						AddSmallMeetingActivity.this.finish();
					} else {
						Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
					}
					break;
				case -4:// 字符错误
					closeProgressDialog();
					Toast.makeText(AddSmallMeetingActivity.this, R.string.get_list_character_error, Toast.LENGTH_SHORT).show();
					break;
				case -2:// 无数据
					closeProgressDialog();
					Toast.makeText(AddSmallMeetingActivity.this, R.string.get_list_no_data, Toast.LENGTH_SHORT).show();
					break;
				case UPDATE_SMALLMEETING_FAILED:
					closeProgressDialog();
					Toast.makeText(AddSmallMeetingActivity.this, R.string.add_failure, Toast.LENGTH_SHORT).show();
					break;
				case NETWORK_CONNECTION_FAILS:
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
					break;
				case HTTP_TIMEOUT:
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
					break;
				case -1:// 会话失效
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
					intent.setClass(AddSmallMeetingActivity.this, LoginActivity.class);
					startActivity(intent);
					AddSmallMeetingActivity.this.finish();
					break;
				case 505:// 登录受限
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
					intent = new Intent();
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
					AddSmallMeetingActivity.this.finish();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * A new dialog is made on every call and replaces the field's reference; it can be cancelled
	 * with back but not by touching outside it.
	 */
	protected void showProgressDialog(String title,String message){
		pbDialog=new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}
	
	protected void closeProgressDialog(){
		if(pbDialog!=null&&pbDialog.isShowing()){
			pbDialog.dismiss();
			// Set to null so later calls, such as the second close in the parameter-error branch,
			// do nothing.
			pbDialog=null;
		}
	}

}
