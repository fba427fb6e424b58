/*
 * Lets the user pick contacts from the workmate list in Config.public_workmates and returns the
 * chosen ids and names to the calling screen as an activity result. initData copies each workmate
 * into a Shared row, gives it a sort letter, sorts the rows and shows them through
 * PublicContactAdapter. Tapping a row flips its check state, adds or removes its id and name in
 * participantIds and participantNames, then posts message 700 so myHandler refreshes the adapter.
 * The search button opens a search screen, and its result filters the rows again from the backup
 * list shareds_bk. getList fetches a paged partner list on a worker thread and reports the outcome
 * to myHandler as a message code; the handler closes the progress dialog and then rebuilds the
 * list with MyAdapter, shows a toast or returns to login.
 */
package com.garratia.ibu.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.customer.IBUSearchPublicActivity;
import com.belvolin.schedule.adapter.PublicContactAdapter;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.model.Shared;
import com.garratia.ibu.view.CharacterParser;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.PullToRefreshView.OnFooterRefreshListener;
import com.garratia.ibu.view.PullToRefreshView.OnHeaderRefreshListener;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择常用联系人activity，从该处将用户所选择的常用联系人数据返回
 */
public class PartnersChooseActivity extends BaseActivity implements
		OnFooterRefreshListener, OnHeaderRefreshListener {
	
	private ImageView goBack;
	private ImageView beSure = null;
	private TextView topTextView = null;
	private ListView listView;
	private PullToRefreshView mPullToRefreshView;
	// 全局Progress变量
	private GarratiaProgressDialog pbDialog;
	/**
	 * The first value is passed to NetUtil.HttpPost along with the request; the other four are
	 * Message.what codes that getList's worker thread sets and myHandler switches on.
	 */
	public static final int GET_SHORTMESSAGE_LIST = 1001;
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
	public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;
	private ArrayList<Partner> partners = new ArrayList<Partner>();
	private MyAdapter myAdapter = null;
	/**
	 * Both are overwritten from the server reply in getList, and onFooterRefresh compares them to
	 * decide whether more pages remain.
	 */
	int currentpage = 1;
	int totalpage;
	/**
	 * getList appends to this body instead of replacing it, so the refresh callbacks reset it to
	 * empty before a new request is built.
	 */
	private String req = "";
	/**
	 * Filled from the caller's "flag" extra; it picks the screen title and the class set on the
	 * result intent, and an empty value makes the OK button do nothing.
	 */
	private String flag = "";
	private ArrayList<String> participantIds = null;
	private ArrayList<String> participantNames = null;
	
	private com.garratia.ibu.view.CharacterParser characterParser;
	
	/**
	 * 显示的常用联系人数据
	 */
	private ArrayList<Shared> shareds = new ArrayList<Shared>();
	/**
	 * 备份常用联系人數據，便於查找
	 */
	private ArrayList<Shared> shareds_bk = new ArrayList<Shared>();
	/**
	 * 常用联系人数据适配器
	 */
	private PublicContactAdapter publicContactAdapter;
	/**
	 * 搜索框，用于搜索
	 */
	private LinearLayout llSearch;
	private Button btnSearch;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and listeners are set up only when a user name is present; otherwise the
		// activity shows no content.
		if (Config.USERNAME != null) {
			// Android requires window features to be requested before setContentView, so this
			// order must stay.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.layout_list);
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
		llSearch = (LinearLayout) findViewById(R.id.ll_public_search);
		btnSearch = (Button) findViewById(R.id.btn_top_public_search);
		llSearch.setVisibility(View.VISIBLE);
	}

	/**
	 * characterParser must be assigned before filledSortData runs, and the participant lists start
	 * empty but are replaced below when the caller's bundle carries its own lists.
	 */
	private void initData() {
		characterParser = CharacterParser.getInstance();
		/*
		 * 对备注常用联系人显示内容初始化
		 */
		for(Partner p : Config.public_workmates){
			// Each row starts unchecked with empty department fields, and the same object goes
			// into both shareds and shareds_bk, so a check made on a displayed row is also seen on
			// the backup copy.
			Shared shared = new Shared();
			shared.setEmployeeId(p.getIDS());
			shared.setEmployeeName(p.getName());
			shared.setEmployeePhone(p.getPhone());
			shared.setDepartmentId("");
			shared.setDepartmentCode("");
			shared.setDepartmentName("");
			shared.setHeaderImg(p.getHeaderImg());
			shared.setIsCheck(false);
			
			shareds.add(shared);
			shareds_bk.add(shared);
		}
		// Sort letters are filled first so they are in place before Collections.sort applies
		// Shared's own ordering.
		filledSortData(shareds);
		Collections.sort(shareds);
		
		participantIds = new ArrayList<String>();
		participantNames = new ArrayList<String>();
		/*
		 * 返回
		 */
		goBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}

		});
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		beSure.setBackgroundResource(R.xml.ok_selector);

		beSure.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				

				// The target class comes from flag; a non-empty flag that matches none of these
				// names still returns the lists, only without a class set on the intent.
				if (!"".equals(flag)) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					if ("smallmeeting".equals(flag)) {
						intent.setClass(PartnersChooseActivity.this,
								AddSmallMeetingActivity.class);
					} else if ("projectcheck".equals(flag)) {
						intent.setClass(PartnersChooseActivity.this,
								ProjectCheckDetailActivity.class);
					} else if ("costapproval".equals(flag)) {
						intent.setClass(PartnersChooseActivity.this,
								CostApprovalDetailActivity.class);
					} else if ("changeapproval".equals(flag)) {
						intent.setClass(PartnersChooseActivity.this,
								ProjectChangeApprovalDetailActivity.class);
					} else if ("policyapproval".equals(flag)) {
						intent.setClass(PartnersChooseActivity.this,
								PolicyApprovalDetailActivity.class);
					} else if ("continueapproval".equals(flag)) {
						intent.setClass(PartnersChooseActivity.this,
								ContinueApprovalDetailActivity.class);
					} else if ("pcSearch".equals(flag)) {
						intent.setClass(PartnersChooseActivity.this,
								PersonClienteleSearchActivity.class);
					}else if ("scSearch".equals(flag)) {
						intent.setClass(PartnersChooseActivity.this,
								SaleChanceSearchActivity.class);
					}
					
					bundle.putStringArrayList("participantIds", participantIds);
					bundle.putStringArrayList("participantNames",
							participantNames);
					// The phones list is always sent empty; only ids and names carry the
					// selection.
					bundle.putStringArrayList("participantPhones", new ArrayList<String>());

					intent.putExtras(bundle);
					// RESULT_OK plus finish hands the bundle to the caller's onActivityResult.
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		
		// The adapter holds the shareds list object itself, so later code clears and refills that
		// list in place instead of making a new one.
		publicContactAdapter = new PublicContactAdapter(this, shareds);
		listView.setAdapter(publicContactAdapter);
		listView.setVisibility(View.VISIBLE);
		listView.setDivider(getResources().getDrawable(R.drawable.line_list));
		
		/*
		 * 	设置item的选择监听器
		 */
		listView.setOnItemClickListener(new OnItemClickListener(){

			// position indexes into shareds, which after a search is the filtered list; the loop
			// stops at that index, reads the id and name, and flips the row's check flag. For
			// example, tapping an unchecked row 2 checks it and adds its id and name.
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long rowId) {
				String id, name;
				id = null;
				name = null;
				Shared s = null;
				for (int i = 0; i < shareds.size(); i++) {
					if (i == position) {
						s = shareds.get(i);
						id = s.getEmployeeId();
						name = s.getEmployeeName();
						s.getEmployeePhone();
						
						shareds.get(i).setIsCheck(!s.getIsCheck());
						break;
					}
				}
				
				if (s != null && s.getIsCheck()) {
					if (participantIds.size() != 0) {
						// 仅在该联系人尚未加入参与人列表时加入
						if (!participantIds.contains(shareds.get(position).getEmployeeId())) {
							if (id != null && !"".equals(id)) {
								participantIds.add(id);
							}
							if (name != null && !"".equals(name)) {
								participantNames.add(name);
							}
						}
					} else {
						if (id != null && !"".equals(id)) {
							participantIds.add(id);
						}
						if (name != null && !"".equals(name)) {
							participantNames.add(name);
						}
					}
				} else {
					// ArrayList.remove(Object) drops the first equal entry, so when two contacts
					// share a name, unchecking either removes the first matching name.
					if (participantIds.size() > 0 && id != null) {
						participantIds.remove(id);
					}
					if (participantNames.size() > 0
							&& name != null) {
						participantNames.remove(name);
					}
				}
				
				// The refresh is posted instead of called here, so notifyDataSetChanged runs on a
				// later pass of the main looper.
				Message msg = myHandler.obtainMessage(700);
				
				msg.sendToTarget();
				
				
			}
			
		});
		
		/*
		 * 获得意图，判断是哪个窗口跳过来的
		 */
		Bundle bundle = getIntent().getExtras();
		// Without a "flag" extra, flag becomes null; null passes the non-empty test below and gets
		// the generic user title.
		if (bundle != null) {
			flag = bundle.getString("flag");
			participantNames = bundle.getStringArrayList("participantNames");
			participantIds = bundle.getStringArrayList("participantIds");
		}
		if (!"".equals(flag)) {
			if ("smallmeeting".equals(flag)) {
				topTextView.setText("选择参与人");// 填充标题
			} else {
				topTextView.setText("选择用户");// 填充标题
			}
		}
		
		btnSearch.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				//模糊查询常用联系人
				Intent intent = new Intent();
				intent.setClass(PartnersChooseActivity.this, IBUSearchPublicActivity.class);
				Bundle bundle = new Bundle();
				// Request code 500 is matched in onActivityResult, which filters the rows using
				// the returned "searchContent".
				bundle.putInt("type", 30);
				intent.putExtras(bundle);
				startActivityForResult(intent, 500);
			}
		});

	}

	/**
	 * Shows the progress dialog, builds the request and posts to the server on a new thread; the
	 * result reaches the UI only through the message sent to myHandler at the end.
	 */
	public void getList(int currentpages, final boolean refresh) {
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		// With req empty and currentpages 2, the body becomes "username=U&currentpage=2&flag=1",
		// where U is Config.USERNAME.
		req += "username=" + Config.USERNAME;
		req += "&currentpage=" + currentpages;
		req += "&flag=" + 1;
		new Thread(new Runnable() {

			public void run() {
				String code = "";
				// One message is built per request and sent on every path, success or failure, so
				// the dialog is always handled by myHandler.
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(Config.GET_CHANGER_LIST,
							req, GET_SHORTMESSAGE_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						// If parsing fails, code stays empty and the reply falls through to the
						// GET_SHORTMESSAGE_LIST_FAILED branch.
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}

						// Server codes map to handler codes: 100 success, 202 to -1 (session
						// expired), 505 to 505 (login limit), 101 to -3, 106 to -2, and anything
						// else to failed.
						if ("100".equals(code)) {
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
							JSONArray ja;
							// A non-numeric page value throws NumberFormatException, which the
							// generic catch below turns into a failure message.
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo
									.getString("currentpage"));
							
							// A refresh empties partners first; otherwise new items are appended
							// after the pages already loaded.
							if (refresh) {
								partners.removeAll(partners);
							}

							ja = jo.getJSONArray("items");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								Partner partner = new Partner();
								partner.setId(joo.getString("id"));
								partner.setName(joo.getString("name"));
								partner.setPhone(joo.getString("phone"));
								partners.add(partner);
							}
							// The footer is hidden when the whole accumulated list holds fewer
							// than 10 partners.
							if (partners.size() < 10) {
								mPullToRefreshView.isFootViewShow(false);
							}
							mPullToRefreshView.setHeaderUpdateTextView(DateUtils
									.getCurrentTime());
						} else if ("202".equals(code)) {
							message.what = -1;

						}else if ("505".equals(code)) {
							message.what = 505;

						} else if ("101".equals(code)) {
							message.what = -3;
						} else if("106".equals(code)){
							message.what = -2;
						}else {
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
				PartnersChooseActivity.this.myHandler.sendMessage(message);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success and failure both rebuild the list from partners, so a failed request still
			// shows whatever partners already held.
			case GET_SHORTMESSAGE_LIST_SUCCESS:
				closeProgressDialog();
				reflushUI();
				break;
			case GET_SHORTMESSAGE_LIST_FAILED:
				closeProgressDialog();
				reflushUI();
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(PartnersChooseActivity.this.getApplicationContext(),
						R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(PartnersChooseActivity.this.getApplicationContext(),
						R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			// Code 202 from the server: the session is reported expired, and the user is sent to
			// login while this screen closes.
			case -1:
				closeProgressDialog();
				Toast.makeText(PartnersChooseActivity.this
						.getApplicationContext(), R.string.session_tip,
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(PartnersChooseActivity.this, LoginActivity.class);
				PartnersChooseActivity.this.startActivity(intent);
				PartnersChooseActivity.this.finish();
				break;
			case 505:
				closeProgressDialog();
				Toast.makeText(PartnersChooseActivity.this
						.getApplicationContext(), R.string.login_limitation,
						Toast.LENGTH_SHORT).show();
				Intent intentMain = new Intent();
				intentMain.setClass(PartnersChooseActivity.this.getApplicationContext(),
						LoginActivity.class);
				PartnersChooseActivity.this.startActivity(intentMain);
				PartnersChooseActivity.this.finish();
				break;
			case -2:
				PartnersChooseActivity.this.closeProgressDialog();
				PartnersChooseActivity.this.reflushUI();
				break;
			// Code 101: with no stored user name the user goes back to login; otherwise a
			// parameter error toast is shown.
			case -3:
				PartnersChooseActivity.this.closeProgressDialog();
				if(Config.USERNAME == null||Config.USERNAME.trim().equals("")){
					PartnersChooseActivity.this.closeProgressDialog();
					Intent intent3 = new Intent();
					intent3.setClass(PartnersChooseActivity.this.getApplicationContext(),
							LoginActivity.class);
					PartnersChooseActivity.this.startActivity(intent3);
					PartnersChooseActivity.this.finish();
				}else{
					Toast.makeText(PartnersChooseActivity.this.getApplication(),
							R.string.get_list_pramater_error, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 700:
				//通知主线程更新UI
				publicContactAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 显示获取到的联系人列表，并勾选已加入参与人的联系人
	 */
	private synchronized void reflushUI() {
		Log.e("reflushUI", "reflushUI");
		
		myAdapter = new MyAdapter(PartnersChooseActivity.this, R.layout.layout_list_checkbox_item,
				partners);
		listView.setAdapter(myAdapter);
		listView.setVisibility(View.VISIBLE);

		if (partners.size() > 0) {
			// 判断该联系人是否已被加入参与人的list中，加入则变更状态
			for (int i = 0; i < partners.size(); i++) {
				boolean flag = false;
				for (int j = 0; j < participantIds.size(); j++) {
					if (partners.get(i).getId().equals(participantIds.get(j))) {
						flag = true;
						break;
					} else {
						flag = false;
					}
				}
				if (flag) {
					MyAdapter.isSelected.put(i, true);
				} else {
					MyAdapter.isSelected.put(i, false);
				}
			}
			myAdapter.notifyDataSetChanged();
			listView.postInvalidate();
		}
	}

	@Override
	public void onPause() {
		closeProgressDialog();
		super.onPause();
	}

	/**
	 * isSelected is static, so every MyAdapter instance shares the same position-to-checked map;
	 * getView unboxes isSelected.get(position), so each shown position needs an entry first, which
	 * reflushUI supplies.
	 */
	public static class MyAdapter extends ArrayAdapter<Partner> {

		public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
		private Partner item;
		private Context context;
		private ArrayList<Partner> items;
		private int textViewId;
		private ViewHolder viewHolder;

		public MyAdapter(Context context, int textViewResourceId,
				ArrayList<Partner> items) {
			super(context, textViewResourceId, items);

			this.context = context;
			this.items = items;
			this.textViewId = textViewResourceId;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View itemView = convertView;
			this.item = items.get(position);
			// Views are inflated and cached in a ViewHolder tag only when no recycled view is
			// offered; a recycled view reuses its cached holder.
			if (itemView == null) {

				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				viewHolder = new ViewHolder();

				itemView = inflater.inflate(textViewId, null);

				viewHolder.chooseit = (CheckBox) itemView
						.findViewById(R.id.chooseit);

				viewHolder.name = (TextView) itemView.findViewById(R.id.name);

				itemView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) itemView.getTag();
			}

			viewHolder.name.setText(item.getName());
			viewHolder.chooseit.setChecked(isSelected.get(position));

			return itemView;
		}

		class ViewHolder {
			CheckBox chooseit;
			TextView name;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			retValue = true;
			break;
		default:
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}
	
	

	// 封装Progress框
	protected void showProgressDialog(String title, String message) {
		// Each call creates a new dialog and replaces the reference, so only the most recent one
		// can be closed through closeProgressDialog.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	// 关闭Progress框
	protected void closeProgressDialog() {
		// Dismisses only a dialog that is showing, then clears the reference so a repeat call does
		// nothing.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	/**
	 * Resets paging and the request body, then ends the header animation at once without sending a
	 * request.
	 */
	public void onHeaderRefresh(PullToRefreshView view) {
		currentpage = 1;
		req = "";
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	public void onFooterRefresh(PullToRefreshView view) {
		// The body is reset only while pages remain; both branches end the footer animation.
		if (currentpage < totalpage) {
			req = "";
			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			mPullToRefreshView.onFooterRefreshComplete();
		}

	}

	/**
	 * 获取对应姓名的首字母，并存储进对应的shared
	 * @param clienteleContacts
	 */
	private void filledSortData(ArrayList<Shared> clienteleContacts){
		
		for(Shared item : clienteleContacts){
			String pinyin = characterParser.getSelling(item.getEmployeeName());
            String sortString = "";
            if(pinyin.length() > 0){
            	sortString = pinyin.substring(0, 1).toUpperCase();
            }
            //正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
            	item.setSortLetters(sortString.toUpperCase());
            } else {
            	item.setSortLetters("#");
            }
		}
	}
	
	
	/**
	 * 勾选状态变化时，增删对应的参与人id与姓名
	 */
	class CheckedChanged implements OnCheckedChangeListener{
		
		private String id,name,phone;
		
		/**
		 * phone is stored, but onCheckedChanged reads only id and name.
		 */
		public CheckedChanged(String id, String name, String phone) {
			super();
			this.id = id;
			this.name = name;
			this.phone = phone;
		}

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			
			// Checking appends a non-empty id and name; unchecking removes the first equal entry
			// of each when the list is not empty.
			if (isChecked) {
				if (id != null && !"".equals(id)) {
					participantIds.add(id);
				}
				if (name != null && !"".equals(name)) {
					participantNames.add(name);
				}
			} else {
				if (participantIds.size() > 0) {
					participantIds.remove(id);
				}
				if (participantNames.size() > 0) {
					participantNames.remove(name);
				}
			}
			
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 500:
				//处理模糊搜索
				String searchresult = data.getStringExtra("searchContent");
				//将原有的常用联系人数据清空，改为存放搜索到的数据
				shareds.clear();
				//将搜索到的常用联系人数据存放
				for(Shared s : shareds_bk){
					// String.contains is a case-sensitive substring test, so "Li" matches "Li
					// Ming" but not "li ming", and an empty search string matches every row.
					if(s.getEmployeeName().contains(searchresult)){
						shareds.add(s);
					}
				}
				//重新对shareds进行排序
				filledSortData(shareds);
				Collections.sort(shareds);
				
				//更新ui
				publicContactAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	}

}
