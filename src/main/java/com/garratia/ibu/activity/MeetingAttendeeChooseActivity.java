/*
 * Shows a paged, letter-indexed list of contacts from which the user ticks participants, then
 * returns the chosen ids, names and phones to the caller or first creates a group chat room with
 * them. Pages are fetched on background threads, and the results come back through myHandler to
 * the main thread, where reflushUI sorts them and rebuilds the adapter. The three participant
 * lists are shared by the click handler, the confirm button, the room-creation thread and the
 * result bundles. The "flag" extra decides the title, which detail screen the result intent names,
 * and whether confirming creates a chat room before finishing.
 */
package com.garratia.ibu.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.velvilia.xmpp.ChatRoom;
import com.velvilia.xmpp.ChatRoomsManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.view.CharacterParser;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.SideBar;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参会人列表
 */
public class MeetingAttendeeChooseActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
	private ImageView goBack;
	private ImageView beSure = null;
	private TextView topTextView = null;
	private PullToRefreshView mPullToRefreshView;
	private ListView listView;
	private CharacterParser characterParser;
	/**
	 * Accumulated rows across pages; a header refresh clears it before adding, a footer load
	 * appends to it.
	 */
	private ArrayList<Partner> partners = new ArrayList<Partner>();
	private PinyinComparator pinyinComparator;
	private GarratiaProgressDialog pbDialog;
	private SideBar sideBar;
	private TextView dialog;
	private MySortAdapter myAdapter;

	/**
	 * Both page counters are overwritten from the server response on the worker thread, so the
	 * next footer load starts from the page the server last reported.
	 */
	int totalpage;
	int currentpage = 1;
	
	private static DisplayImageOptions Options;
	private static ImageLoader imageLoader = ImageLoader.getInstance();
	private static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Passed to NetUtil.HttpPost alongside the URL and form body; the values below are the
	 * message.what codes myHandler switches on.
	 */
	public static final int GET_SHORTMESSAGE_LIST = 1001;

	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
	public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;

	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;
	
	public static final int ADD_SMALLMEETING_SUCCESS = 100105;
	public static final int ADD_SMALLMEETING_FAILED = 100106;
	
	/**
	 * Form body built by appending in getList, so each refresh path resets it to empty before
	 * calling getList again.
	 */
	private String req = "";
	/**
	 * Caller mode from the "flag" extra; while it stays empty the confirm button does nothing.
	 */
	private String flag = "";
	/**
	 * Three lists kept in step by the item click handler and sent back as result extras; an empty
	 * field is skipped when adding, so they line up by index only when every chosen partner has
	 * all three values.
	 */
	private ArrayList<String> participantIds = null;
	private ArrayList<String> participantNames = null;
	private ArrayList<String> participantPhones = null;
	
	/**
	 * Builds the screen only when Config.USERNAME is set; otherwise the activity stays empty.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Config.USERNAME != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.layout_attendeechooselist);
			initView();
			initData();
		}
	}

	public void initView() {
		goBack = (ImageView) findViewById(R.id.leftImage);
		beSure = (ImageView) findViewById(R.id.rightImage);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		topTextView = (TextView) findViewById(R.id.toptext);
		listView = (ListView) findViewById(R.id.listView);
	}

	/**
	 * Wires the buttons, list and side bar, starts loading page 1, then reads the caller's extras.
	 * The first fetch runs on a worker thread and its result is handled after onCreate returns, so
	 * reflushUI already sees any participant lists taken from the extras below.
	 */
	private void initData() {
		participantIds = new ArrayList<String>();
		participantNames = new ArrayList<String>();
		participantPhones = new ArrayList<String>();
		
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		beSure.setBackgroundResource(R.xml.ok_selector);
		beSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In "smallmeeting" mode with nobody chosen, the success message is sent directly
				// so the activity finishes with an empty selection; with a selection, a chat room
				// is created first and finish waits for its result message.
				if(!"".equals(flag))
				{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					if("smallmeeting".equals(flag))
					{
						if(participantIds.size() == 0)
						{
							Message message = new Message();
							message.what = ADD_SMALLMEETING_SUCCESS;
							myHandler.sendMessage(message);
						}else{
							//创建聊天室
							createSmallMeeting();
						}
					}else if("projectcheck".equals(flag))
					{
						intent.setClass(MeetingAttendeeChooseActivity.this, ProjectCheckDetailActivity.class);
					}else if("costapproval".equals(flag))
					{
						intent.setClass(MeetingAttendeeChooseActivity.this, CostApprovalDetailActivity.class);
					}else if("changeapproval".equals(flag))
					{
						intent.setClass(MeetingAttendeeChooseActivity.this, ProjectChangeApprovalDetailActivity.class);
					}else if("policyapproval".equals(flag))
					{
						intent.setClass(MeetingAttendeeChooseActivity.this, PolicyApprovalDetailActivity.class);
					}else if("continueapproval".equals(flag))
					{
						intent.setClass(MeetingAttendeeChooseActivity.this, ContinueApprovalDetailActivity.class);
					}else if("smallmeetinggroup".equals(flag))
					{
						intent.setClass(MeetingAttendeeChooseActivity.this, ChatRoomGroupActivity.class);
					}
					// Extras are set for every mode, and setResult is called here too; in
					// "smallmeeting" mode the success handler later replaces this result with one
					// that also carries flag "success".
					bundle.putStringArrayList("participantIds", participantIds);
					bundle.putStringArrayList("participantNames", participantNames);
					bundle.putStringArrayList("participantPhones", participantPhones);
					intent.putExtras(bundle);
					setResult(RESULT_OK,intent); 
					// Every mode except "smallmeeting" finishes right away.
					if(!"smallmeeting".equals(flag))
					{
						finish();
					}
				}
			}
		});
		
		
		
		// Stored in a static field because the static adapter reads it in getView; images get
		// 5-pixel rounded corners and are cached in memory and on disk.
		Options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(5)).build();
		
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				if (myAdapter == null) {
					return;
				}
				// The letter's char code is the section number, so touching "B" looks up section
				// 66, and -1 means no row starts with that letter.
				int position = myAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}

			}
		});
		listView.setDivider(MeetingAttendeeChooseActivity.this.getResources().getDrawable(R.drawable.line_list));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// The row's check state is kept in the static isSelected map by position, because
				// recycled row views are re-checked from that map in getView.
				MySortAdapter.ViewHolder holder = (MySortAdapter.ViewHolder) view.getTag();
				holder.chooseit.toggle();
				MySortAdapter.isSelected.put(position, holder.chooseit.isChecked());
				
				String id = partners.get(position).getId();
				String name = partners.get(position).getName();
				String phone = partners.get(position).getPhone();
				
				if(holder.chooseit.isChecked())
				{
					if(participantIds.size() != 0)
					{
						for(int i = 0 ; i < participantIds.size();i++)
						{
							if(!partners.get(position).getId().equals(participantIds.get(i)))
							{
								if(id != null && !"".equals(id) )
								{
									participantIds.add(id);
								}
								if(name != null && !"".equals(name) )
								{
									participantNames.add(name);
								}
								if(phone != null && !"".equals(phone) )
								{
									participantPhones.add(phone);
								}
								break;
							}
						}
					}else{
						if(id != null && !"".equals(id) )
						{
							participantIds.add(id);
						}
						if(name != null && !"".equals(name) )
						{
							participantNames.add(name);
						}
						if(phone != null && !"".equals(phone) )
						{
							participantPhones.add(phone);
						}
					}
				}else{
					// Unchecking removes the first equal value from each list, matched by value
					// rather than by index.
					if(participantIds.size()>0)
					{
						participantIds.remove(id);
					}
					if(participantNames.size()>0)
					{
						participantNames.remove(name);
					}
					if(participantPhones.size()>0)
					{
						participantPhones.remove(phone);
					}
				}
				
			}
		});
		// Header refresh and footer paging call getList too; this first call passes refresh=true
		// so the handler replaces the list.
		getList(currentpage, true);
		
		Bundle bundle = this.getIntent().getExtras(); 
		if(bundle != null)
		{
			flag = bundle.getString("flag");
			if(bundle.getStringArrayList("participantIds") != null)
			{
				participantIds = bundle.getStringArrayList("participantIds");
				participantNames = bundle.getStringArrayList("participantNames");
				participantPhones = bundle.getStringArrayList("participantPhones");
			}
		}
		// Any flag other than "smallmeeting" gets the second title.
		if(!"".equals(flag))
		{
			if("smallmeeting".equals(flag))
			{
				topTextView.setText("选择参与人");
			}else{
				topTextView.setText("选择传阅人");
			}
		}
	}

	//创建聊天室
	public void createSmallMeeting() {
		// Builds the room on a worker thread; the message defaults to failure, so any exception or
		// null room ends in the failure toast and the screen stays open.
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = ADD_SMALLMEETING_FAILED;
				try{
					// Room name joins the chosen names with "、", e.g. names A, B, C give "A、B、C".
					StringBuffer roomName = new StringBuffer();
					for(int i=0;i<participantNames.size();i++)
					{
						roomName.append(participantNames.get(i));
						if(i<participantNames.size()-1)
						{
							roomName.append("、");
						}
					}
					//创建聊天室逻辑
					ChatRoom newRoom =  null;
					// The room id is a fresh 32-character hex string from getUUID.
					newRoom = ChatRoomsManager.getInstance().createChatRoom(getUUID(),roomName.toString());
					if(newRoom != null)
					{
						// Each chosen id is invited as id@domain using the configured server
						// domain.
						for(String pId:participantIds)
						{
							//处理添加成员逻辑
							newRoom.inviteContact(pId+"@"+Config.OPENFIRE_DOAMIN);
						}
						message.what = ADD_SMALLMEETING_SUCCESS;
					}
				}catch (Exception e1){
					System.out.println("" + e1.getMessage());
				}
				// Posts to myHandler so the result, success or failure, is handled on the main
				// thread.
				myHandler.sendMessage(message);
			}
		}).start();
		
		
	}
	
	//生成uuid操作
    public static String getUUID() {
		// Drops the four hyphens of the 8-4-4-4-12 UUID form by cutting at indices 8, 13, 18 and
		// 23, leaving 32 hex characters.
		String s = UUID.randomUUID().toString();
		return s.substring(0, 8) + s.substring(9, 13) + s.substring(14, 18)
				+ s.substring(19, 23) + s.substring(24);
	}
	
	/**
	 * Sends a POST for one page and posts a single message to myHandler whatever happens: arg1
	 * carries the refresh flag and obj the parsed partners on success. The progress dialog shown
	 * here is closed by the handler.
	 */
	public void getList(int currentpages, boolean refresh) {
		showProgressDialog(this.getResources().getText(R.string.string_tip).toString(), this.getResources().getText(R.string.waiting_tip).toString());
		// Appends to req, so callers must clear it first; the first call from initData starts from
		// the empty initial value.
		req += "username=" + Config.USERNAME;
		req += "&currentpage=" + currentpages;
		req += "&flag=1";
		new Thread(new Runnable() {
			@Override
			public void run() {
				String jsonData = "";
				String code = "";
				Message message = new Message();
				try {
					jsonData = NetUtil.HttpPost(Config.GET_CHANGER_LIST, req, GET_SHORTMESSAGE_LIST);
					// An empty response means failure; if the JSON cannot be parsed, code stays
					// empty and also falls through to failure.
					if (!"".equals(jsonData)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(jsonData);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// Server code 100 is success; 202, 505, 101 and 106 are mapped to the
						// handler codes -1, 505, -3 and -2, and anything else is a plain failure.
						if ("100".equals(code)) {// success
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
							
							// Page numbers arrive as strings and are parsed; a non-numeric value
							// throws and is caught below as failure.
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo.getString("currentpage"));
							
							JSONArray ja = jo.getJSONArray("items");
							ArrayList<Partner> loaded = new ArrayList<Partner>();

							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								Partner partner = new Partner();
								partner.setId(joo.getString("account"));
								partner.setName(joo.getString("name"));
								partner.setPhone(joo.getString("phone"));
								partner.setSex(joo.getString("sex"));
								partner.setHeaderImg(joo.getString("headerImg"));
								loaded.add(partner);
							}
							// The new rows are passed in the message rather than added here, so
							// partners is only changed on the main thread.
							message.arg1 = refresh ? 1 : 0;
							message.obj = loaded;

						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else if ("101".equals(code)) {
							message.what = -3;// 参数错误
						} else if ("106".equals(code)) {
							message.what = -2;
						} else {
							message.what = GET_SHORTMESSAGE_LIST_FAILED;
						}
					} else {
						message.what = GET_SHORTMESSAGE_LIST_FAILED;
					}
				} catch (SocketTimeoutException e) {
					// Timeouts and refused connections get their own toasts; any other exception
					// is treated as a failed list load.
					System.out.println("" + e.getMessage());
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
	 * Runs on the main thread and handles both list results and chat-room results.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_SHORTMESSAGE_LIST_SUCCESS:
				closeProgressDialog();
				// arg1 == 1 marks a header refresh, so existing rows are dropped before the new
				// page is added.
				if(msg.arg1 == 1){
					partners.removeAll(partners);
				}
				partners.addAll((ArrayList<Partner>) msg.obj);
				// Fewer than 10 rows in total hides the footer loader, since there is no further
				// page to pull.
				if(partners.size()<10){
					mPullToRefreshView.isFootViewShow(false);
				}
				mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
				reflushUI();
				break;
			case GET_SHORTMESSAGE_LIST_FAILED:
				closeProgressDialog();
				reflushUI();
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			// Codes 505 and -1 both send the user to the login screen and close this one, each
			// with its own toast.
			case 505:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case -1:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
				Intent mIntent = new Intent();
				mIntent.setClass(MeetingAttendeeChooseActivity.this, LoginActivity.class);
				startActivity(mIntent);
				finish();
				break;
			// A parameter error redirects to login only when no username is set; otherwise a toast
			// is shown.
			case -3:
				closeProgressDialog();
				if (Config.USERNAME == null || Config.USERNAME.trim().equals("")) {
					closeProgressDialog();
					Intent intent1 = new Intent();
					intent1.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent1);
					finish();
				} else {
					Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				}
				break;
			case -2:
				closeProgressDialog();
				reflushUI();
				break;
			// Returns the selection with flag "success"; reached after a room was created or when
			// "smallmeeting" was confirmed with nobody chosen.
			case ADD_SMALLMEETING_SUCCESS:
				Intent _intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("flag", "success");
				bundle.putStringArrayList("participantIds", participantIds);
				bundle.putStringArrayList("participantNames", participantNames);
				bundle.putStringArrayList("participantPhones", participantPhones);
				_intent.putExtras(bundle);
				setResult(RESULT_OK,_intent);
				finish();
				break;
			case ADD_SMALLMEETING_FAILED:
				Toast.makeText(getApplicationContext(),R.string.add_meeting_failed, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Rebuilds the list after every load: assigns letters, sorts, makes a fresh adapter, then
	 * restores check marks from participantIds.
	 */
	private synchronized void reflushUI() {

		filledSortData(partners);
		// 根据a-z进行排序源数据
		Collections.sort(partners, pinyinComparator);
		// A new adapter is created each time, so the side bar and getView always index the freshly
		// sorted list.
		myAdapter = new MySortAdapter(MeetingAttendeeChooseActivity.this, R.layout.layout_attendeechooselist_item, partners);
		listView.setAdapter(myAdapter);
		listView.setVisibility(View.VISIBLE);

		if (partners.size() > 0) {
			// Fills isSelected for every position from 0 to size-1; getView unboxes
			// isSelected.get(position), so each shown row needs an entry. A partner is ticked when
			// its id matches any chosen id.
			for(int i = 0; i<partners.size(); i++){
				boolean flag = false;
				for(int j = 0; j < participantIds.size();j++){
					if(partners.get(i).getId().equals(participantIds.get(j)))
					{
						flag = true;
						break;
					}else{
						flag = false;
					}
				}
				if(flag){
					MySortAdapter.isSelected.put(i, true);
				}else{
					MySortAdapter.isSelected.put(i, false);
				}
			}
			myAdapter.notifyDataSetChanged();
			listView.postInvalidate();
			listView.setBackgroundResource(R.drawable.background);
		} else {
			// An empty list shows the no-data background instead of rows.
			listView.setBackgroundResource(R.drawable.nodata);
		}
	}

	/**
	 * Closing here keeps a dialog from outliving the paused screen.
	 */
	@Override
	public void onPause() {
		this.closeProgressDialog();
		super.onPause();
	}

	/**
	 * Back simply finishes; no result is set unless the confirm button already set one.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 进度框
	 */
	protected void showProgressDialog(String title, String message) {
		// Each call creates a new dialog and replaces the pbDialog reference, so only the newest
		// one can be closed by closeProgressDialog.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	/*
	 * 关闭进度框
	 */
	protected void closeProgressDialog() {
		// Safe to call twice: once dismissed, pbDialog becomes null and later calls do nothing.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	/**
	 * Sets each partner's index letter from the first letter of the pinyin of its name.
	 */
	private void filledSortData(ArrayList<Partner> dataList) {
		for (Partner item : dataList) {
			String pinyin = characterParser.getSelling(item.getName());
			// Only A to Z count as letters, e.g. a pinyin starting with "z" gives "Z", while a
			// digit gives "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) { // 正则表达式，判断首字母是否是英文字母
				item.setSortLetters(sortString.toUpperCase());
			} else {
				item.setSortLetters("#");
			}
		}
	}
	
	/**
	 * Rows show a letter header only on the first partner of each letter group; sections are the
	 * char codes of the sort letters.
	 */
	public static class MySortAdapter extends ArrayAdapter implements SectionIndexer {
		private Context context;
		private int textViewId;
		private ArrayList<Partner> items;
		public MySortAdapter(Context context, int textViewResourceId, ArrayList<Partner> objects) {
			super(context, textViewResourceId, objects);
			this.context = context;
			this.items = objects;
			this.textViewId = textViewResourceId;
		}
		
		/**
		 * Static map shared with the activity, keyed by list position rather than partner id, so
		 * it must be rebuilt whenever the order changes, as reflushUI does.
		 */
		public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			Partner item = items.get(position);

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(textViewId, null);
				viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
				viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
				viewHolder.ivImage = (ImageView) convertView.findViewById(R.id.headimage);
				viewHolder.chooseit = (CheckBox) convertView.findViewById(R.id.chooseit);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// A header is shown when this row is the first with its letter, e.g. the first "B" row
			// at index 4 has section 66 and getPositionForSection(66) returns 4.
			int section = getSectionForPosition(position);

			if (position == getPositionForSection(section)) {
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(item.getSortLetters());
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
			}

			viewHolder.tvTitle.setText(item.getName());
			viewHolder.chooseit.setChecked(isSelected.get(position));
			// With no image URL a default picture is picked by sex, "0" giving the woman image;
			// otherwise the image loader fetches it.
			if(item.getHeaderImg().equals("")){//未获取图像
				viewHolder.ivImage.setImageResource(item.getSex().equals("0")?R.drawable.woman:R.drawable.man);
			}else//已获取图像
			{
				imageLoader.displayImage(item.getHeaderImg(), viewHolder.ivImage, Options, animateFirstListener);
			}
			return convertView;
		}

		/**
		 * Returns the first char of the sort letter as an int, e.g. "C" gives 67.
		 */
		public int getSectionForPosition(int position) {
			return items.get(position).getSortLetters().charAt(0);
		}

		/**
		 * Linear scan for the first row whose letter matches; -1 when none does.
		 */
		public int getPositionForSection(int section) {
			for (int i = 0; i < getCount(); i++) {
				String sortStr = items.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		private String getAlpha(String str) {
			String sortStr = str.trim().substring(0, 1).toUpperCase();
			if (sortStr.matches("[A-Z]")) {
				return sortStr;
			} else {
				return "#";
			}
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		class ViewHolder {
			TextView tvLetter;
			TextView tvTitle;
			ImageView ivImage;
			CheckBox chooseit;
		}
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		}
	}

	/**
	 * Orders by sort letter with "@" first and "#" last, e.g. "#" against "B" returns 1, so "#"
	 * rows go to the end; equal letters compare as 0, so rows keep no defined order inside a
	 * letter.
	 */
	public class PinyinComparator implements Comparator<Partner> {

		public int compare(Partner o1, Partner o2) {
			if (o1.getSortLetters().equals(o2.getSortLetters())) {
				return 0;
			}
			if (o1.getSortLetters().equals("@") || o2.getSortLetters().equals("#")) {
				return -1;
			} else if (o1.getSortLetters().equals("#") || o2.getSortLetters().equals("@")) {
				return 1;
			} else {
				return o1.getSortLetters().compareTo(o2.getSortLetters());
			}
		}

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Restarts from page 1 and clears req so getList's appends start fresh.
		currentpage = 1;
		req = "";
		getList(currentpage,true);
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Loads the next page only while the server-reported page is below the total, e.g. page 2
		// of 3 requests page 3 and appends it; otherwise a "last page" toast is shown.
		if(currentpage<totalpage){
			req = "";
			getList((currentpage+1),false);
			mPullToRefreshView.onFooterRefreshComplete();
		}else{
			Toast.makeText(this,"已经是最后一页",Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}
	
	class CheckedChanged implements CompoundButton.OnCheckedChangeListener{
		private String id;
		private String name;
		private String phone;
		public CheckedChanged(String id,String name,String phone)
		{
			this.id = id;
			this.name = name;
			this.phone = phone;
		}
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked)
			{
				if(id != null && !"".equals(id) )
				{
					participantIds.add(id);
				}
				if(name != null && !"".equals(name) )
				{
					participantNames.add(name);
				}
				if(phone != null && !"".equals(phone) )
				{
					participantPhones.add(phone);
				}
			}else{
				if(participantIds.size()>0)
				{
					participantIds.remove(id);
				}
				if(participantNames.size()>0)
				{
					participantNames.remove(name);
				}
				if(participantPhones.size()>0)
				{
					participantPhones.remove(phone);
				}
			}
		}
	}
}
