/*
 * Shows one small meeting's details and discussion, and lets the user post a comment or delete the
 * meeting. Each of the three request methods builds a form body in the shared map field, shows a
 * progress dialog and starts a worker thread. The worker posts with NetUtil.HttpPost, turns the
 * reply's "code" field into a what value and sends one message to myHandler. On the main thread,
 * myHandler closes the dialog and refreshes the screen, shows a toast, or opens another screen. A
 * posted comment triggers a new fetch of the details, and a delete opens the meeting list and
 * finishes.
 */
package com.garratia.ibu.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.adapter.SmallMeetingCommentAdapter;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.SmallMeetingComment;
import com.garratia.ibu.view.MyListView;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName: SmallMeetingDetailActivity
 * Function: (小会议详情界面)
 */
public class SmallMeetingDetailActivity extends BaseActivity {
	private ImageView goHome;
	/**
	 * Header right image: initData gives it a delete selector and makes it open the delete
	 * confirmation dialog.
	 */
	private ImageView delete = null;
	private EditText mesconEdit = null;
	private TextView describeText = null;
	private ImageView sendMessage;
	private TextView topicText;
	private TextView titleText;
	private TextView createrText;
	private TextView receiverText;
	private TextView datelineText;
	/**
	 * Filled on the worker thread by getSmallMeetingInfo and shown by reflushUI.
	 */
	private String title, creater, dateline, describe;
	/**
	 * Trimmed, converted comment text set by inputFormatCheck; sendSmallMeetingComment sends
	 * whatever is here, so the check has to run first.
	 */
	private String mescon = "";
	/**
	 * Cleared and refilled on each successful fetch; reflushUI joins the entries into one line.
	 */
	private ArrayList<String> receivers = new ArrayList<String>();
	private MyListView listView = null;
	private SmallMeetingCommentAdapter smallMeetingCommentAdapter = null;
	/**
	 * The list handed to the adapter; the handler refills this same object with clear and addAll
	 * instead of assigning a new list.
	 */
	private ArrayList<SmallMeetingComment> smallMeetingComments = null;
	/**
	 * Filled from the intent extras "id" and "flag"; Bundle.getString gives null for a missing
	 * key, and initData then skips the fetch.
	 */
	private String requestId="";
	private String flag="";
	/**
	 * Reused form body builder: each request method resets it to "" and copies the result into a
	 * final local before its thread starts.
	 */
	public String map;
    /**
     * Reference to the most recently shown progress dialog; each showProgressDialog call replaces
     * it.
     */
    private GarratiaProgressDialog pbDialog;
	/**
	 * what values the workers send to myHandler; myHandler also handles -3, -2, -1 and 505.
	 */
	public static final int GET_SAMLLMEETINGINFO_SUCCESS = 100101;
	public static final int GET_SAMLLMEETINGINFO_FAILED = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;

    public static final int UPDATE_SMALLMEETINGCOMMENT_SUCCESS = 100201;
    public static final int UPDATE_SMALLMEETINGCOMMENT_FAILED = 100202;
	// 异步线程
	public static final int UPDATE_SMALLMEETINGCOMMENT = 1002;
	/**
	 * Passed as the third argument of NetUtil.HttpPost: 1001 by the detail fetch, 1002 by the
	 * comment post, 1003 by the delete.
	 */
	public static final int GET_SAMLLMEETINGINFO = 1001;
	public static final int DELETE_SMALLMEETINGCOMMENT = 1003;
	/**
	 * Delete has its own success value, but delete failures reuse
	 * UPDATE_SMALLMEETINGCOMMENT_FAILED and show the same failure toast as a failed comment.
	 */
	public static final int DELETE_SMALLMEETINGCOMMENT_SUCCESS = 100301;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Without a username the layout is never set and all view fields stay null, so the screen
        // stays blank and no request starts.
        if(Config.USERNAME!=null){
            // Android requires requestWindowFeature before setContentView, so this order must
            // stay.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.smallmeetinginfo);
            // initView must run first, because initData uses every view it binds.
            initView();
            initData();
        }

	}

	/**
	 * Binds each view field to its id in the smallmeetinginfo layout; no other method looks up
	 * views.
	 */
	public void initView() {
		goHome = (ImageView) findViewById(R.id.leftImage);
		sendMessage = (ImageView) findViewById(R.id.sendmes);
		delete = (ImageView) findViewById(R.id.rightImage);
		mesconEdit = (EditText) findViewById(R.id.mesconEdit);
		topicText = (TextView) findViewById(R.id.toptext);
		titleText = (TextView) findViewById(R.id.title);
		createrText = (TextView) findViewById(R.id.creater);
		receiverText = (TextView) findViewById(R.id.receiver);
		datelineText = (TextView) findViewById(R.id.dateline);
		describeText = (TextView) findViewById(R.id.describe);
		listView = (MyListView) findViewById(R.id.listView);
	}

	public void initData() {
		topicText.setText(R.string.smallmeetinginfo);
		goHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		delete.setBackgroundResource(R.xml.smallmeet_delete_selector);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                dialog();
			}
		});
		sendMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden whatever the input check decides.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mesconEdit.getWindowToken(), 0);
				// inputFormatCheck also fills mescon, which sendSmallMeetingComment reads.
				if(inputFormatCheck()){
		        	sendSmallMeetingComment();
		        }
			}
		});


		smallMeetingComments = new ArrayList<SmallMeetingComment>();
		smallMeetingCommentAdapter = new SmallMeetingCommentAdapter(this,
				R.layout.layout_list_item3, smallMeetingComments);
		listView.setAdapter(smallMeetingCommentAdapter);
		listView.setDivider(getResources().getDrawable(R.drawable.line_list));

		// Without extras, requestId and flag keep their "" defaults.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			requestId = bundle.getString("id");
			flag = bundle.getString("flag");
		}
		// The detail fetch starts only for a non-null, non-empty id.
		if (!(requestId == null || "".equals(requestId)))
			getSmallMeetingInfo(requestId);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes this screen and consumes the key; other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 删除小会议
	 * @param requestId
	 * @param flag
	 */
	public void deleteSmallMeeting(final String requestId, final String flag) {
		// The dialog stays until myHandler handles the worker's single message.
		showProgressDialog(getResources().getText(
				 R.string.string_tip).toString(),
				 getResources().getText(R.string.waiting_tip)
				 .toString());
		// The body is copied from the shared map field before start(), so a later request started
		// from this screen that replaces map does not change what this worker posts.
		map = "";
		// For username u1, id 7 and flag 2 the body is "username=u1&id=7&flag=2"; unlike the
		// comment text, none of these values goes through NetUtil.encode.
		map += "username=" + Config.USERNAME;
		map += "&id=" + requestId;
		map += "&flag=" + flag;
		final String params = map;
		new Thread(new Runnable() {
			String code = "";
			public void run() {
				Message message = new Message();
				try {
					 // A SocketTimeoutException or ConnectException thrown here becomes
					 // HTTP_TIMEOUT or NETWORK_CONNECTION_FAILS; any other exception becomes a
					 // failure.
					 String res = NetUtil.HttpPost(Config.DEL_SMALL_MEETING, params,
							 DELETE_SMALLMEETINGCOMMENT);
					if (!"".equals(res)) {
						JSONObject json = null;
						try {
							// If parsing throws, code stays "" and the reply falls through to the
							// failure branch.
							json = JsonUtils.getObject(res);
							code = json.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if (!"".equals(res)) {
							// Server code "100" means deleted; "101", "106" and "202" map to -3,
							// -2 and -1, which myHandler turns into a toast or a move to login.
							if ("100".equals(code)) {
								message.what = DELETE_SMALLMEETINGCOMMENT_SUCCESS;
							} else if ("101".equals(code)) {
								message.what = -3;
							} else if ("106".equals(code)) {
								message.what = -2;
							} else if ("202".equals(code)) {
								message.what = -1;
							} else {
								message.what = UPDATE_SMALLMEETINGCOMMENT_FAILED;
							}
						} else {
							message.what = UPDATE_SMALLMEETINGCOMMENT_FAILED;
						}
					} else {
						message.what = UPDATE_SMALLMEETINGCOMMENT_FAILED;
					}
				} catch (SocketTimeoutException e) {
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				}  catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = UPDATE_SMALLMEETINGCOMMENT_FAILED;
				}
				// Every path above sets what, so each run sends exactly one message.
				myHandler.sendMessage(message);
			}
		}).start();
	}
	
     /**
      * 发送讨论内容
      */
	public void sendSmallMeetingComment() {
		// The same dialog and worker pattern as the delete, with
		// UPDATE_SMALLMEETINGCOMMENT_SUCCESS on code "100".
		showProgressDialog(getResources().getText(
				 R.string.string_tip).toString(),
				 getResources().getText(R.string.waiting_tip)
				 .toString());
		map = "";
		map += "username=" + Config.USERNAME;
		map += "&id=" + requestId;
		// The comment text is the only value encoded with NetUtil.encode before it goes into the
		// body.
		map += "&spoke=" + NetUtil.encode(mescon);
		final String params = map;
		new Thread(new Runnable() {
			String code = "";
			public void run() {
				Message message = new Message();
				try {
					 String res = NetUtil.HttpPost(Config.SMALLMEETING_DISCUSS_URL, params,
							 UPDATE_SMALLMEETINGCOMMENT);
					if (!"".equals(res)) {
						JSONObject json = null;
						try {
							json = JsonUtils.getObject(res);
							code = json.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = UPDATE_SMALLMEETINGCOMMENT_SUCCESS;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
								message.what = -1;
						} else {
							message.what = UPDATE_SMALLMEETINGCOMMENT_FAILED;
						}
					} else {
						// An empty reply counts as a failed post.
						message.what = UPDATE_SMALLMEETINGCOMMENT_FAILED;
					}
				} catch (SocketTimeoutException e) {
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				}  catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = UPDATE_SMALLMEETINGCOMMENT_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 获取小会议详情
	 */
	public void getSmallMeetingInfo(final String SmallMeetingId) {
		// Called from initData and again by myHandler after each successful comment post.
		showProgressDialog(getResources().getText(
				 R.string.string_tip).toString(),
				 getResources().getText(R.string.waiting_tip)
				 .toString());
		map = "";
		map += "username=" + Config.USERNAME;
		map += "&id=" + SmallMeetingId;
		final String params = map;
		new Thread(new Runnable() {
			String code = "";
			public void run() {
				Message message = new Message();
				try {
					 String res = NetUtil.HttpPost(Config.GET_SMALLMEETING_DETAIL_URL, params,
							 GET_SAMLLMEETINGINFO);
					if (!"".equals(res)) {
						JSONObject json = null;
						try {
							json = JsonUtils.getObject(res);
							code = json.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = GET_SAMLLMEETINGINFO_SUCCESS;
							// These fields, the receiver list and a new comment list are filled on
							// the worker thread before sendMessage; the comments are copied into the
							// adapter's list on the main thread. reflushUI reads them only after
							// GET_SAMLLMEETINGINFO_SUCCESS arrives. A missing key throws
							// JSONException, which the outer catch turns into
							// GET_SAMLLMEETINGINFO_FAILED.
							title = json.getString("title");
							dateline = json.getString("dateline");
						    describe = json.getString("describe");
						    creater = json.getString("createname");
						    receivers.clear();
						    JSONArray joo = json.getJSONArray("receiver");
						    for (int j = 0; j < joo.length(); j++) {
						    	 // A receiver entry that is not a string throws
						    	 // ClassCastException, which the outer catch turns into
						    	 // GET_SAMLLMEETINGINFO_FAILED.
						    	 receivers.add((String)joo.get(j));
						    	Log.i("receiver",(String)joo.get(j));
							}
							ArrayList<SmallMeetingComment> comments = new ArrayList<SmallMeetingComment>();
							JSONArray ja = json.getJSONArray("discuss");
							for (int i = 0; i < ja.length(); i++) {
								// Each discussion entry must be a JSON object with spokeman, spoke
								// and spoketime, or the whole fetch fails.
								JSONObject jo = (JSONObject) ja.get(i);
								SmallMeetingComment smallMeetingComment = new SmallMeetingComment();
								smallMeetingComment.setSpokeman(jo.getString("spokeman"));
								smallMeetingComment.setSpoke(jo.getString("spoke"));
								smallMeetingComment.setSpoketime(jo.getString("spoketime"));
								comments.add(smallMeetingComment);
							}
							message.obj = comments;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
								message.what = -1;
						}else {
							// Unknown codes, and "" left by a parse error, end here.
							message.what = GET_SAMLLMEETINGINFO_FAILED;
						}
					} else {
						message.what = GET_SAMLLMEETINGINFO_FAILED;
					}
				} catch (SocketTimeoutException e) {
					// Timeouts are logged here, unlike in the other two workers.
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				}catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_SAMLLMEETINGINFO_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * 显示进度对话框
	 */
	protected void showProgressDialog(String title,String message) {
		// Each call builds a new dialog, so closeProgressDialog reaches only the latest one.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		// Touching outside does not dismiss it, but setCancelable(true) lets back dismiss it; the
		// worker still runs and its message is still handled.
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	/**
	 * 关闭进度对话框
	 */
	protected void closeProgressDialog() {
		// A dialog the user already cancelled is not showing, so the reference is kept until the
		// next showProgressDialog replaces it.
		if (pbDialog!= null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	/**
	 * 异步任务刷新UI
	 */
	public Handler myHandler = new Handler() {
		// Created with the no-argument constructor while the activity is built, so messages from
		// the workers are handled on the main thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_SAMLLMEETINGINFO_SUCCESS:
				closeProgressDialog();
				smallMeetingComments.clear();
				// msg.obj is the fresh list built by the worker, copied here into the adapter's
				// list.
				smallMeetingComments.addAll((ArrayList<SmallMeetingComment>) msg.obj);
				smallMeetingCommentAdapter.notifyDataSetChanged();
				reflushUI();
				break;
			case GET_SAMLLMEETINGINFO_FAILED:
				closeProgressDialog();
				Toast.makeText(SmallMeetingDetailActivity.this, R.string.get_listfailure,Toast.LENGTH_SHORT).show();
				break;
			case UPDATE_SMALLMEETINGCOMMENT_SUCCESS:
				closeProgressDialog();
				Toast.makeText(SmallMeetingDetailActivity.this, R.string.success,Toast.LENGTH_SHORT).show();
                // The progress dialog was closed just above, and the fetch shows a new one while
                // it reloads the discussion.
                getSmallMeetingInfo(requestId);
                // The input is cleared only on success, so text from a failed post stays for
                // another try.
                mesconEdit.setText("");
				break;
			case UPDATE_SMALLMEETINGCOMMENT_FAILED:
				closeProgressDialog();
				Toast.makeText(SmallMeetingDetailActivity.this, R.string.failure,Toast.LENGTH_SHORT).show();
				break;
			case DELETE_SMALLMEETINGCOMMENT_SUCCESS:
				closeProgressDialog();			
				Toast.makeText(getApplicationContext(), R.string.delete_su,
						Toast.LENGTH_SHORT).show();
                Intent intent2 = new Intent();
                intent2.setClass(getApplicationContext(),
                        SmallMeetingListActivity.class);
                // A successful delete opens the meeting list and closes this screen.
                startActivity(intent2);
				finish();
				break;
			// -3 comes from code "101": with no username it goes to login, otherwise it shows a
			// parameter error toast.
			case -3:
				closeProgressDialog();
				if (Config.USERNAME == null || Config.USERNAME.trim().equals("")) {
					closeProgressDialog();
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
					finish();
				}else{
					Toast.makeText(getApplication(), R.string.get_list_pramater_error,Toast.LENGTH_SHORT).show();
				}
				break;
			// -2 comes from code "106" and shows the no-data toast.
			case -2:
				closeProgressDialog();
				Toast.makeText(getApplication(), R.string.get_list_no_data,Toast.LENGTH_SHORT).show();
				break;
			// 505 shows the login limitation toast, then opens login and finishes.
			case 505:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.login_limitation,Toast.LENGTH_SHORT).show();
				Intent intent4 = new Intent();
				intent4.setClass(
						getApplicationContext(),
						LoginActivity.class);
				startActivity(intent4);
				finish();
				break;
			// -1 comes from code "202": a session tip, then login.
			case -1:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),R.string.session_tip,Toast.LENGTH_SHORT).show();
				Intent intent5 = new Intent();
				intent5.setClass(SmallMeetingDetailActivity.this, LoginActivity.class);
				startActivity(intent5);
				finish();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_timeout,Toast.LENGTH_SHORT).show();
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_nocon,
						Toast.LENGTH_SHORT).show();
				break;
			// Any other value is ignored, and the progress dialog stays open.
			default:
				break;
			}
		}
	};


    /**
     * 刷新界面
     */
	public void reflushUI() {
		// Reads the fields the fetch worker filled; myHandler calls it only after
		// GET_SAMLLMEETINGINFO_SUCCESS.
		titleText.setText(title);
		createrText.setText("发起人:  " + creater);
		datelineText.setText(dateline);
		describeText.setText("内   容:  " + describe);
		String receiverstring = "";
		// Each receiver is followed by ";", so ["A","B"] shows as "参与人:  A;B;" and an empty list
		// shows only the prefix.
		for (int i = 0; i < receivers.size(); i++) {
			receiverstring += receivers.get(i) + ";";
		}
		receiverText.setText("参与人:  " + receiverstring);
		// myHandler has already notified the adapter, so this second notify and redraw happen only
		// when there are comments.
		if(smallMeetingComments.size()>0){
		    smallMeetingCommentAdapter.notifyDataSetChanged();
	     	listView.postInvalidate();
		}
	}

    /**
     * Returns true only for non-empty input and stores the converted text in mescon as a side
     * effect.
     */
    public boolean inputFormatCheck(){
        // This local shadows the flag field, so the value used for delete is left untouched.
        boolean flag = false;
        // The text is trimmed before conversion, so input that is only whitespace is rejected.
        mescon = MyTools.stringtoJson(mesconEdit.getText().toString().trim());
        if("".equals(mescon)){
            Toast.makeText(this, "请输入您的讨论内容", Toast.LENGTH_SHORT).show();
        }else{
            flag = true;
        }
        return flag;
    }

    /**
     * 弹出删除对话框
     */
    protected void dialog() {
        // Confirmation dialog for the delete button; only the positive button starts a request.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否删除微会议?");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends the requestId and flag that came from the intent extras.
                deleteSmallMeeting(requestId, flag);
            }
        });
        // The negative button has no action of its own; AlertDialog buttons close the dialog by
        // default.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });


        builder.create().show();

    }
}
