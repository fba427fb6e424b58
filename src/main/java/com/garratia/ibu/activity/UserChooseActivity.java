/*
 * Lets the user pick employees from a paged, server-fetched list sorted by letter, and returns the
 * picks to the screen that started it. onCreate builds the views, and initData wires the listeners
 * and starts getList on a worker thread. That thread posts one Message to myHandler, which merges
 * the page into shareds_bk, re-marks ids already chosen, sorts, and copies the result into
 * shareds, the list the adapter shows. The picks live in six parallel string lists, kept aligned
 * by index, which the confirm button packs into the result Intent. Pull-down reloads page one,
 * pull-up fetches the next page, and a result from the search screen resets paging with a new
 * query.
 */
package com.garratia.ibu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.activity.IBUMainActivity;
import com.belvolin.customer.IBUSearchPublicActivity;
import com.belvolin.schedule.IBUScheduleActivity;
import com.belvolin.schedule.adapter.PublicContactAdapter;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.Shared;
import com.garratia.ibu.view.CharacterParser;
import com.garratia.ibu.view.SideBar;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshBase;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshListView;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the pull-to-refresh callback so that onRefresh drives paging through getList.
 */
public class UserChooseActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener {
	
	private PublicContactAdapter publicContactAdapter;
	/**
	 * Handed to the adapter when it is built; the handler clears and refills it in place rather
	 * than assigning a new list, then calls notifyDataSetChanged.
	 */
	private ArrayList<Shared> shareds = new ArrayList<Shared>();
	/**
	 * Accumulates the parsed pages; it is sorted and then copied into shareds on every successful
	 * reply.
	 */
	private ArrayList<Shared> shareds_bk  = new ArrayList<Shared>();
	private ImageButton ibBack;
	private Button btnSearch;
	private Button btnConfirm;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private SideBar sideBar;
	private TextView dialog;
	private GarratiaProgressDialog pbDialog;
	private TextView titleTextView;
	
	
	/**
	 * The worker thread writes totalpage and currentpage from the reply's fields, and onRefresh on
	 * the main thread reads them to decide whether another page exists.
	 */
	int totalpage;
	int currentpage = 1;
	private String req = "";
	/**
	 * Tags the search-screen launch so onActivityResult can recognise its reply.
	 */
	private static final int  REQUESTCODE1 = 201;

	/**
	 * Parallel lists: index i in each of the six describes the same chosen employee. initData
	 * allocates them empty and then swaps in the caller's lists when extras exist;
	 * getStringArrayList returns null for a missing key, so these can be null after that.
	 */
	private ArrayList<String> sharedId = null;
	private ArrayList<String> sharedName = null;
	private ArrayList<String> sharedPhone = null;
	private ArrayList<String> sharedDeptId = null;
	private ArrayList<String> sharedDeptCode = null;
	private ArrayList<String> sharedDeptName = null;
	
	private CharacterParser characterParser;
	private String flag = "";  //flag是指用于区分用户的点击事件IBUScheduleActivity与TeamManagerActivity
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a user name no layout is set and no request is made.
		if (Config.USERNAME != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.layout_list_public);
			initView();
			initData();
		}
	}
	
	public void initView(){
		ibBack = (ImageButton) findViewById(R.id.btn_public_back);
		btnConfirm = (Button) findViewById(R.id.btn_public_confirm);
		titleTextView = (TextView) findViewById(R.id.tv_public_title);
		btnSearch = (Button) findViewById(R.id.btn_public_search);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ibu_public_ptlv);
		// The inner ListView of the pull-to-refresh wrapper carries the adapter and the item
		// clicks.
		listView = pullToRefreshListView.getRefreshableView();
		sideBar = (SideBar)findViewById(R.id.public_sidrbar);
	    dialog = (TextView) findViewById(R.id.public_dialog); 
	}
	
	/**
	 * The first request starts before the extras are read, but its reply is handled on the main
	 * thread only after onCreate returns, so sharedId already holds the caller's picks when the
	 * handler re-marks rows.
	 */
	private void initData(){
		characterParser = CharacterParser.getInstance();
		sharedId = new ArrayList<String>();
		sharedName = new ArrayList<String>();
		sharedPhone = new ArrayList<String>();
		sharedDeptId = new ArrayList<String>();
		sharedDeptCode = new ArrayList<String>();
		sharedDeptName = new ArrayList<String>();
		
		sideBar.setTextView(dialog);
		
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
	          
	    	@Override
	        public void onTouchingLetterChanged(String s) {
			    //该字母首次出现的位置    
			    int position = publicContactAdapter.getPositionForSection(s.charAt(0));    
			    // When the adapter reports -1 for the touched letter, the list stays where it is.
			    if(position != -1){    
			         listView.setSelection(position);      
			    }
	        }
	    });
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(UserChooseActivity.this, IBUSearchPublicActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type",1);
				intent.putExtras(bundle);
				// The search screen's reply returns through onActivityResult with REQUESTCODE1.
				startActivityForResult(intent, REQUESTCODE1);
			}
		});
		
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The class set here only labels the Intent; setResult hands it back to whichever
				// activity started this one. A null flag picks AddWorkReportActivity, and a flag
				// matching none of the three strings leaves no class set.
				if(flag!=null){
					if(flag.equals("teamsearch")){
						intent.setClass(UserChooseActivity.this, TeamManagerActivity.class);
					} else if (flag.equals("schteamsearch")){
						intent.setClass(UserChooseActivity.this, IBUScheduleActivity.class);
					} else if(flag.equals("scmsearch")){
						intent.setClass(UserChooseActivity.this, IBUMainActivity.class);
					}
				} else {
					intent.setClass(UserChooseActivity.this, AddWorkReportActivity.class);
				}
				bundle.putStringArrayList("sharedId", sharedId);
				bundle.putStringArrayList("sharedName", sharedName);
				bundle.putStringArrayList("sharedPhone", sharedPhone);
				bundle.putStringArrayList("sharedDeptId", sharedDeptId);
				bundle.putStringArrayList("sharedDeptCode", sharedDeptCode);
				bundle.putStringArrayList("sharedDeptName", sharedDeptName);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		pullToRefreshListView.setOnRefreshListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// Position indexes shareds, the sorted list the adapter shows. The row's check
				// flag is toggled first, and its new value decides whether the employee is added
				// to or removed from the six lists.
				String id = shareds.get(position).getEmployeeId();
				String name = shareds.get(position).getEmployeeName();
				String phone = shareds.get(position).getEmployeePhone();
				String deptid = shareds.get(position).getDepartmentId();
				String deptcode = shareds.get(position).getDepartmentCode();
				String deptname = shareds.get(position).getDepartmentName();
				shareds.get(position).setIsCheck(!shareds.get(position).getIsCheck());
				if(shareds.get(position).getIsCheck()) {
					// sharedId is null only when the caller's extras lacked the key; all six lists
					// are recreated and seeded with this employee.
					if(sharedId == null) {
						sharedId = new ArrayList<String>();
						sharedName = new ArrayList<String>();
						sharedPhone = new ArrayList<String>();
						sharedDeptId = new ArrayList<String>();
						sharedDeptCode = new ArrayList<String>();
						sharedDeptName = new ArrayList<String>();
						// Every add is guarded by the id alone, so a null or empty id leaves all
						// six lists untouched and still aligned, while a null name or phone is
						// still stored.
						if (id != null && !"".equals(id)) {
							sharedId.add(id);
						}
						if (id != null && !"".equals(id)) {
							sharedName.add(name);
						}
						if (id != null && !"".equals(id)) {
							sharedPhone.add(phone);
						}
						if (id != null && !"".equals(id)) {
							sharedDeptId.add(deptid);
						}
						if (id != null && !"".equals(id)) {
							sharedDeptCode.add(deptcode);
						}
						if (id != null && !"".equals(id)) {
							sharedDeptName.add(deptname);
						}
					}
					// Values are added once, when the id is not stored yet.
					if(sharedId.size() != 0){
						for(int i = 0; i < sharedId.size(); i++){
							if(!sharedId.contains(shareds.get(position).getEmployeeId())){
								if (id != null && !"".equals(id)) {
									sharedId.add(id);
								}
								if (id != null && !"".equals(id)) {
									sharedName.add(name);
								}
								if (id != null && !"".equals(id)) {
									sharedPhone.add(phone);
								}
								if (id != null && !"".equals(id)) {
									sharedDeptId.add(deptid);
								}
								if (id != null && !"".equals(id)) {
									sharedDeptCode.add(deptcode);
								}
								if (id != null && !"".equals(id)) {
									sharedDeptName.add(deptname);
								}
								break;
							}
						}
					} else{
						if (id != null && !"".equals(id)) {
							sharedId.add(id);
						}
						if (id != null && !"".equals(id)) {
							sharedName.add(name);
						}
						if (id != null && !"".equals(id)) {
							sharedPhone.add(phone);
						}
						if (id != null && !"".equals(id)) {
							sharedDeptId.add(deptid);
						}
						if (id != null && !"".equals(id)) {
							sharedDeptCode.add(deptcode);
						}
						if (id != null && !"".equals(id)) {
							sharedDeptName.add(deptname);
						}
					}
				} else {
					// The entry at the id's index is removed from each list.
					int k = sharedId.indexOf(id);
					// indexOf gives -1 for an id that was never stored, and then every remove is
					// skipped. Trace: sharedId [a,b,c] with id b gives k=1, and removing index 1
					// from each list leaves [a,c] everywhere; the size checks stop a shorter list
					// from throwing.
					if (k >= 0) {
						sharedId.remove(k);
					}
					if (k >= 0 && sharedName.size() > k) {
						sharedName.remove(k);
					}
					if (k >= 0 && sharedPhone.size() > k) {
						sharedPhone.remove(k);
					}
					if (k >= 0 && sharedDeptId.size() > k) {
						sharedDeptId.remove(k);
					}
					if (k >= 0 && sharedDeptCode.size() > k) {
						sharedDeptCode.remove(k);
					}
					if (k >= 0 && sharedDeptName.size() > k) {
						sharedDeptName.remove(k);
					}
				}
				// Message 100 makes the handler call reflushUI, so the row redraws with its new
				// check state.
				Message msg1 = myHandler.obtainMessage(100);
				msg1.sendToTarget();
            }
        });
		// The adapter is bound before the first request so the handler's notify reaches it.
		publicContactAdapter = new PublicContactAdapter(this, shareds);
		listView.setAdapter(publicContactAdapter);
		getList(currentpage,true);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			sharedId = bundle.getStringArrayList("sharedId");
			sharedName = bundle.getStringArrayList("sharedName");
			sharedPhone = bundle.getStringArrayList("sharedPhone");
			sharedDeptId = bundle.getStringArrayList("sharedDeptId");
			sharedDeptCode = bundle.getStringArrayList("sharedDeptCode");
			sharedDeptName = bundle.getStringArrayList("sharedDeptName");
			flag = bundle.getString("flag");
		}
	}

	/**
	 * JSONObject.quote escapes the query and wraps it in quotes, so the text ab"c becomes
	 * {"q":"ab\"c"}.
	 */
	public String getData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"q\":" + JSONObject.quote(searchContent));
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * Empty until the search screen returns a query; onActivityResult then sets it and reloads.
	 */
	private String searchContent = "";
	/* 得到数据 */
	public void getList(int currentpages, final boolean refresh) {
		// A dialog opens on every call; each handler branch for the reply closes it, except case
		// 100, which never follows a request.
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		req = "";
		// The body is form-encoded, e.g. data={"q":""}&username=...&currentpage=2, the data
		// value URL-encoded.
		req = req + "data=" + NetUtil.encode(getData());
		req = req + "&username=" + Config.USERNAME;
		req = req + "&currentpage=" + currentpages;
		// Copied into a final local so the worker thread can read it.
		final String body = req;
		new Thread(new Runnable() {
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					// A blocking HTTP call, which is why it runs on this thread rather than the
					// main one.
					String res = NetUtil.HttpPost(Config.GET_WORKREPORT_EMPLOYEE_URL, body, GET_SHORTMESSAGE_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							// If parsing fails, code stays empty and the else branch reports
							// failure.
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
							// A missing or non-numeric page field throws; the generic catch below
							// turns that into GET_SHORTMESSAGE_LIST_FAILED, and the handler's
							// failed branch ignores the partly filled page in message.obj.
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo.getString("currentpage"));
							// The page is handed to the main thread, where a pull-down or search
							// clears the buffer and loading more appends to it. shareds_bk
							// therefore holds every page loaded since the last refresh.
							ArrayList<Shared> page = new ArrayList<Shared>();
							message.obj = page;
							message.arg1 = refresh ? 1 : 0;
							JSONArray ja = jo.getJSONArray("employeesList");
							Shared shared = null;
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								shared = new Shared();
								// Only id, name, department name and image URL come from the
								// reply, so a later item click stores whatever Shared returns for
								// the phone and the department id and code.
								shared.setEmployeeId(joo.getString("employeeId"));
								shared.setEmployeeName(joo.getString("employeeName"));
								shared.setDepartmentName(joo.getString("employeeDepartmentName"));
								shared.setHeaderImg(joo.getString("employeeImgUrl"));
								shared.setIsCheck(false);
								page.add(shared);
							}
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else {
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
				// Exactly one message is sent per request, whatever the outcome.
				myHandler.sendMessage(message);
			}
		}).start();

	}

	/* 刷新 */
	private synchronized void reflushUI() {
		Log.e("reflushUI", "reflushUI");
		publicContactAdapter.notifyDataSetChanged();
	}

	/**
	 * These what values sit in the same switch as the literal -3, -2, -1, 100 and 505, and none of
	 * them is equal to any of those.
	 */
	public static final int HTTP_TIMEOUT = 100104;
	public static final int GET_SHORTMESSAGE_LIST = 1001;
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
	public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	/**
	 * Built with no looper argument while the activity is constructed on the main thread, so
	 * handleMessage runs on the main thread and may touch views.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_SHORTMESSAGE_LIST_SUCCESS:
				pullToRefreshListView.onRefreshComplete();
				closeProgressDialog();
				// arg1 is 1 for a pull-down, a search or the first load: earlier pages are
				// dropped. For loading more it is 0, and the page is appended.
				if (msg.arg1 == 1) {
					shareds_bk.clear();
				}
				shareds_bk.addAll((ArrayList<Shared>) msg.obj);
				for(Shared sd : shareds_bk) {
					//已选中的人员重新加载后仍保持勾选
					if(sharedId != null && sharedId.contains(sd.getEmployeeId())) {
						sd.setIsCheck(true);
					}
				}
				filledSortData(shareds_bk);
				shareds.clear();
				// shareds_bk is sorted in place, so an appended page is merged and sorted together
				// with the earlier ones before shareds is refilled.
				Collections.sort(shareds_bk);
				shareds.addAll(shareds_bk);
				reflushUI();
				break;
			// Keeps the current list and only stops the spinner and dialog.
			case -2:
			case GET_SHORTMESSAGE_LIST_FAILED:
				pullToRefreshListView.onRefreshComplete();
				closeProgressDialog();
				reflushUI();
				break;
			// Shows a toast, opens LoginActivity and closes this screen without setting a result.
			case -1:
				pullToRefreshListView.onRefreshComplete();
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.session_tip,Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(UserChooseActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;

			case 505:
				pullToRefreshListView.onRefreshComplete();
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent it = new Intent();
				it.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(it);
				finish();
				break;
			case HTTP_TIMEOUT:
				pullToRefreshListView.onRefreshComplete();
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			case NETWORK_CONNECTION_FAILS:
				pullToRefreshListView.onRefreshComplete();
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			// With a non-blank user name only a toast is shown; otherwise the user is sent to
			// LoginActivity and this screen closes.
			case -3:
				pullToRefreshListView.onRefreshComplete();
				closeProgressDialog();
				if (Config.USERNAME != null&& !Config.USERNAME.trim().equals("")) {
					Toast.makeText(getApplication(),R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				} else {
					closeProgressDialog();
					Intent intent2 = new Intent();
					intent2.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent2);
					UserChooseActivity.this.finish();
				}
				break;

			// Sent by the item click, only to redraw the check marks.
			case 100:
				reflushUI();
				break;
			}
		}
	};
	
	/**
	 * Mirrors a checkbox change into the six lists. All fields are added when the id is set, and
	 * unchecking removes the entry at the id's index from each list.
	 */
	class CheckedChanged implements CheckBox.OnCheckedChangeListener {
		private String id;
		private String name;
		private String phone;
		private String deptid;
		private String deptcode;
		private String deptname;

		/**
		 * Captures the row's six values so the listener needs no lookup when the box changes.
		 */
		public CheckedChanged(String id, String name, String phone, String deptid, String deptcode, String deptname) {
			this.id = id;
			this.name = name;
			this.phone = phone;
			this.deptid = deptid;
			this.deptcode = deptcode;
			this.deptname = deptname;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				if (id != null && !"".equals(id)) {
					sharedId.add(id);
				}
				if (id != null && !"".equals(id)) {
					sharedName.add(name);
				}
				if (id != null && !"".equals(id)) {
					sharedPhone.add(phone);
				}
				if (id != null && !"".equals(id)) {
					sharedDeptId.add(deptid);
				}
				if (id != null && !"".equals(id)) {
					sharedDeptCode.add(deptcode);
				}
				if (id != null && !"".equals(id)) {
					sharedDeptName.add(deptname);
				}
			}
			else {
				int k = sharedId.indexOf(id);
				if (k >= 0) {
					sharedId.remove(k);
				}
				if (k >= 0 && sharedName.size() > k) {
					sharedName.remove(k);
				}
				if (k >= 0 && sharedPhone.size() > k) {
					sharedPhone.remove(k);
				}
				if (k >= 0 && sharedDeptId.size() > k) {
					sharedDeptId.remove(k);
				}
				if (k >= 0 && sharedDeptCode.size() > k) {
					sharedDeptCode.remove(k);
				}
				if (k >= 0 && sharedDeptName.size() > k) {
					sharedDeptName.remove(k);
				}
			}
		}
	}

	@Override
	public void onPause() {
		// Closing the dialog here keeps it from outliving the window; a reply that arrives later
		// calls closeProgressDialog again, which does nothing because pbDialog is null.
		closeProgressDialog();
		super.onPause();
	}

	/**
	 * Back finishes without setResult, so the caller gets RESULT_CANCELED and no picks, the same
	 * as the back button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This local is only the return value; it shadows the field of the same name.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Back can cancel the dialog, but touching outside it cannot.
	 */
	protected void showProgressDialog(String title, String message) {
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	/**
	 * Nulling the field after dismiss makes repeated calls do nothing.
	 */
	protected void closeProgressDialog() {
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	@Override
	public void onRefresh(boolean isDown) {
		if (isDown) {
			currentpage = 1;
			req = "";
			getList(currentpage, true);
		} else {
			if (currentpage < totalpage) {
				req = "";
				getList(currentpage + 1, false);
			} else {
				pullToRefreshListView.onRefreshComplete();
				Toast.makeText(UserChooseActivity.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Assigns each row its side-bar letter from the first character of the string CharacterParser
	 * returns for the name. A string starting with l gives L, and one starting with a digit or
	 * being empty fails the A–Z test and gives #.
	 */
	private void filledSortData(ArrayList<Shared> cclist) {
		for(Shared clientelecontact: cclist) {
			String pinyin = characterParser.getSelling(clientelecontact.getEmployeeName());
			String sortString = "";
			if(pinyin.length() > 0) {
				sortString = pinyin.substring(0,1).toUpperCase();
			}
			if (sortString.matches("[A-Z]")) {
				clientelecontact.setSortLetters(sortString.toUpperCase());
			} else {
				clientelecontact.setSortLetters("#");
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled search leaves the current query and list unchanged.
		if(resultCode != RESULT_OK){
			return;
		}
		Bundle bundle = data.getExtras();
		switch(requestCode){
		case REQUESTCODE1:
			searchContent = bundle.getString("searchContent");
			// Paging is reset and refresh is true, so the handler clears shareds_bk and shows only
			// the results for the new query.
			currentpage = 1;
			totalpage = 1;
			getList(currentpage,true);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a name and a checkbox per row. The box's state comes from the static isSelected map,
	 * keyed by row position and shared by every instance, not from Shared's own check flag.
	 */
	public static class MyAdapter extends ArrayAdapter<Shared> {
		private Context context;
		private ArrayList<Shared> items;
		public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
		private Shared item;
		private int textViewId;
		private ViewHolder viewHolder;

		public MyAdapter(Context cont, int textViewRID, ArrayList<Shared> objects) {
			super(cont, textViewRID, objects);
			this.context = cont;
			this.items = objects;
			this.textViewId = textViewRID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v1 = convertView;
			item = items.get(position);
			// A row view is inflated only when none is recycled; its holder goes in the view's tag
			// so a reused view skips the findViewById lookups.
			if(v1 == null) {
				LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				viewHolder = new ViewHolder();
				v1 = vi.inflate(textViewId, null);
				viewHolder.chooseit = (CheckBox)v1.findViewById(R.id.chooseit);
				viewHolder.name = (TextView)v1.findViewById(R.id.name);
				v1.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)v1.getTag();
			}
			viewHolder.name.setText(item.getEmployeeName());
			viewHolder.chooseit.setChecked(isSelected.get(position));
			return v1;
		}

		class ViewHolder {
			TextView name;
			CheckBox chooseit;
		}

	}
}
