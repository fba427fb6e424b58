/*
 * Shows the user's card groups in a list and lets them create or delete groups on the server,
 * mirroring each change in a local store through ChatRecordDao. Every request runs on a new worker
 * thread, which posts exactly one Message to mHandler; the handler then updates mGroups, refreshes
 * the adapter and closes the progress dialog. Request bodies, the server tip, paging counters and
 * the group being edited are kept in fields shared between the worker threads and the handler. The
 * group list loads page by page, and each completed page triggers the request for the next.
 */
package com.belvolin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.belvolin.adapter.IBUCardGroupAdapter;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.location.common.entity.CardsGroup;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IBUCardGroupActivity extends BaseActivity{
	
	private GarratiaProgressDialog pbDialog;
	
	private IBUCardGroupAdapter myAdapter;

	/**
	 * Backing list shared by reference with the adapter: index 0 holds the "全部" entry with id "0",
	 * then the server groups, and once loading stops a blank CardsGroup is kept as the last
	 * element.
	 */
	private ArrayList<CardsGroup> mGroups = new ArrayList<CardsGroup>();
	private ArrayList<CardsGroup> mNetGroups = new ArrayList<CardsGroup>();
	
	private ImageButton mButtonBack;
	private ListView mListView;
	private InputMethodManager imm;
	
	/**
	 * Name and id of the group being created or deleted; set on the UI thread, with mGroupID also
	 * set by the add worker from the server response.
	 */
	private String mGroupName = "";
	private String mGroupID = "";
	
	//网络请求分页
	private String map;
	/**
	 * The server's "tip" text from the latest response, shown as the toast for message 100202.
	 */
	private String resultString;
	/**
	 * Paging counters; mCurrentPage is overwritten with the server's "currentpage" value, not
	 * incremented locally.
	 */
	private int mCurrentPage = 1;
	private int mTotalPage = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ibu_card_group);
		
		initView();
		
		// Must follow initView, because initData attaches listeners to the views that initView
		// looks up.
		initData();
	}
	
	void initView(){
		mListView = (ListView) findViewById(R.id.ibu_card_group_lv);
		mButtonBack = (ImageButton) findViewById(R.id.ibu_card_group_btnback);
	}
	
	void initData(){
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Back returns the current mGroupID under "groupID" with RESULT_OK, whether it was last
		// set by a create or a delete.
		mButtonBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent();
				intent.setClass(IBUCardGroupActivity.this, IBUCardActivity.class); 
				Bundle bundle = new Bundle();
				bundle.putString("groupID", mGroupID);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		// The adapter receives mHandler, so messages with what 1 (delete, obj = position) and 2
		// (create) reach the handler below.
		myAdapter = new IBUCardGroupAdapter(IBUCardGroupActivity.this, mGroups , mHandler);
		mListView.setAdapter(myAdapter);
		
		// Added before the first request so this entry stays at index 0, ahead of every page of
		// server groups.
		CardsGroup cardsGroup = new CardsGroup();
		cardsGroup.setGroupName("全部");
		cardsGroup.setGroupId("0");
		mGroups.add(cardsGroup);
		
		getList(mCurrentPage);
	}
	
	/**
	 *
	*<p>
	*<b>描述</b><br>
	*  刷新界面      
	*</p>
	 */
	private synchronized void refreshUI() {
		// Only called from the handler cases, so the adapter is notified on the thread that owns
		// the list view.
		myAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Built during construction on the UI thread, so it runs every message there; worker threads
	 * pass results only through it. Codes 505, -1 and -3 (the last without a user name) send the
	 * user to LoginActivity and finish this screen.
	 */
	private Handler mHandler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 505:
				closeProgressDialog();
		    	Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
		    	Intent intent = new Intent();
				intent.setClass(getApplicationContext(), LoginActivity.class); 
				startActivity(intent);
				finish();
		    	break;
			case 1:
				// Position in mGroups sent by the adapter; the id and name are kept so the 100207
				// case can remove the same group afterwards.
				int pos = (Integer) msg.obj;
				mGroupID = mGroups.get(pos).getGroupId();
				mGroupName = mGroups.get(pos).getGroupName();
				delCardGroup(mGroupID);
				break;
			case 2:
				createGroup();
				break;
			case -1:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
				Intent intent0 = new Intent();
				intent0.setClass(IBUCardGroupActivity.this, LoginActivity.class); 
				startActivity(intent0);
				finish();
				break;
			case -2:
				closeProgressDialog();
				// Server code 106 on a list request ends loading without adding items, appending
				// only the trailing blank entry.
				mGroups.add(new CardsGroup());
				refreshUI();
				break;
			case -3:
				closeProgressDialog();
				// Server code 101 shows a parameter error while a user name is set; otherwise the
				// session is treated as gone and the login screen opens.
				if (Config.USERNAME != null
						&& !Config.USERNAME.trim().equals("")) {
					Toast.makeText(
							getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				} else {
					closeProgressDialog();
					Intent intent00 = new Intent();
					intent00.setClass(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent00);
					finish();
				}
				break;
			case 0:
				refreshUI();
				break;
			case 100202:
				closeProgressDialog();
				Toast.makeText(IBUCardGroupActivity.this, resultString, Toast.LENGTH_SHORT).show();
				break;
			case 100104:
				closeProgressDialog();
				Toast.makeText(IBUCardGroupActivity.this, R.string.http_timeout , Toast.LENGTH_SHORT).show();
				break;
			case 100105:
				closeProgressDialog();
				Toast.makeText(IBUCardGroupActivity.this, R.string.http_nocon , Toast.LENGTH_SHORT).show();
				break;
			case 100206:
				closeProgressDialog();
				// After the server accepts, the group is stored locally; on success the trailing
				// blank is popped, the new group appended and the blank re-added so it stays last,
				// e.g. [全部, A, blank] becomes [全部, A, New, blank].
				long c = ChatRecordDao.getInstance().addCardGroup(IBUCardGroupActivity.this, mGroupName, mGroupID);
				if (c > 0) {
					mGroups.remove(mGroups.size() - 1);
					CardsGroup cardsGroupz = new CardsGroup();
					cardsGroupz.setGroupId(mGroupID);
					cardsGroupz.setGroupName(mGroupName);
					mGroups.add(cardsGroupz);
					mGroups.add(new CardsGroup());
					refreshUI();
				} else {
					Toast.makeText(IBUCardGroupActivity.this, "本地添加名片分组失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 100208:
				// Appends one page, then either requests the next page or finishes with the blank
				// row; e.g. totalpage 3 gives requests for pages 1, 2 and 3, and only the page-3
				// reply adds the blank.
				mGroups.addAll((ArrayList<CardsGroup>) msg.obj);
				refreshUI();
				if (mCurrentPage < mTotalPage) {
					closeProgressDialog();
					getList(mCurrentPage + 1);
				} else {
					closeProgressDialog();
					mGroups.add(new CardsGroup());
					refreshUI();
				}
				break;
			case 100207:
				closeProgressDialog();
				// The local record is deleted by name, then the first list entry with the matching
				// id is removed; the break stops iteration right after the removal, so the
				// for-each loop does not continue over the modified list.
				int de = ChatRecordDao.getInstance().deleteCardGroup(IBUCardGroupActivity.this, mGroupName);
				
				if(de > 0){
					for(CardsGroup cg : mGroups){
						if(cg.getGroupId().equals(mGroupID)){
							mGroups.remove(cg);
							break;
						}
					}
					refreshUI();
				} else {
					Toast.makeText(IBUCardGroupActivity.this, "本地删除名片分组失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			return false;
		}
	});
	
	
	private void  createGroup() {
		final EditText et = new EditText(this);
		et.setBackgroundResource(R.drawable.ibu_btn_chat_edittext_background);
		new AlertDialog.Builder(this).setTitle("创建分组")
				.setIcon(android.R.drawable.ic_dialog_info).setView(et)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An empty name or one already in the local store only shows a toast; the
						// keyboard is hidden and the server request sent only for a new non-empty
						// name.
						mGroupName = et.getText().toString().trim();
						if(mGroupName.equals("")){
							Toast.makeText(IBUCardGroupActivity.this, "请输入分组名称", Toast.LENGTH_SHORT).show();
						}
						else{
							boolean isExists = ChatRecordDao.getInstance().isCardGroupExists(IBUCardGroupActivity.this, mGroupName);
							if(isExists){
								Toast.makeText(IBUCardGroupActivity.this, "分组已经存在", Toast.LENGTH_SHORT).show();
							} else {
								imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
								addCardGroup();
							}
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}
	
	/**
	 * 获取传入服务器参数
	 */
	private String getData() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("{");
		// quote escapes and wraps the name, giving for example {"cardsGroupName":"Friends"}.
		sb.append("\"cardsGroupName\":" + JSONObject.quote(mGroupName));
		sb.append("}");

		return sb.toString();
	}
	
	private void addCardGroup(){
		// Each request shows a fresh progress dialog; every result code the worker can post closes
		// it in the handler.
		this.showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());

		map="";
		map = getData(); 
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				String code = "";
				Message message = new Message();
				try
				{
					// Server "code" values map to messages: 100 success, 101 → -3, 202 → -1, 505 →
					// 505, anything else → 100202 with the tip.
					String res = NetUtil.NewHttpPost(Config.IBU_ADDCARDGROUP, map, Config.USERNAME, 1002);
					if (!"".equals(res))
					{
						JSONObject jo = null;
						try
						{
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							resultString = jo.getString("tip");
						}
						catch (JSONException e)
						{
							System.out.println("" + e.getMessage());
						}
						
						// If parsing failed, code is still "", so the request ends as 100202.
						if ("100".equals(code))
						{
							message.what = 100206;
							// Written before sendMessage, so the 100206 case reads the id returned
							// by the server; a missing key throws and is caught below as 100202.
							mGroupID = jo.getString("cardsGroupId");
						} 
						else if ("101".equals(code)) 
						{
							message.what = -3;
						}
						else if ("202".equals(code)) 
						{
							message.what = -1;
						}
						else if ("505".equals(code)) 
						{
							message.what = 505;
						}
						else 
						{
							message.what = 100202;
						}
					}
					else
					{
						message.what = 100202;
					}
				}
				catch (SocketTimeoutException e)
				{
					System.out.println("" + e.getMessage());
					message.what = 100104;
				}
				catch (ConnectException e)
				{
					message.what = 100105;
				}
				catch (Exception e)
				{
					System.out.println("" + e.getMessage());
					message.what = 100202;
				}
				mHandler.sendMessage(message);
			}
		}).start();
	}
	
	private String getDelData(String groupID) {
		StringBuffer sb = new StringBuffer();
		
		sb.append("{");
		// Builds, for example, {"cardsGroupId":"12"} with the id taken from the tapped list entry.
		sb.append("\"cardsGroupId\":" + "\"" + groupID + "\"");
		sb.append("}");

		return sb.toString();
	}

	private void delCardGroup(String groupID) {
		this.showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());

		map="";
		map = getDelData(groupID); 
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				String code = "";
				Message message = new Message();
				try
				{
					String res = NetUtil.NewHttpPost(Config.IBU_DELCARDGROUP, map, Config.USERNAME, 1002);
					if (!"".equals(res))
					{
						try
						{
							JSONObject jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							resultString = jo.getString("tip");
						}
						catch (JSONException e)
						{
							System.out.println("" + e.getMessage());
						}
						
						if ("100".equals(code))
						{
							message.what = 100207;
						} 
						else if ("101".equals(code)) 
						{
							message.what = -3;
						}
						else if ("202".equals(code)) 
						{
							message.what = -1;
						}
						else if ("505".equals(code)) 
						{
							message.what = 505;
						}
						else 
						{
							message.what = 100202;
						}
					}
					else
					{
						message.what = 100202;
					}
				}
				catch (SocketTimeoutException e)
				{
					System.out.println("" + e.getMessage());
					message.what = 100104;
				}
				catch (ConnectException e)
				{
					message.what = 100105;
				}
				catch (Exception e)
				{
					System.out.println("" + e.getMessage());
					message.what = 100202;
				}
				mHandler.sendMessage(message);
			}
		}).start();
	}
	
	private String getListData(int currentPage) {
		StringBuffer sb = new StringBuffer();
		
		sb.append("{");
		// The page number is sent as a string, e.g. {"currentpage":"2"}.
		sb.append("\"currentpage\":" + "\"" + currentPage + "\"");
		sb.append("}");

		return sb.toString();
	}

	private void getList(int currentPage) {
		this.showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());

		map="";
		map = getListData(currentPage); 
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				String code = "";
				Message message = new Message();
				try
				{
					String res = NetUtil.NewHttpPost(Config.IBU_CARDGROUPLIST, map, Config.USERNAME, 1002);
					if (!"".equals(res))
					{
						JSONObject jo = null;
						try
						{
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							resultString = jo.getString("tip");
						}
						catch (JSONException e)
						{
							System.out.println("" + e.getMessage());
						}
						
						if ("100".equals(code))
						{
							message.what = 100208;
							// Non-numeric paging values throw NumberFormatException, which the
							// generic catch turns into 100202.
							mTotalPage = Integer.parseInt(jo.getString("totalpage"));
							mCurrentPage = Integer.parseInt(jo.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("items");
							ArrayList<CardsGroup> items = new ArrayList<CardsGroup>();
							for (int i = 0 ; i < ja.length() ; i++){
								JSONObject joo = (JSONObject) ja.get(i);
								CardsGroup cardsGroup = new CardsGroup();
								cardsGroup.setGroupId(joo.getString("cardsGroupId"));
								cardsGroup.setGroupName(joo.getString("cardsGroupName"));
								// Items are collected on the worker thread and handed over with
								// the message. Case 100208 adds them to mGroups and calls
								// refreshUI.
								items.add(cardsGroup);
							}
							message.obj = items;
						} 
						else if ("101".equals(code)) 
						{
							message.what = -3;
						}
						else if ("202".equals(code)) 
						{
							message.what = -1;
						}
						else if ("505".equals(code)) 
						{
							message.what = 505;
						}
						else if ("106".equals(code)) 
						{
							message.what = -2;
						}
						else 
						{
							message.what = 100202;
						}
					}
					else
					{
						message.what = 100202;
					}
				}
				catch (SocketTimeoutException e)
				{
					System.out.println("" + e.getMessage());
					message.what = 100104;
				}
				catch (ConnectException e)
				{
					message.what = 100105;
				}
				catch (Exception e)
				{
					System.out.println("" + e.getMessage());
					message.what = 100202;
				}
				// Each worker sends exactly one message, as every path above sets what before
				// reaching this line.
				mHandler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * @Title: showProgressDialog 
	 * @Description: (显示一个带等待动画的dialog，如果不对用户交互加以限制，建议加上此dialog，防止出现意外操作) 
	 */
	protected void showProgressDialog(String title , String message) {
		// The back key can cancel the dialog, but a touch outside it cannot.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	/**
	 * @Title: closeProgressDialog 
	 * @Description: (关闭等待dialog) 
	 */
	protected void closeProgressDialog() {
		// The null and isShowing checks let several handler cases call this safely; clearing the
		// field makes the next showProgressDialog create a new dialog.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
}
