/*
 * Shows a picker in which the user ticks groups, workmates and friends in a three-section
 * expandable list, then returns the choice to the caller or acts on it, depending on the "type"
 * extra. The candidates are the shared Config collections. A selection is recorded twice: as a
 * flag on each Partner (sortLetters) or Group (isCheck), and as ContactSelect entries in
 * mCheckContacts, which backs the horizontal strip of chosen items. List clicks, strip clicks and
 * search results update both records and then post a message to myHandler, which refreshes the
 * adapters. The OK button returns id lists through setResult, opens a chat room, or calls
 * createGroup, which posts the selection to the server on a worker thread and reports back through
 * myHandler.
 */
package com.belvolin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.adapter.IBUSelectCheckNewAdapter;
import com.belvolin.adapter.IBUSelectContactNewAdapter;
import com.belvolin.schedule.IBUScheduleActivity;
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
import com.brinevo.ibu.menuview.announcement.Jurisdiction_Activity;
import com.brinevo.ibu.menuview.oa.AddApplyActivity;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IBUSelectContactNewActivity extends BaseActivity {
	
	/**
	 * Created by showProgressDialog and set back to null by closeProgressDialog, but only after a
	 * dialog that was still showing is dismissed.
	 */
	private GarratiaProgressDialog pbDialog;
    /**
     * Filled by getGroupData on the UI thread before createGroup starts its worker thread, which
     * then reads it as the POST body.
     */
    private String req;					//请求参数
    /**
     * Written by the worker thread from the server's "tip" field and shown by the handler's error
     * toasts; if parsing fails it keeps its earlier value.
     */
    private String mResultString;		//返回消息
    private TextView title;
    
    private ImageButton ImageButtonBack;
    private ExpandableListView mExpandableListView;
    private EditText mEditText;
    private GridView mGridView;
    private Button mButtonOk;
    private RelativeLayout mRelativeLayout;
    private RelativeLayout mRelativeLayoutMove;
    
	/**
	 * Index 0 holds groups, 1 holds workmates and 2 holds friends; the child click listener relies
	 * on this order to cast section 0 to Group and the others to Partner.
	 */
	private List<List<Object>> mList = new ArrayList<List<Object>>(); 	// 存放主界面显示的信息
	private IBUSelectContactNewAdapter mAdapter;   // SelectList 主界面的适配器 依赖 mList 内的元素变化而变化
	/**
	 * Entries with type 0 wrap a Partner and entries with type 1 wrap a Group; the strip's grid
	 * positions match indexes in this list.
	 */
	private ArrayList<ContactSelect> mCheckContacts = new ArrayList<ContactSelect>();    // 选中的对象 存放源头
	private IBUSelectCheckNewAdapter mCheckAdapter; // 选中对象的适配器 依赖 mCheckContacts 内的元素变化而变化
	
	private InputMethodManager imm;
	
	private static final int GET_GROUP_LIST = 21001;              		// 获取分组列表
    private static final int GET_GROUP_LIST_SUCCESS = 2100101;    		// 获取分组列表成功
    private static final int GET_GROUP_LIST_FAILED = 2100102;     		// 获取分组列表失败
    private static final int NETWORK_CONNECTION_FAILS = 2100103;  		// 网络连接失败
    private static final int HTTP_TIMEOUT = 2100104;               		// 网络超时
    private static final int REQUESTCODE11 = 401;                      // 搜索联系人
	
	/**
	 * The code also handles 6 and 7 (preloaded selection returned as id lists) and 11, 12 and 13
	 * (returned through processResult).
	 */
	private int mType = 0;  // 0：创建分组，2：添加分组人员，3：单聊，8：发起聊天
	/**
	 * Partner ids. Types 6 and 7 replace it with the "members" extra, type 2 keeps it in step on
	 * every tick, and the other types rebuild it when OK is pressed.
	 */
	private ArrayList<String> mCheck = new ArrayList<String>();
	private ArrayList<String> mGroupChecks = new ArrayList<String>();
	private Bundle bundle;
	private String types;
	/**
	 * Set by the worker thread from the server's "roomId"; the type 8 success branch opens this
	 * room. Locals of the same name in the OK handler shadow it.
	 */
	private String roomID;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.ibu_select_contact); 
		// Read before initView because initView uses it to choose the title text.
		types = getIntent().getStringExtra("types");
		
		initView();
		initData(); 
	}
	
	void initView() {
		ImageButtonBack = (ImageButton)findViewById(R.id.ibu_select_contact_back);
		mExpandableListView = (ExpandableListView) findViewById(R.id.ibu_main_elv_contact);
		mEditText = (EditText) findViewById(R.id.ibu_select_conacts_et);
		mGridView = (GridView) findViewById(R.id.ibu_select_contact_gv);
		mButtonOk = (Button) findViewById(R.id.ibu_select_contact_btnok);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.ibu_select_contact_title);
		mRelativeLayoutMove = (RelativeLayout) findViewById(R.id.ibu_select_conacts_rlmove);
		title = (TextView)findViewById(R.id.textView1);
		// Any other value leaves the layout's title unchanged; type 8 later overrides the title in
		// initData.
		if(!TextUtils.isEmpty(types)){
			switch (types) {
			case "addapplycsdx":
				title.setText("选择传阅用户");
				break;
			case "addapplysp":
				title.setText("选择审批用户");
				break;
			}
		}
	}
	
	void initData() { 
		bundle = getIntent().getExtras();
		// A missing "type" extra gives 0, the create-group mode.
		mType = bundle.getInt("type", 0);
		
		if(mType==8){
			title.setText("发起聊天");
		}
		
		ImageButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ArrayList<Object> mWorks = new ArrayList<Object>();
		ArrayList<Object> mFriends = new ArrayList<Object>();
		ArrayList<Object> mGroups = new ArrayList<Object>();

		// Only groups whose isGroup value is "1" are offered.
		for (Group g : Config.public_groups) {
			if(g.getIsGroup().equals("1")){
				mGroups.add(g);
			}
		}
		// The sections hold the same Partner objects as Config, so check flags set here stay on
		// those shared objects until onDestroy resets them.
		mWorks.addAll(Config.public_workmates);
		mFriends.addAll(Config.public_friends);
		
		// Types 6 and 7 preload an earlier selection: matching partners and groups are flagged and
		// added to mCheckContacts, and OK is enabled so the caller can resubmit the selection
		// unchanged.
		if (mType == 6 || mType==7) {
			mCheck = bundle.getStringArrayList("members");
			if (mCheck.size() > 0) {
				for (Object m : mWorks) {
					Partner p = (Partner) m;
					if (mCheck.contains(p.getId())) {
						p.setSortLetters("1");
						
						ContactSelect contactSelect = new ContactSelect();
						contactSelect.setType(0);
						contactSelect.setPartner(p);
						mCheckContacts.add(contactSelect);
					}
				}
				for (Object m : mFriends) {
					Partner p = (Partner) m;
					if (mCheck.contains(p.getId())) {
						p.setSortLetters("1");
						
						ContactSelect contactSelect = new ContactSelect();
						contactSelect.setType(0);
						contactSelect.setPartner(p);
						mCheckContacts.add(contactSelect);
					}
				}
			}
			
			mGroupChecks = bundle.getStringArrayList("groups");
			if (mGroupChecks.size() > 0) {
				for (Object m : mGroups) {
					Group g = (Group) m;
					if (mGroupChecks.contains(g.getId())) {
						g.setIsCheck("1");
						
						ContactSelect contactSelect = new ContactSelect();
						contactSelect.setType(1);
						contactSelect.setGroup(g);
						mCheckContacts.add(contactSelect);
					}
				}
			}
			
			mButtonOk.setEnabled(true);
		}

		mList.add(mGroups);
		mList.add(mWorks);
		mList.add(mFriends);
		
		// The adapter is given myHandler so it can post to the same message loop.
		mAdapter = new IBUSelectContactNewAdapter(this, mList, myHandler);
		
		mExpandableListView.setAdapter(mAdapter);
		mExpandableListView.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,long id) {
				// Returning false keeps the default expand and collapse behaviour.
				return false;
			}
		});
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Section 0 holds Group objects; every other section holds Partner objects.
				if(groupPosition == 0) {
					IBUSelectContactNewAdapter.MemberNHolder holder = (IBUSelectContactNewAdapter.MemberNHolder) v.getTag();
					Group g = (Group) mList.get(groupPosition).get(childPosition);
					String mCheckString = g.getIsCheck();
					// A null, "0" or empty flag counts as unchecked. Ticking adds an entry only if
					// none with the same group id exists, so a group is never listed twice.
					if (mCheckString == null || mCheckString.equals("0") || mCheckString.equals("")) {
						g.setIsCheck("1");
						boolean isChecked = false;
						for(ContactSelect pp : mCheckContacts) {
							if(pp.getType()==1 && pp.getGroup().getId().equals(g.getId())) {
								isChecked = true;
								break;
							}
						}
						if(!isChecked) {
							ContactSelect contactSelect = new ContactSelect();
							contactSelect.setType(1);
							contactSelect.setGroup(g);
							mCheckContacts.add(contactSelect);
						}
					} else {
						g.setIsCheck("0");
						for (ContactSelect pp : mCheckContacts) {
							if (pp.getType() == 1 && pp.getGroup().getId().equals(g.getId())) {
								// The break is required: removing from an ArrayList inside a
								// for-each loop and then continuing would throw
								// ConcurrentModificationException.
								mCheckContacts.remove(pp);
								break;
							}
						}
					}
					// Toggling the row's checkbox directly keeps the visible row in step with the
					// new flag without a full list refresh.
					holder.mCheckBox.toggle();
				} else {
					IBUSelectContactNewAdapter.MemberNHolder holder = (IBUSelectContactNewAdapter.MemberNHolder) v.getTag();
					Partner p = (Partner) mList.get(groupPosition).get(childPosition);
					String mCheckString = p.getSortLetters();
					if (mCheckString == null || mCheckString.equals("0") || mCheckString.equals("")) {
						p.setSortLetters("1");
						boolean isChecked = false;
						for(ContactSelect pp : mCheckContacts) {
							if(pp.getType()==0 && pp.getPartner().getId().equals(p.getId())) {
								isChecked = true;
								break;
							}
						}
						if(!isChecked) {
							ContactSelect contactSelect = new ContactSelect();
							contactSelect.setType(0);
							contactSelect.setPartner(p);
							mCheckContacts.add(contactSelect);
						}
						// Only type 2 keeps mCheck updated on each tick, because its OK branch
						// returns mCheck as it stands.
						if (mType == 2) {
							if (!mCheck.contains(p.getId())) {
								mCheck.add(p.getId());
							}
						}
					} else {
						// Partners are cleared to "" rather than "0"; the test at the top of this
						// branch treats both as unchecked.
						p.setSortLetters("");
						for(ContactSelect pp : mCheckContacts) {
							if(pp.getType()==0 && pp.getPartner().getId().equals(p.getId())) {
								mCheckContacts.remove(pp);
								break;
							}
						}
						if(mType==2) {
							mCheck.remove(p.getId());
						}
					}
					holder.mCheckBox.toggle();
				}
				// Message 66 refreshes only the strip and the OK button, because the list row was
				// already toggled above.
				Message msg = new Message();
				msg.what = 66;
				myHandler.sendMessage(msg);
				
				return false;
			}
		});
		
		mExpandableListView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard whenever the list is touched; returning false lets scrolling
				// and clicks go on as usual.
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				return false;
			}
		});
		
		if (mType == 8) {
			// Section 2 is the friends list, opened straight away when starting a chat.
			mExpandableListView.expandGroup(2);
		}

		mCheckAdapter = new IBUSelectCheckNewAdapter(this,mCheckContacts);
		mGridView.setAdapter(mCheckAdapter);

		mButtonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mType == 0) {
					if (mCheckContacts.size() > 0) {
						createGroup();
					} else {
						Toast.makeText(IBUSelectContactNewActivity.this, "请选择群组成员", Toast.LENGTH_SHORT).show();
					}
				} else if (mType == 2) {
					// Type 2 returns the ids kept in mCheck, so it needs no rebuild from
					// mCheckContacts.
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setClass(IBUSelectContactNewActivity.this, IBUGroupInfoActivity.class);
					bundle.putStringArrayList("members", mCheck); 
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				} else if (mType == 3) {
					// Exactly one selected partner opens a direct chat with that partner's id, and
					// any other selection creates a group. With no selection, nothing happens.
					if (mCheckContacts.size() == 1 && mCheckContacts.get(0).getType() == 0) {
						String roomID = mCheckContacts.get(0).getPartner().getId();
						
						Bundle bundle = new Bundle();
						Intent intent = new Intent();
						intent.setClass(IBUSelectContactNewActivity.this, ChatRoomActivity.class);
						bundle.putString("chatRoomId", roomID);
						bundle.putInt("type", 1);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					} else if (mCheckContacts.size() >= 1) {
						createGroup();
					}
				} else if (mType == 6) {
					// The id lists are rebuilt from mCheckContacts so the result matches the strip
					// exactly, including items removed through the strip.
					mCheck.clear();
					mGroupChecks.clear();
					for (ContactSelect mcc:mCheckContacts ) {
						if (mcc.getType() == 0) {
							mCheck.add(mcc.getPartner().getId());
						} else if (mcc.getType() == 1) {
							mGroupChecks.add(mcc.getGroup().getId());
						}
					}
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setClass(IBUSelectContactNewActivity.this, IBUBusinessCircleActivity.class);
					bundle.putStringArrayList("members", mCheck);
					bundle.putStringArrayList("groups", mGroupChecks);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();

				} else if (mType == 7) {
					mCheck.clear();
					mGroupChecks.clear();
					for (ContactSelect mcc:mCheckContacts ) {
						if (mcc.getType() == 0) {
							mCheck.add(mcc.getPartner().getId());
						} else if (mcc.getType() == 1) {
							mGroupChecks.add(mcc.getGroup().getId());
						}
					}
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setClass(IBUSelectContactNewActivity.this, IBUBusinesShareRightActivity.class);
					bundle.putStringArrayList("members", mCheck);
					bundle.putStringArrayList("groups", mGroupChecks);
					intent.putExtras(bundle); 
					setResult(RESULT_OK, intent);
					finish();
				} else if (mType == 8) {
					mCheck.clear();
					mGroupChecks.clear();
					//如果选择的是一个人或一个群
					if(mCheckContacts.size() == 1){
						Bundle bundle = new Bundle();
						Intent intent = new Intent();
						intent.setClass(IBUSelectContactNewActivity.this, ChatRoomActivity.class);
						String roomID = "";
						String roomName = "";
						for (ContactSelect mcc : mCheckContacts) {
							if (mcc.getType() == 0) {
								roomID = mcc.getPartner().getId();
								roomName = mcc.getPartner().getName();
								bundle.putInt("type", 1);
							} else if (mcc.getType() == 1) {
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
					} else if (mCheckContacts.size() == 0) {//如果未选择好友或群
						Toast.makeText(IBUSelectContactNewActivity.this, "请选择分组或者好友同事" , Toast.LENGTH_SHORT).show();	
					} else { //创建群聊
						createGroup(); 
					}
				} else if (mType == 11) {
					// Types 11, 12 and 13 differ only in the class set on the result intent.
					processResult(IBUScheduleActivity.class);
				} else if (mType == 12) {
					processResult(AddApplyActivity.class);
				} else if (mType == 13) {
					processResult(Jurisdiction_Activity.class);
				}
			}    
		});

		mEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the title bar, then starts the search area 45dp lower and slides it to its
				// new place over 200ms; fillAfter keeps it at the end position.
				mRelativeLayout.setVisibility(View.GONE);

				int[] location = new int[2];
				mRelativeLayoutMove.getLocationInWindow(location);
				int w = dip2px(IBUSelectContactNewActivity.this, 45);
				TranslateAnimation animation = new TranslateAnimation(0, 0, w, 0);
				animation.setInterpolator(new LinearInterpolator());
				animation.setDuration(200);
				animation.setFillEnabled(true);
				animation.setFillAfter(true);
				mRelativeLayoutMove.startAnimation(animation);

				Intent intent = new Intent();
				intent.setClass(IBUSelectContactNewActivity.this, IBUSelectContactSearchActivity.class);
				// Builds a comma-prefixed id string from the selection, expanding each group into
				// its member accounts. For example, partner "a" plus a group with members "b" and
				// "c" gives ",a,b,c". This local shadows the mCheck field.
				String mCheck = "";
				if (mCheckContacts.size() > 0) {
					for (ContactSelect p : mCheckContacts) {
						if (p.getType() == 0) {
							mCheck += "," + p.getPartner().getId();
						} else if (p.getType() == 1) {
							Group g = p.getGroup();
							ArrayList<GroupMember> gMembers = g.getMemberList();
							for (GroupMember gm : gMembers) {
								mCheck += "," + gm.getAccount();
							}
						}
					}
				}
				Bundle bundle = new Bundle();
				bundle.putString("check", mCheck);
				bundle.putInt("type", 2);
				intent.putExtras(bundle);
				// The search screen's answer comes back through onActivityResult under
				// REQUESTCODE11.
				startActivityForResult(intent, REQUESTCODE11);
			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// The grid's position is an index into mCheckContacts, because the strip adapter
				// is built over that list.
				ContactSelect contactSelect = mCheckContacts.get(arg2);
				String account = "";
				if (contactSelect.getType() == 0) {
					account = contactSelect.getPartner().getId();
				} else if (contactSelect.getType() == 1) {
					account = contactSelect.getGroup().getId();
				}
				// Clears the check flag on the matching object in whichever section holds it;
				// indexOf finds it through equals.
				for(int i=0;i<mList.size();i++) {
					List<Object> ll = mList.get(i);
					Partner p = contactSelect.getPartner();
					Group g = contactSelect.getGroup();
					if(p!=null && ll.contains(p)) {
						int pIndex = ll.indexOf(p);
						((Partner)ll.get(pIndex)).setSortLetters("0");
					}
					if(g!=null && ll.contains(g)) {
						int gIndex = ll.indexOf(g);
						((Group)ll.get(gIndex)).setIsCheck("0");
					}

				}
				// mCheck and mGroupChecks are kept in step for types 2, 6 and 7. The other types
				// rebuild them from mCheckContacts when OK is pressed.
				if (mType == 2||mType == 6||mType==7) {
					mCheck.remove(account);
					mGroupChecks.remove(account);
				}
				// Removal by index comes after the loop so that arg2 still points at the tapped
				// entry while the flags are cleared.
				mCheckContacts.remove(arg2);
				Message msg = new Message();
				msg.what = 68;
				myHandler.sendMessage(msg);
			}
		});

		// Message 1, sent after 2000ms, refreshes the list and the strip and enables OK once.
		Message msg = new Message();
		msg.what = 1;
		myHandler.sendMessageDelayed(msg, 2000);    
	}

	/**
	 * Returns partner ids taken from getIDS and group ids from getId as "members" and "groups",
	 * then finishes with RESULT_OK.
	 */
	private void processResult (Class clazz) {
		mCheck.clear();
		mGroupChecks.clear();
		for (ContactSelect mcc:mCheckContacts ) {
			if (mcc.getType() == 0) {
				mCheck.add(mcc.getPartner().getIDS());
			} else if (mcc.getType() == 1) {
				mGroupChecks.add(mcc.getGroup().getId());
			}
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(IBUSelectContactNewActivity.this, clazz);
		bundle.putStringArrayList("members", mCheck);
		bundle.putStringArrayList("groups", mGroupChecks);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * The field is set while the activity is being created on the main thread, so messages sent
	 * from createGroup's worker thread are handled on that thread. Returning false reports the
	 * message as not consumed.
	 */
	public Handler myHandler = new Handler(new Handler.Callback() {
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// Startup refresh.
			reflushUI(0);
			reflushCheckUI();
			break;
		case 66:
			// After a list tick.
			reflushCheckUI();
			break;
		case 68:
			// After an item is removed from the strip.
			reflushCheckUI();
			reflushUI(0);
			break;
		case 69:
			// After a search result, every section is expanded so the newly flagged partner can be
			// seen.
			for(int i=0;i<mList.size();i++) {
				mExpandableListView.expandGroup(i);
			}
			reflushCheckUI();
			reflushUI(0);
			break;
		// Type 0 returns to the caller, type 3 broadcasts "DownLoadsMyGroups" and closes, and type
		// 8 also broadcasts and then opens the new room.
		case GET_GROUP_LIST_SUCCESS:
			if (mType == 0) {   //创建群组
				closeProgressDialog(); 
				Intent intent = new Intent();
				intent.setClass(IBUSelectContactNewActivity.this, IBUGroupActivity.class);
				setResult(RESULT_OK, intent);
				finish();
			} else if (mType == 3) { //刷新列表
				Intent intent = new Intent("DownLoadsMyGroups");
				IBUSelectContactNewActivity.this.sendBroadcast(intent);
				closeProgressDialog();
				finish();
			} else if (mType == 8) {  //发起聊天群成功
				closeProgressDialog();
				Intent intent = new Intent("DownLoadsMyGroups");
				IBUSelectContactNewActivity.this.sendBroadcast(intent);

				Bundle bundle = new Bundle();
				Intent intent2 = new Intent();
				intent2.setClass(IBUSelectContactNewActivity.this, ChatRoomActivity.class);
				// For partner entries, each name is appended after a "、" separator and the loop
				// stops once k reaches 3. Names X, Y, Z and W give "、X、Y、Z", and substring(1) then
				// yields "X、Y、Z".
				int k = 0;
				String roomName = "";
				for(int i = 0; i<mCheckContacts.size(); i++) {
					k++;
					ContactSelect mcc = mCheckContacts.get(i);
					if (mcc.getType() == 0) {
						roomName = roomName + "、" + mcc.getPartner().getName();
						if (k == 3) {
							break;
						}
					} else if(mcc.getType() == 1) {
						ArrayList<GroupMember> gm = mcc.getGroup().getMemberList();
						for (int j = 0; j < gm.size(); j++) {
							k++;
							GroupMember m = gm.get(j);
							roomName = roomName + "、" + m.getEmployeeName();
							if (k == 3) {
								break;
							}
						}
						roomName = "、" + mcc.getGroup().getName();
					}
				}
				bundle.putInt("type", 2);
				bundle.putString("chatRoomId",roomID);
				bundle.putString("chatRoomName",roomName.substring(1));
				intent2.putExtras(bundle);
				startActivity(intent2);
				finish();
			}
			break;
		case GET_GROUP_LIST_FAILED:
			closeProgressDialog();
			Toast.makeText(IBUSelectContactNewActivity.this, mResultString, Toast.LENGTH_SHORT).show();
			break;
        // These are the server codes that createGroup maps to show the server's tip text.
        case -1:
        case -2:
        case 505:
        case -3:
            closeProgressDialog();
            Toast.makeText(IBUSelectContactNewActivity.this, mResultString, Toast.LENGTH_SHORT).show();
            break;
        case NETWORK_CONNECTION_FAILS: // 网络连接失败
            closeProgressDialog();
            Toast.makeText(IBUSelectContactNewActivity.this, R.string.http_nocon, Toast.LENGTH_SHORT).show();
            break;
        case HTTP_TIMEOUT: // 网络超时
            closeProgressDialog();
            Toast.makeText(IBUSelectContactNewActivity.this, R.string.http_timeout, Toast.LENGTH_SHORT).show();
            break;
        }
        return false;
    }
	});
	
	/**
	 * Only type 0 does any work, and it skips the refresh when mList is empty.
	 */
	public synchronized void reflushUI(int type) { 
		switch (type) {
		case 0:
			if (mList.size() > 0) {
				mAdapter.refresh();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Enables OK and sizes the strip at 60dp per selected item. For example, 3 items at density
	 * 2.0 give dip2px(180) = 360px, and an empty selection gives a width of 0.
	 */
	public synchronized void reflushCheckUI() {
		if (!mButtonOk.isEnabled()) {
			mButtonOk.setEnabled(true);
		}
		int width = dip2px(this, mCheckContacts.size() * 60);
		
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		mGridView.setLayoutParams(ll);

		mCheckAdapter.notifyDataSetChanged();
	}
	
	private void createGroup() {
        // The dialog is shown on the UI thread before the worker starts and is dismissed by the
        // handler whatever the outcome.
        showProgressDialog(getResources().getText(R.string.string_tip).toString(),getResources().getText(R.string.waiting_tip).toString());
        req = "";

        // 组装json
        req = getGroupData();
        new Thread(new Runnable() {
            public void run() {
                // 调用接口
            	String code = "";
                Message message = new Message();
                try {
                    String res = NetUtil.NewHttpPost(Config.IBU_ADDMUC, req,
                    		Config.USERNAME, GET_GROUP_LIST);

                    // An empty response counts as a failure. If JSON parsing fails, code stays "",
                    // which matches no case and also ends in GET_GROUP_LIST_FAILED.
                    if (!"".equals(res)) {
                        JSONObject jo = null;
                        try {
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                            mResultString = jo.getString("tip");
                            roomID = jo.getString("roomId");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        // Maps server codes to handler messages. "100" means success, and "101",
                        // "102", "202", "505" and "106" show the server's tip. Any other non-empty
                        // code is reported as GET_GROUP_LIST_FAILED.
                        if ("100".equals(code)) {
                            message.what = GET_GROUP_LIST_SUCCESS;
                        } else if ("202".equals(code)) {
                            message.what = -1;
                        }else if("505".equals(code)){
    				        message.what = 505;
    				    }else if("101".equals(code)){
                            message.what = -3;
                        }else if("102".equals(code)){
                            message.what = -3;
                        } else if ("106".equals(code)) {
                            message.what = -2;
                        } else {
                            message.what = GET_GROUP_LIST_FAILED;
                        }
                    } else {
                        message.what = GET_GROUP_LIST_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException ee) {
                    // 网络无法连接
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_GROUP_LIST_FAILED;
                }
                // Every path sets message.what, so the handler always gets exactly one message and
                // closes the dialog.
                myHandler.sendMessage(message);
            }
        }).start();    
	}
	
	/**
     * 功能描述：创建群组参数组装
     * @return
     */
    public String getGroupData() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"roomName\":\"" + getRoomName() + "\",");
        sb.append("\"items\":" + getItems());
        sb.append("}");
        
        return sb.toString();
    }

    private String getRoomName() {
    	return  " ";
    }
    
    /**
     * Flattens the selection into unique accounts, expanding groups into their members. The seen
     * list is a comma-wrapped string, so ",u1," cannot match inside ",u12,". For example, partner
     * u1 followed by a group with members u1 and u2 leaves ",u1,u2," and two array objects.
     */
    private String getItems() {
    	String account = ",";
    	JSONArray array = new JSONArray();
    	for (ContactSelect p : mCheckContacts) {
    		if (p.getType() == 0) {
    			if(!account.contains("," + p.getPartner().getId() + ",")) {
    				JSONObject json = new JSONObject();
        			try {
						json.put("account", p.getPartner().getId());
						json.put("employeeName", p.getPartner().getName());
					} catch (JSONException e) {
						e.printStackTrace();
					}
        			array.put(json);
        			account += p.getPartner().getId() + ",";
    			}
    		} else if(p.getType() == 1) {
    			Group g = p.getGroup();
    			ArrayList<GroupMember> mg = g.getMemberList();
    			for (GroupMember m : mg) {
    				if (!account.contains("," + m.getAccount() + ",")) {
    					JSONObject json = new JSONObject();
    					try {
							json.put("account", m.getAccount());
							json.put("employeeName", m.getEmployeeName());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						array.put(json);
						account += m.getAccount() + ",";
    				}
    			}
    		}
    	}
    	return array.toString();
    }
    
    protected void showProgressDialog(String title,String message){
        pbDialog = new GarratiaProgressDialog(this);
        pbDialog.setTitle(title);
        pbDialog.setMessage(message);
        pbDialog.setCanceledOnTouchOutside(false);
        pbDialog.show();
        // Back can dismiss the dialog, but touching outside cannot; the worker thread keeps
        // running either way.
        pbDialog.setCancelable(true);
    }
    
    protected void closeProgressDialog() {
        if (pbDialog != null) {
            if (pbDialog.isShowing()) {
                pbDialog.dismiss();
                pbDialog = null;
            }
        }
    }

	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 45dp at density 1.5 gives 67.5 + 0.5 = 68.
		return (int) (dpValue * scale + 0.5f);
	}

	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The inverse conversion: 90px at density 1.5 gives 60 + 0.5, truncated to 60.
		return (int) (pxValue / scale + 0.5f);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result for REQUESTCODE11 is handled; other results do nothing here.
		switch (resultCode) {
		case RESULT_OK:
			// 根据requestCode来区别相应的返回操作
			switch (requestCode) {
			case REQUESTCODE11:
				// 搜索页面选中的联系人
				mRelativeLayout.setVisibility(View.VISIBLE);
				String mAccount = data.getExtras().getString("account");
				if (mAccount != null) {
					// Every Partner in any section whose id equals the returned account is marked,
					// and the account is added to the selection once unless already selected.
					boolean exists = false;
					// Checks the whole selection first so that the account is not added again if
					// it was ticked earlier.
					for (ContactSelect cs : mCheckContacts) {
						if (cs.getType() == 0 && cs.getPartner().getId().equals(mAccount)) {
							exists = true;
						}
					}
					for (List<Object> m : mList) {
						for (Object o : m) {
							if (o instanceof Partner) {
								Partner p = (Partner) o;
								if (p.getId().equals(mAccount)) {
									if (!exists) {
										ContactSelect contactSelect = new ContactSelect();
										contactSelect.setType(0);
										contactSelect.setPartner(p);
										mCheckContacts.add(contactSelect);
										exists = true;
									}
									// The flag is set on every matching Partner, so an id listed
									// under both workmates and friends shows as checked in both
									// sections.
									p.setSortLetters("1");
									if (mType == 2 && !mCheck.contains(p.getId())) {
										mCheck.add(p.getId());
									}
								}
							}
						}
					}
				}
				// Message 69 is sent even when no account came back, so the list is still expanded
				// and refreshed.
				Message msg = new Message();
				msg.what = 69;
				myHandler.sendMessage(msg);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the flags on the shared Config objects so the next picker starts with nothing
		// checked; partners are cleared to "" and groups to "0".
		for (Partner partner:Config.public_friends) {
			partner.setSortLetters("");
		}
		for (Partner partner:Config.public_workmates) {
			partner.setSortLetters("");
		}
		for (Group group:Config.public_groups) {
			group.setIsCheck("0");
		}
	}
}
