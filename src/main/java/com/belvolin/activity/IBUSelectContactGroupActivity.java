/*
 * Lets the user pick groups, workmates and friends from the shared lists in Config. In chat-start
 * mode it then either opens a chat room or creates a multi-user room on the server. initData fills
 * mList with three sections, wires up the list, the chip grid, the search field and the OK button,
 * and preselects entries passed in the intent. Each click updates both the selected flag on the
 * listed object and mCheckContacts, then posts a message to myHandler, which refreshes the
 * adapters on the UI thread. Room creation posts JSON from a worker thread and reports back
 * through the same handler, and onDestroy clears the flags left on the shared objects.
 */
package com.belvolin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.adapter.IBUSelectCheckNewAdapter;
import com.belvolin.adapter.IBUSelectContactNewAdapter;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.activity.ChatRoomActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.ContactSelect;
import com.garratia.ibu.model.Group;
import com.garratia.ibu.model.GroupMember;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IBUSelectContactGroupActivity extends BaseActivity{
	/**
	 * Three sections in fixed order: index 0 holds Group objects, index 1 workmates and index 2
	 * friends, both as Partner objects. The child-click cast and expandGroup(2) rely on this
	 * order.
	 */
	private List<List<Object>> mList = new ArrayList<List<Object>>();
	
	private ExpandableListView mExpandableListView;
	private EditText mEditText;
	private ImageButton ImageButtonBack;
	private IBUSelectContactNewAdapter mAdapter;
	
	private GridView mGridView;
	private IBUSelectCheckNewAdapter mCheckAdapter;
	/**
	 * Current selection shown in the grid; type 0 entries carry a Partner, type 1 entries a Group.
	 * It is kept in step with the sortLetters and isCheck flags on the listed objects.
	 */
	private ArrayList<ContactSelect> mCheckContacts = new ArrayList<ContactSelect>();
	
	private InputMethodManager imm;
	/**
	 * Mode from the intent extra "type": 6 and 7 preselect from extras, 2 also tracks ticked
	 * partner ids in mCheck, and 8 is chat start, the only mode the OK button acts on. Modes 0 and
	 * 3 appear only in the room-creation reply handling.
	 */
	private int mType = 0;
	private Button mButtonOk;
	private RelativeLayout mRelativeLayout;
	/**
	 * Partner ids preselected in modes 6 and 7, and in mode 2 the ids ticked on this screen.
	 */
	private ArrayList<String> mCheck = new ArrayList<String>();
	private ArrayList<String> mGroupChecks = new ArrayList<String>();
	private TextView title;
	
	/**
	 * Request code for the search screen; onActivityResult acts only on results carrying it.
	 */
	private static final int REQUESTCODE11=401;
	
	
	/**
	 * 添加组
	 */
    private static final int GET_GROUP_LIST = 21001;
    private static final int GET_GROUP_LIST_SUCCESS = 2100101;
	private static final int GET_GROUP_LIST_FAILED = 2100102;
	private static final int NETWORK_CONNECTION_FAILS = 2100103;
	private static final int HTTP_TIMEOUT = 2100104;
	private String req;
	private GarratiaProgressDialog pbDialog; 
	/**
	 * Set from the reply's tip on the worker thread and read by the handler to show toasts.
	 */
	private String mResultString;
	private Bundle bundle;
	/**
	 * Room id from the creation reply, used to open the new chat room in mode 8.
	 */
	private String roomID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ibu_select_contact);
		initView();
		initData();
	}

	void initView() {
		ImageButtonBack = (ImageButton) findViewById(R.id.ibu_select_contact_back);
		mExpandableListView = (ExpandableListView) findViewById(R.id.ibu_main_elv_contact);
		mEditText = (EditText) findViewById(R.id.ibu_select_conacts_et);
		mGridView = (GridView) findViewById(R.id.ibu_select_contact_gv);
		mButtonOk = (Button) findViewById(R.id.ibu_select_contact_btnok);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.ibu_select_contact_title);
		title = (TextView) findViewById(R.id.textView1);
	}
	
	void initData(){
		bundle = getIntent().getExtras();
		// The extras bundle is dereferenced directly, so the starting intent must carry extras.
		mType = bundle.getInt("type",0);
		
		if(mType == 8){
			title.setText("发起聊天");
		}
		ImageButtonBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ArrayList<Object> mWorks = new ArrayList<Object>();
		ArrayList<Object> mFriends = new ArrayList<Object>();
		ArrayList<Object> mGroups = new ArrayList<Object>();
		// Only entries whose isGroup equals "1" are offered in the group section.
		for(Group g : Config.public_groups){
			if(g.getIsGroup().equals("1")){
				mGroups.add(g);
			}
		}
		// addAll copies references, so these Partner objects are the shared Config instances and
		// flag changes made here are visible through Config.
		mWorks.addAll(Config.public_workmates);
		mFriends.addAll(Config.public_friends);
		
		if(mType == 6 || mType == 7){
			// Each preselected partner gets sortLetters "1" and a type 0 chip; groups listed in
			// the "groups" extra get isCheck "1" and a type 1 chip.
			mCheck = bundle.getStringArrayList("members");
			if(mCheck.size() > 0){
				for (Object m : mWorks) {
						Partner p = (Partner)m;
						if(mCheck.contains(p.getId())){
							p.setSortLetters("1");
							ContactSelect contactSelect = new ContactSelect();
							contactSelect.setType(0);
							contactSelect.setPartner(p);
							mCheckContacts.add(contactSelect);
						}
				}
				for (Object m : mFriends) {
					Partner p = (Partner)m;
					if(mCheck.contains(p.getId())){
						p.setSortLetters("1");
						ContactSelect contactSelect = new ContactSelect();
						contactSelect.setType(0);
						contactSelect.setPartner(p);
						mCheckContacts.add(contactSelect);
					}
				}
				
			}
			mGroupChecks = bundle.getStringArrayList("groups");
			if(mGroupChecks.size() > 0){
				for (Object m : mGroups) {
						Group g = (Group)m;
						if(mGroupChecks.contains(g.getId())){
							g.setIsCheck("1");
							ContactSelect contactSelect = new ContactSelect();
							contactSelect.setType(1);
							contactSelect.setGroup(g);
							mCheckContacts.add(contactSelect);
						}
				}
			}
			// OK is enabled up front because entries may already be selected.
			mButtonOk.setEnabled(true);
		}
		mList.add(mGroups);
		mList.add(mWorks);
		mList.add(mFriends);
		
		mAdapter = new IBUSelectContactNewAdapter(this,mList,myHandler);
		mExpandableListView.setAdapter(mAdapter);
		// With FOCUS_AFTER_DESCENDANTS the list takes focus only if none of its child views want
		// it.
		mExpandableListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS); 
		imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);  
		// Returning false keeps the default expand and collapse behaviour for section headers.
		mExpandableListView.setOnGroupClickListener(new OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return false;
			}
		});
		
		mExpandableListView.setOnChildClickListener(new OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				// Section 0 holds groups, so the child is cast to Group; every other section holds
				// partners.
				if(groupPosition == 0){
					Group g  = null;
					IBUSelectContactNewAdapter.MemberNHolder holder = (IBUSelectContactNewAdapter.MemberNHolder) v.getTag();
					g = (Group) mList.get(groupPosition).get(childPosition);
					String mCheckString = g.getIsCheck();
					// null, "0" and "" all count as unselected, because different paths reset the
					// flag to different values.
					if(mCheckString==null || mCheckString.equals("0") || mCheckString.equals("")){
						g.setIsCheck("1");
						boolean isExs = false;
						// Scans for an existing group chip so a repeated tick never adds a second
						// one.
						for(ContactSelect pp:mCheckContacts){
							if(pp.getType() == 1 && pp.getGroup().getId().equals(g.getId())){
								isExs = true;
								break;
							}
						}
						if(!isExs){
							ContactSelect contactSelect = new ContactSelect();
							contactSelect.setType(1);
							contactSelect.setGroup(g);
							mCheckContacts.add(contactSelect);
						}
					}else{
						g.setIsCheck("0");
						for(ContactSelect pp:mCheckContacts){
							if(pp.getType() == 1 && pp.getGroup().getId().equals(g.getId())){
								// The break right after remove ends the for-each before its
								// iterator sees the changed list and throws
								// ConcurrentModificationException.
								mCheckContacts.remove(pp);
								break;
							}
						}
					}
					// Flips the row's checkbox through its view holder so the row updates without
					// a full list refresh.
					holder.mCheckBox.toggle();
				}else{
					Partner p  = null;
					IBUSelectContactNewAdapter.MemberNHolder holder = (IBUSelectContactNewAdapter.MemberNHolder) v.getTag();
					p = (Partner) mList.get(groupPosition).get(childPosition);
					String mCheckString = p.getSortLetters();
					if(mCheckString==null || mCheckString.equals("0") || mCheckString.equals("")){
						p.setSortLetters("1");
						boolean isExs = false;
						for(ContactSelect pp:mCheckContacts){
							if(pp.getType() == 0 && pp.getPartner().getId().equals(p.getId())){
								isExs = true;
								break;
							}
						}
						if(!isExs){
							ContactSelect contactSelect = new ContactSelect();
							contactSelect.setType(0);
							contactSelect.setPartner(p);
							mCheckContacts.add(contactSelect);
						}
						// In mode 2, mCheck mirrors the ticked partner ids.
						if(mType == 2){
							if(!mCheck.contains(p.getId())){
								mCheck.add(p.getId());
							}
						}
					}else{
						p.setSortLetters("");
						for(ContactSelect pp:mCheckContacts){
							if(pp.getType() == 0 && pp.getPartner().getId().equals(p.getId())){
								mCheckContacts.remove(pp);
								break;
							}
						}
						if(mType == 2){
							mCheck.remove(p.getId());
						}
					}
					holder.mCheckBox.toggle();
				}
				// Message 66 makes the handler resize and redraw the chip grid only.
				Message msg = new Message();
				msg.what = 66;
				myHandler.sendMessage(msg);
				return false;
			}
		});
		mExpandableListView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the list hides the soft keyboard opened for the search field.
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				return false;
			}
		});
		
		// Chat-start mode opens the friends section at index 2 from the start.
		if(mType == 8){
			mExpandableListView.expandGroup(2);
		}
		
		mCheckAdapter = new IBUSelectCheckNewAdapter(this, mCheckContacts);
		mGridView.setAdapter(mCheckAdapter);
		mButtonOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// One selection opens its chat directly, none shows a toast, and two or more
				// create a new room on the server.
				if(mType == 8){
					mCheck.clear();
					mGroupChecks.clear();
					if(mCheckContacts.size()==1){
						Bundle bundle = new Bundle();
						Intent intent = new Intent();
						intent.setClass(IBUSelectContactGroupActivity.this, ChatRoomActivity.class);
						String roomID = "";
						String roomName = "";
						for(ContactSelect mcc : mCheckContacts){
							// A partner chat is passed on as type 1 and a group chat as type 2.
							if(mcc.getType() == 0){
								roomID = mcc.getPartner().getId();
								roomName = mcc.getPartner().getName();
								bundle.putInt("type", 1);
							}else if(mcc.getType() == 1){
								roomID = mcc.getGroup().getId();
								roomName = mcc.getGroup().getName();
								bundle.putInt("type", 2);
							}
						}
						bundle.putString("chatRoomId", roomID);
						bundle.putString("chatRoomName", roomName);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}else if(mCheckContacts.size()==0){
						Toast.makeText(IBUSelectContactGroupActivity.this, "请选择分组或者好友同事", Toast.LENGTH_SHORT).show();
					}else{
						createGroup();
					}
				}
			}
		});
		
		mEditText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(IBUSelectContactGroupActivity.this, IBUSelectContactSearchGroupActivity.class);
				// Builds a comma-led id list of everything selected, with each group expanded into
				// its member accounts. For example, partner a plus a group with members b and c
				// gives ",a,b,c". The local variable shadows the field mCheck.
				String mCheck = "";
				if (mCheckContacts.size() > 0) {
					for (ContactSelect p : mCheckContacts) {
						if(p.getType() == 0){
							mCheck = mCheck + ","+ p.getPartner().getId();
						}else if(p.getType() == 1){
							Group g = p.getGroup();
							ArrayList<GroupMember> gMembers = g.getMemberList();
							for(GroupMember gm: gMembers){
								mCheck = mCheck + ","+ gm.getAccount();
							}
						}
							
					}
				}
				Bundle bundle = new Bundle();
				bundle.putString("check", mCheck);
				bundle.putInt("type", 2);
				intent.putExtras(bundle);
				startActivityForResult(intent,REQUESTCODE11);
			}
		});
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Removing a chip clears the selected flag on the matching object in every section
				// using equals lookups. It then drops the entry at that grid position and posts 68
				// to refresh both the grid and the list.
				final ContactSelect contactSelect=mCheckContacts.get(position);
				String pID = null; 
				if(contactSelect.getType() == 0){
					pID = contactSelect.getPartner().getId();
				}else if(contactSelect.getType() == 1){
					pID = contactSelect.getGroup().getId();
				}
				for (int i = 0; i < mList.size(); i++) {
					List<Object> ll = mList.get(i);
					Partner p = contactSelect.getPartner();
					Group g = contactSelect.getGroup();
					if(p != null){
						if(ll.contains(p)){
							int pIndex = ll.indexOf(p);
							((Partner)ll.get(pIndex)).setSortLetters("0");
						}
					}
					if(g != null){
						if(ll.contains(g)){
							int gIndex = ll.indexOf(g);
							((Group)ll.get(gIndex)).setIsCheck("0");
						}
					}
				}
				mCheckContacts.remove(position);
				Message msg = new Message();
				msg.what = 68;
				myHandler.sendMessage(msg);
				
            }});
		
		// Handled as message 1 after 2000 ms, which refreshes both the list and the grid once
		// preselection is in place.
		Message msg = new Message();
		msg.what = 1;
		myHandler.sendMessageDelayed(msg,2000);
	}
	
	
	/**
	 * Built during activity construction on the main thread, so handleMessage runs on the UI
	 * thread; the worker thread in createGroup posts its outcome here.
	 */
	public Handler myHandler = new Handler(new Handler.Callback(){
		
		@Override
		public boolean handleMessage(Message msg) {
			boolean flag = false;
			// Messages 1 and 68 refresh the list and the grid, and 66 refreshes the grid only.
			// Message 69 first expands every section so picks returned from search are visible.
			switch (msg.what) {  
				case 1:
					reflushUI(0);
					reflushCheckUI();
					break;
				case 66:
					reflushCheckUI();
					break;
				case 68 :
					reflushCheckUI();
					reflushUI(0);
					break;
				case 69:
					for (int i = 0; i < mList.size(); i++) {
						mExpandableListView.expandGroup(i);
					}
					reflushCheckUI();
					reflushUI(0);
					break;
				case -1:
				case 505:
				case -2:
				case -3:
					//隐藏 读取框
					closeProgressDialog();
					Toast.makeText(IBUSelectContactGroupActivity.this, mResultString, Toast.LENGTH_SHORT).show();
					break;
		        case GET_GROUP_LIST_SUCCESS : {
		        	// Mode 0 returns RESULT_OK to the caller, mode 3 only broadcasts, and mode 8
		        	// broadcasts and opens the new room.
		        	if(mType == 0){	//添加组
						closeProgressDialog();
		        		Intent intent = new Intent();
						intent.setClass(IBUSelectContactGroupActivity.this, IBUGroupActivity.class);
						setResult(RESULT_OK, intent);  
						finish();
		        	}else if(mType == 3){
		        		Intent intent = new Intent("DownLoadsMyGroups");
						sendBroadcast(intent);
		        	}else if(mType == 8){//发起聊天
		        		closeProgressDialog();
		        		Intent intent = new Intent("DownLoadsMyGroups");
						sendBroadcast(intent);
						Bundle bundle = new Bundle();
						Intent intent1 = new Intent();
						intent1.setClass(IBUSelectContactGroupActivity.this, ChatRoomActivity.class);
						String name = "";
						int k = 0;
						// Builds the chat title from the selected entries, each prefixed with the
						// separator that substring(1) strips later. Two partners A and B give
						// "、A、B" and then "A、B". k counts entries and group members, and a partner
						// entry ends the loop when k is exactly 3.
						for(int i = 0; i < mCheckContacts.size(); i++){
							k ++;
							ContactSelect mcc = mCheckContacts.get(i);
							if(mcc.getType() == 0){
								name = name + "、" + mcc.getPartner().getName();
								if(k==3){
									break;
								}
							}else if(mcc.getType() == 1){
								ArrayList<GroupMember> gm = mcc.getGroup().getMemberList();
								for(int j = 0;j<gm.size();j++){
									k++;
									GroupMember m = gm.get(j);
									name = name + "、" + m.getEmployeeName();
									if(k==3){
										break;
									}
								}
								name = "、" + mcc.getGroup().getName();
							}
						}
						bundle.putInt("type", 2);
						bundle.putString("chatRoomId", roomID);
						bundle.putString("chatRoomName", name.substring(1));
						intent1.putExtras(bundle);
						startActivity(intent1);
						finish();
		        	}
					break;
				}
				case GET_GROUP_LIST_FAILED:{
					closeProgressDialog();
					Toast.makeText(IBUSelectContactGroupActivity.this, mResultString, Toast.LENGTH_SHORT).show();
					break;
				}
				case NETWORK_CONNECTION_FAILS:{
					closeProgressDialog();
					Toast.makeText(IBUSelectContactGroupActivity.this, R.string.http_nocon, Toast.LENGTH_SHORT).show();
					break;
				}
				case HTTP_TIMEOUT:{
					closeProgressDialog();
					Toast.makeText(IBUSelectContactGroupActivity.this, R.string.http_timeout, Toast.LENGTH_SHORT).show();
					break;
				}
			}
			return flag;   
    }}) ;  
	
	/**
	 * Only type 0 does anything: it asks the list adapter to refresh.
	 */
	public synchronized void reflushUI(int type) {
		switch (type) {
			case 0: {
				if (mList.size() > 0) {
					mAdapter.refresh();
				}
				break;
			}
		}
	}
	
	public synchronized void reflushCheckUI(){
		if(mButtonOk.isEnabled() == false){
			mButtonOk.setEnabled(true);
		}
		// The grid is 60 dp wide per chip. For example, 3 chips at density 2.0 give 180 dp, which
		// becomes 360 px. Each call also enables OK, even with no chips.
		int width = dip2px(this, mCheckContacts.size() * 60);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.WRAP_CONTENT);
		mGridView.setLayoutParams(ll);
		mCheckAdapter.notifyDataSetChanged();
	}
	
	private void createGroup(){
		// The progress dialog ignores outside touches but can be cancelled with back. The request
		// body is built on the UI thread before the network thread starts.
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		req = "";
		req = getGroupData(); 
		
		//开启线程
 	    new Thread(new Runnable() { 
	            public void run() {
	           
	            	String code = "";
	            	String res = "";
	            	Message message = new Message();
	            	try {
						// This network call blocks, so it runs off the UI thread; GET_GROUP_LIST
						// is passed through to NetUtil.
						res = NetUtil.NewHttpPost(Config.IBU_ADDMUC, req, Config.USERNAME,GET_GROUP_LIST);
						if(!"".equals(res)){	
							 try {
									// A JSON error leaves code empty, so the chain below ends in
									// GET_GROUP_LIST_FAILED, while fields read before the error
									// keep their new values.
									JSONObject jo=JsonUtils.getObject(res);
									code = jo.getString("code");
									mResultString  = jo.getString("tip");
									roomID = jo.getString("roomId");
								} 
								catch (JSONException e) {			
									System.out.println(""+e.getMessage());
								}
							 // Reply codes map to messages: 100 succeeds, 101 and 102 show the
							 // tip, and anything else fails. myHandler treats -1, 505 and -2 like
							 // -3.
							 if("100".equals(code)){
								 message.what= GET_GROUP_LIST_SUCCESS;
							 }else if("202".equals(code))
							 {
								 message.what= -1 ;					
							 }else if("505".equals(code)){ 
								 message.what = 505;
							 }else if("101".equals(code)){
								 message.what= -3;	
							 }else if("102".equals(code)){
								 message.what= -3;	
							 }else if("106".equals(code))
							 {
								 message.what= -2;	
							 }else{
								 message.what= GET_GROUP_LIST_FAILED;	
							 }
						 }else{
							 message.what= GET_GROUP_LIST_FAILED;
						 }
	            	} catch (SocketTimeoutException e) {
	            		System.out.println(""+e.getMessage());
	            		message.what= HTTP_TIMEOUT;
					} catch (ConnectException e) {
						message.what= NETWORK_CONNECTION_FAILS;
					}catch(Exception ee){
						System.out.println(""+ee.getMessage());
						message.what= GET_GROUP_LIST_FAILED;
					}
	            	
	            	// Each request sends exactly one message, whichever path it takes.
	            	myHandler.sendMessage(message);  //发送消息
	            }
	       }).start();
	}
	
	/**
	 * The body has the form {"roomName":...,"items":[...]}, where the room name is the single
	 * space from getRoomName.
	 */
	public String getGroupData(){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"roomName\":\"" + getRoomName() + "\",");
		sb.append("\"items\":" + getItems());
		sb.append("}");
		return sb.toString();
	}
	
	private String getRoomName(){
		return " ";
	}
	
	/**
	 * Flattens the selection into unique accounts, using the comma-wrapped string as a seen-set.
	 * Partner a followed by a group with members a and b gives ",a," and then ",a,b,", so a is
	 * added once.
	 */
	private String getItems(){
		String account = ",";
		JSONArray array = new JSONArray();
		for(ContactSelect p : mCheckContacts){
			if(p.getType() == 0){
				if(!account.contains("," + p.getPartner().getId() + ",")){
					JSONObject json = new JSONObject();
					try {
						json.put("account", p.getPartner().getId());
						json.put("employeeName", p.getPartner().getName());

					} catch (JSONException e) {
						e.printStackTrace();
					}
					array.put(json);
					account = account + p.getPartner().getId() + ",";
				}
			}else if(p.getType() == 1){
				Group g = p.getGroup();
				ArrayList<GroupMember> mg = g.getMemberList();
				for(GroupMember m : mg){
					if(!account.contains("," + m.getAccount() + ",")){
						JSONObject json = new JSONObject();
						try {
							json.put("account", m.getAccount());
							json.put("employeeName", m.getEmployeeName());

						} catch (JSONException e) {
							e.printStackTrace();
						}
						array.put(json);
						account = account + m.getAccount() + ",";
					}
				}
			}
			
		}
		return array.toString();
	}
	
	protected void showProgressDialog(String title,String message) {
		//显示 读取框
		pbDialog = new GarratiaProgressDialog(this);		        
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
        pbDialog.show();
		pbDialog.setCancelable(true);
	}
	
	protected void closeProgressDialog(){
		//隐藏 读取框
		if(null != pbDialog){
			if (pbDialog.isShowing()) {
				pbDialog.dismiss();
		 		pbDialog = null;		    	
					}
			}
		}
	
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 60 dp at density 1.5 gives
		// 90.5, which becomes 90 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 90 px at density 1.5 gives 60.5, which becomes 60 dp.
		return (int) (pxValue / scale + 0.5f);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==RESULT_OK&&requestCode==REQUESTCODE11) {
			mRelativeLayout.setVisibility(View.VISIBLE);
			// For each returned account, a Partner with that id is selected unless a partner chip
			// with that id already exists. So a person listed as both workmate and friend is added
			// only once.
			List<String> accountList = data.getExtras().getStringArrayList("account");
			if(accountList != null){
				for(String mAccount : accountList){
					for(List<Object> m : mList){
						for(Object o : m){
							if(o instanceof Partner){
								Partner p = (Partner)o;
								boolean isExs = false;
								for(ContactSelect cs:mCheckContacts){
									// group selections carry no partner
									if(cs.getPartner() != null && cs.getPartner().getId().equals(mAccount)){
										isExs = true;
										break;
									}
								}
								if(p.getId().equals(mAccount)&&!isExs){
									ContactSelect contactSelect = new ContactSelect();
									contactSelect.setType(0);
									contactSelect.setPartner(p);
									mCheckContacts.add(contactSelect);
									p.setSortLetters("1");
								}
							}
						}
					}
				}
			}
			// Message 69 expands every section and refreshes both adapters.
			Message msg = new Message();
			msg.what = 69;
			myHandler.sendMessage(msg);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the selected flags on the shared Config objects so the next screen that lists
		// them starts with nothing selected.
		for(Partner partner : Config.public_friends){
			partner.setSortLetters("");
		}
		for(Partner partner : Config.public_workmates){
			partner.setSortLetters("");
		}
		for(Group group : Config.public_groups){
			group.setIsCheck("0");
		}
	}
}
