/*
 * Edits a single text value for a chat room, prefilled from the launching Intent, and returns the
 * result to the caller. The extras "value", "type" and "chatRoomId" pick the initial text, the
 * save behaviour and the ChatRoom looked up from ChatRoomsManager. Type "0" renames the room
 * locally and returns at once; type "2" posts a JSON body to the server on a background thread,
 * and myHandler finishes with RESULT_OK and a refresh broadcast only after a success code. Back
 * returns RESULT_CANCELED.
 */
package com.garratia.ibu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvilia.xmpp.ChatRoom;
import com.velvilia.xmpp.ChatRoomsManager;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.view.HintTextEdit;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.uitableview.UITableView;
import com.garratia.ibu.view.uitableview.ViewItem;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyInfoActivity extends BaseActivity
{
	private UITableView mModifyUITableView;
	private HintTextEdit mModifyHintTextEdit;
	private ImageView mBackButton;
	private TextView mModifyTitleTextView;
	private Button mBackSave;
	/**
	 * Looked up once in onCreate; used only by the type "0" save path.
	 */
	private ChatRoom mCurrentChatRoom;
	private String mValue;
	private String mType;
	private String chatRoomId;
	private static final int GET_SHORTMESSAGE_LIST_SUCCESS = 800101;
	private static final int GET_SHORTMESSAGE_LIST_FAILED = 800102;
	private static final int NETWORK_CONNECTION_FAILS = 800103;
	private static final int HTTP_TIMEOUT = 800104;
	private static final int ADD_SMALLMEETING_SUCCESS = 800105;
	private static final int ADD_SMALLMEETING_FAILED =   800106;
	private static final int  GET_EMPLOYEENAME_SUCCESS = 800107;
	private static final int  GET_EDIT_SUCCESS = 800108;
	private static final int  GET_SHORTMESSAGE_LIST=8001;
	private GarratiaProgressDialog pbDialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without a username nothing is inflated and no listeners are set.
		if(Config.USERNAME!=null){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modify_info);

		Intent intent = getIntent();
		mValue = intent.getStringExtra("value");
		mType = intent.getStringExtra("type");
		chatRoomId = this.getIntent().getStringExtra("chatRoomId");
		mCurrentChatRoom = ChatRoomsManager.getInstance()
				.getChatRoomByID(chatRoomId);
		InitData();
		}
	}

	private void InitData()
	{
		mModifyTitleTextView = (TextView) findViewById(R.id.toptext);
		mModifyTitleTextView.setText(getResources().getString(
				R.string.modify_meeting_name));
		// 设置自定义布局
		mModifyUITableView = (UITableView) findViewById(R.id.utv_function);
		mModifyUITableView.setItemHeight(100);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout modifyView = (RelativeLayout) inflater.inflate(
				R.layout.activity_modify_item_edit, null);
		mModifyHintTextEdit = (HintTextEdit) modifyView
				.findViewById(R.id.hte_modify);
		// The cursor is placed after the prefilled text so typing appends to it.
		mModifyHintTextEdit.setText(mValue);
		Editable etext = mModifyHintTextEdit.getText();
		int position = etext.length();
		Selection.setSelection(etext, position);
		// The editor is the table's only row and is not clickable so taps go to the text field;
		// commit is needed for the added item to take effect.
		ViewItem viewItem = new ViewItem(modifyView);
		viewItem.setClickable(false);
		mModifyUITableView.addViewItem(viewItem);
		mModifyUITableView.commit();

		mBackButton = (ImageView) findViewById(R.id.leftImage);
		mBackButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// The caller keeps its old name.
				ModifyInfoActivity.this.setResult(RESULT_CANCELED);
				ModifyInfoActivity.this.finish();
			}
		});

		mBackSave = (Button) findViewById(R.id.btn_save);
		mBackSave.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Only "0" and "2" do anything; any other type leaves the screen open on save.
				if (mType.equals("0"))
				{
					mCurrentChatRoom.changeRoomName(mModifyHintTextEdit
							.getText().toString());
					Intent intent = new Intent();
					intent.putExtra("chatRoomName", mModifyHintTextEdit
							.getText().toString());
					ModifyInfoActivity.this.setResult(Activity.RESULT_OK,
							intent);
					ModifyInfoActivity.this.finish();
				} else if (mType.equals("2"))
				{
					// A blank or whitespace-only name is ignored with no message, and the trimmed
					// name is what gets sent.
					if(mModifyHintTextEdit.getText().toString().trim().length()>0){
					  editGroupName(chatRoomId,mModifyHintTextEdit.getText().toString().trim());
					}
				}

			}
		});

	}
	/**
	 * 编辑群组名称的请求数据
	 */
private String getGroupEditData(String roomID,String roomName){
	    // For roomID "r1" and name "Team" this yields {"roomId":"r1","roomName":"Team"};
	    // JSONObject.quote adds the quotes and escapes the name, while roomID goes between literal
	    // quotes.
	    StringBuffer sb = new StringBuffer();
	    sb.append("{");
	    sb.append("\"roomId\""+":\""+ roomID +"\",");
	    sb.append("\"roomName\""+":"+ JSONObject.quote(roomName));
		sb.append("}");
		return sb.toString();
	}
	/**
	 * 提交新的群组名称
	 */
private void editGroupName(final String roomID,final String roomName){
	showProgressDialog(getResources().getText(R.string.string_tip)
			.toString(), getResources().getText(R.string.waiting_tip)
			.toString());
	new Thread(new Runnable() {
		public void run() {
			String code = "";
			Message message = new Message();
			try {
				// Sends the JSON body with the current username; the last argument is the
				// GET_SHORTMESSAGE_LIST constant.
				String res = NetUtil.NewHttpPost(Config.IBU_EDITMUCNAME, getGroupEditData(roomID,roomName),Config.USERNAME,GET_SHORTMESSAGE_LIST );
				if (!"".equals(res)) {
					try{
						JSONObject jo = JsonUtils.getObject(res);
						code = jo.getString("code");
					}catch(JSONException e){
						System.out.println(""+ e.getMessage());
					}
					// Code 100 means the rename was accepted, 101 maps to -3, and any other code,
					// an empty reply or a parse failure maps to the generic failure.
					if ("100".equals(code)) {
						message.what = GET_EDIT_SUCCESS;
					} else if ("101".equals(code)){
						message.what = -3;
					}else{
						message.what = GET_SHORTMESSAGE_LIST_FAILED;
						
					}
				} else {
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}
			} catch (SocketTimeoutException e) {
				System.out.println(""+ e.getMessage());
				message.what = HTTP_TIMEOUT;
			} catch (ConnectException e) {
				message.what = NETWORK_CONNECTION_FAILS;
			} catch (Exception e) {
				System.out.println("" + e.getMessage());
				message.what = GET_SHORTMESSAGE_LIST_FAILED;
			}
			myHandler.sendMessage(message);
		}
	}).start();
}

/**
 * Runs on the main thread; every case closes the progress dialog, and only the connection-failure
 * and 505 cases show a message.
 */
public Handler myHandler = new Handler()
{
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case -3:
			closeProgressDialog();
			break;
		case -2:
			closeProgressDialog();
			break;
		case -1:
			closeProgressDialog();
			break;
		case GET_SHORTMESSAGE_LIST_FAILED:
			closeProgressDialog();
			break;
		case NETWORK_CONNECTION_FAILS:// 网络连接失败
			closeProgressDialog();
			Toast.makeText(ModifyInfoActivity.this.getApplicationContext(),
					R.string.http_nocon, Toast.LENGTH_SHORT).show();
			break;
		case HTTP_TIMEOUT:
			closeProgressDialog();
			break;
		case GET_EDIT_SUCCESS:
			closeProgressDialog();
			// Broadcasts the "DownLoadsMyGroups" action before finishing so receivers can reload
			// the group list.
			Intent ii=new Intent("DownLoadsMyGroups");  
        	sendBroadcast(ii); 
        	  Intent i = new Intent();
        	  // Returns the field's current untrimmed text, read when the success message arrives
        	  // rather than when the request was sent.
        	  i.putExtra("chatRoomName", mModifyHintTextEdit.getText().toString());
   		      ModifyInfoActivity.this.setResult(Activity.RESULT_OK, i);  
			ModifyInfoActivity.this.finish();
			break;
		case 505:
			closeProgressDialog();
			Toast.makeText(ModifyInfoActivity.this.getApplicationContext(),R.string.login_limitation, Toast.LENGTH_SHORT).show();
			break;
		}
	};
};
protected void closeProgressDialog() {
	if (pbDialog != null && pbDialog.isShowing()) {
		pbDialog.dismiss();
		pbDialog = null;
	}
}
	
	protected void showProgressDialog(String title, String message) {
		pbDialog = new GarratiaProgressDialog(ModifyInfoActivity.this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}
}
