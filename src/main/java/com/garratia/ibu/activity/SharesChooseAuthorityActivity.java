/*
 * Lets the user pick employees from a paged, letter-sorted list and hands the picked set back to
 * the calling screen as six parallel string lists. getList posts the query on a worker thread and
 * fills the staging list shareds_bk. It reports the outcome to myHandler as a message code. On
 * success the handler marks rows whose id is already selected, sorts them and copies them into
 * shareds, the list the adapter shows. Row taps toggle a Shared's check flag and keep the six
 * shared* lists in step by index, and the confirm button packs those lists into the result intent.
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
import com.belvolin.customer.IBUCustomerAddActivity;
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

public class SharesChooseAuthorityActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener {

	public static final int GET_SHORTMESSAGE_LIST = 1001; // 请求消息列表
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
	public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102; // 请求失败
	public static final int NETWORK_CONNECTION_FAILS = 100103; // 网络连接失败
	public static final int HTTP_TIMEOUT = 100104; // 请求超时
	/**
	 * shareds is the list instance handed to the adapter, so it is only cleared and refilled,
	 * never reassigned; shareds_bk is the staging list the worker thread writes into before the
	 * handler copies it across.
	 */
	private ArrayList<Shared> shareds = new ArrayList<Shared>();
	private ArrayList<Shared> shareds_bk = new ArrayList<Shared>();

	private CharacterParser characterParser;
	private Button btnConfirm;
	private Button btnSearch;
	private ImageButton ibBack;
	private ListView listView;
	private TextView dialog;
	private SideBar sideBar;
	private TextView titleTextView;
	private PullToRefreshListView pullToRefreshListView;
	private PublicContactAdapter publicContactAdapter;

	/**
	 * totalpage stays 0 until the first successful response sets it, so a pull-up before then
	 * falls through to the last-page toast; currentpage is overwritten by the page number the
	 * server sends back.
	 */
	int totalpage;
	int currentpage = 1;
	/**
	 * Form-encoded request body built by getList and read by its worker thread.
	 */
	private String req = "";
	/**
	 * Six parallel lists: index i in each holds one field of the same selected employee, so
	 * sharedId.get(2) and sharedName.get(2) belong together. They start empty in initData but are
	 * replaced by the caller's lists when extras are present.
	 */
	private ArrayList<String> sharedId = null;
	private ArrayList<String> sharedName = null;
	private ArrayList<String> sharedPhone = null;
	private ArrayList<String> sharedDeptId = null;
	private ArrayList<String> sharedDeptCode = null;
	private ArrayList<String> sharedDeptName = null;
	/**
	 * Chooses the activity class put on the result intent; it becomes null when the incoming
	 * extras carry no flag.
	 */
	private String flag = "";

	private static final int REQUESTCODE1 = 201; // 搜索标识码
	/**
	 * Query text sent as the q field; it stays empty until a search screen returns a value.
	 */
	private String searchContent = "";

	private GarratiaProgressDialog pbDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Layout and listeners are set up only when a user name is known; otherwise the activity
		// has no content.
		if (Config.USERNAME != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.layout_list_public);
			initView();
			initData();
		}
	}

	public void initView() {
		ibBack = (ImageButton) findViewById(R.id.btn_public_back);
		btnConfirm = (Button) findViewById(R.id.btn_public_confirm);
		titleTextView = (TextView) findViewById(R.id.tv_public_title);
		btnSearch = (Button) findViewById(R.id.btn_public_search);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ibu_public_ptlv);
		// Rows, clicks and selection are handled on the inner ListView that the pull-to-refresh
		// wrapper hosts.
		listView = pullToRefreshListView.getRefreshableView();
		sideBar = (SideBar) findViewById(R.id.public_sidrbar);
		dialog = (TextView) findViewById(R.id.public_dialog);
	}

	private void initData() {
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
				// The adapter maps the touched letter to the first row of that section and returns
				// -1 when no row has it, in which case the list does not move.
				int position = publicContactAdapter.getPositionForSection(s
						.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});

		// 发起搜索请求
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SharesChooseAuthorityActivity.this,
						IBUSearchPublicActivity.class);
				Bundle b = new Bundle();
				b.putInt("type", 19);
				intent.putExtras(b);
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

				// Only a non-null flag is matched against the four known values. A null flag
				// routes to AddWorkReportActivity, and a non-null value matching none of them sets
				// no target class.
				if (flag != null) {
					if (flag.equals("teamsearch")) {
						intent.setClass(SharesChooseAuthorityActivity.this,
								TeamManagerActivity.class);
					} else if (flag.equals("schteamsearch")) {
						intent.setClass(SharesChooseAuthorityActivity.this,
								IBUScheduleActivity.class);
					} else if (flag.equals("customer")) {
						intent.setClass(SharesChooseAuthorityActivity.this,
								IBUMainActivity.class);
					} else if (flag.equals("customerDetail")) {
						intent.setClass(SharesChooseAuthorityActivity.this,
								IBUCustomerAddActivity.class);
					}
				} else {
					intent.setClass(SharesChooseAuthorityActivity.this,
							AddWorkReportActivity.class);
				}

				// The lists go out under the same keys initData reads from the incoming extras, so
				// a caller can pass them back in to reopen with the same selection.
				bundle.putStringArrayList("sharedId", sharedId);

				bundle.putStringArrayList("sharedName", sharedName);

				bundle.putStringArrayList("sharedPhone", sharedPhone);

				bundle.putStringArrayList("sharedDeptId", sharedDeptId);

				bundle.putStringArrayList("sharedDeptCode", sharedDeptCode);

				bundle.putStringArrayList("sharedDeptName", sharedDeptName);

				intent.putExtras(bundle);
				// The intent is returned through setResult rather than started, so the class set
				// above only travels with it.
				SharesChooseAuthorityActivity.this.setResult(
						RESULT_OK, intent);
				SharesChooseAuthorityActivity.this.finish();

			}
		});
		pullToRefreshListView.setOnRefreshListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The values are read before the toggle so they are ready for either the add or
				// the remove branch.
				String employeeId = shareds.get(position).getEmployeeId();
				String employeeName = shareds.get(position).getEmployeeName();
				String employeePhone = shareds.get(position).getEmployeePhone();
				String departmentId = shareds.get(position).getDepartmentId();
				String departmentCode = shareds.get(position).getDepartmentCode();
				String departmentName = shareds.get(position).getDepartmentName();

				// Missing department id, department code and phone become empty strings so each
				// list still gets an entry at this index; name and department name are stored as
				// they are.
				if (departmentId == null) {
					departmentId = "";
				}
				if (departmentCode == null) {
					departmentCode = "";
				}
				if (employeePhone == null) {
					employeePhone = "";
				}
				// The flag is flipped first and the branch below follows its new value: true means
				// the row was just selected.
				shareds.get(position).setIsCheck(!shareds.get(position).getIsCheck());

				if (shareds.get(position).getIsCheck()) {// 当前选中
					// sharedId is null when the caller's extras lacked that key; all six lists are
					// rebuilt together and this row's values become their first entry.
					if (sharedId == null) {
						sharedId = new ArrayList<String>();
						sharedName = new ArrayList<String>();
						sharedPhone = new ArrayList<String>();
						sharedDeptId = new ArrayList<String>();
						sharedDeptCode = new ArrayList<String>();
						sharedDeptName = new ArrayList<String>();

						// All six values are added whenever the id is set, so the lists stay in step.
						if (employeeId != null && !"".equals(employeeId)) {
							sharedId.add(employeeId);
						}
						if (employeeId != null && !"".equals(employeeId)) {
							sharedName.add(employeeName);
						}
						if (employeeId != null && !"".equals(employeeId)) {
							sharedPhone.add(employeePhone);
						}
						if (employeeId != null && !"".equals(employeeId)) {
							sharedDeptId.add(departmentId);
						}
						if (employeeId != null
								&& !"".equals(employeeId)) {
							sharedDeptCode.add(departmentCode);
						}
						if (employeeId != null
								&& !"".equals(employeeId)) {
							sharedDeptName.add(departmentName);
						}

					}
					// 已有选中的成员
					if (sharedId.size() != 0) {
						// One set of values is appended when the id is not stored yet.
						for (int i = 0; i < sharedId.size(); i++) {
							// 未包含该值时加入并结束
							if (!sharedId.contains(shareds.get(position).getEmployeeId())) {
								// The contains check does not depend on i, so the first pass
								// decides. A new id is appended to all six lists and the loop
								// breaks, while an id already present, such as one just added in
								// the null branch above, leaves the lists unchanged.
								if (employeeId != null
										&& !"".equals(employeeId)) {
									sharedId.add(employeeId);
								}
								if (employeeId != null
										&& !"".equals(employeeId)) {
									sharedName.add(employeeName);
								}
								if (employeeId != null
										&& !"".equals(employeeId)) {
									sharedPhone.add(employeePhone);
								}
								if (employeeId != null
										&& !"".equals(employeeId)) {
									sharedDeptId.add(departmentId);
								}
								if (employeeId != null
										&& !"".equals(employeeId)) {
									sharedDeptCode.add(departmentCode);
								}
								if (employeeId != null
										&& !"".equals(employeeId)) {
									sharedDeptName.add(departmentName);
								}
								break;
							}
						}
					} else {
						// With no stored ids there is nothing to compare against, so the row's
						// values are appended directly.
						if (employeeId != null && !"".equals(employeeId)) {
							sharedId.add(employeeId);
						}
						if (employeeId != null && !"".equals(employeeId)) {
							sharedName.add(employeeName);
						}
						if (employeeId != null && !"".equals(employeeId)) {
							sharedPhone.add(employeePhone);
						}
						if (employeeId != null && !"".equals(employeeId)) {
							sharedDeptId.add(departmentId);
						}
						if (employeeId != null
								&& !"".equals(employeeId)) {
							sharedDeptCode.add(departmentCode);
						}
						if (employeeId != null
								&& !"".equals(employeeId)) {
							sharedDeptName.add(departmentName);
						}
					}
				} else { // 未被选中
					// The entry at the id's index is removed from each list.
					int k = sharedId.indexOf(employeeId);
					// Example: with sharedId [a, b, c], unchecking b gives k = 1 and index 1 is
					// dropped from each list, leaving [a, c]. An id that is not found gives -1 and
					// no list changes, and the size checks skip any list shorter than k + 1.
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
				// Message 100 makes the handler call reflushUI so the row's new check state is
				// drawn.
				Message msg = myHandler.obtainMessage(100);
				msg.sendToTarget();
			}
		});
		// The adapter keeps this shareds instance, which is why the handler refills it in place.
		publicContactAdapter = new PublicContactAdapter(this, shareds);
		listView.setAdapter(publicContactAdapter);
		// The request starts before the extras are read below, but its result is applied by
		// myHandler on the main thread only after initData returns, so the success branch already
		// sees the caller's sharedId.
		getList(currentpage, true);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			// These replace the empty lists created above; a missing key yields null, which the
			// row click path handles by rebuilding the lists.
			sharedId = b.getStringArrayList("sharedId");
			sharedName = b.getStringArrayList("sharedName");
			sharedPhone = b.getStringArrayList("sharedPhone");
			sharedDeptId = b.getStringArrayList("sharedDeptId");

			sharedDeptCode = b.getStringArrayList("sharedDeptCode");
			sharedDeptName = b.getStringArrayList("sharedDeptName");
			flag = b.getString("flag");
		}
	}

	public String getData() {

		// Builds the JSON body with a single q field by concatenation, so searchContent is
		// inserted as it is.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"q\":\"" + searchContent + "\"");
		sb.append("}");

		return sb.toString();
	}

	// 请求成员信息列表
	public void getList(final int currentpages, final boolean refresh) {
		// A new progress dialog is shown for every request and closed by the handler branches that
		// process the reply.
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(),
				getResources().getText(R.string.waiting_tip).toString());
		req = "";
		// The body carries the encoded JSON query, the user name and the page to fetch.
		req += "data=" + NetUtil.encode(getData());
		req += "&username=" + Config.USERNAME;
		req += "&currentpage=" + currentpages;

		// Network work runs off the main thread; its only way back is the message sent to
		// myHandler at the end, whose what field carries the outcome.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();

				try {
					String res = NetUtil.HttpPost(
							Config.GET_WORKREPORT_EMPLOYEE_URL, req, GET_SHORTMESSAGE_LIST);

					// An empty response is reported as a plain failure.
					if (!"".equals(res)) {

						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							// If the body does not parse, code stays empty and the chain below
							// reports a failure.
							code = jo.getString("code");

						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}

						// Server code 100 is success. 202 maps to handler case -1, 505 to 505, 101
						// to -3 and 106 to -2, and any other code to the failure case.
						if ("100".equals(code)) {
							// what is set before the page fields are read; if one is missing or
							// not a number, the generic catch below overwrites what with the
							// failure code.
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
							totalpage = Integer.parseInt(jo
									.getString("totalpage"));
							currentpage = Integer.parseInt(jo
									.getString("currentpage"));
							// A refresh replaces the staging list, while a next-page load keeps
							// it, so new employees are appended to those already loaded. Every row
							// starts unchecked and the handler re-marks rows whose id is in
							// sharedId.
							if (refresh) {
								shareds_bk.clear();
							}

							JSONArray ja = jo.getJSONArray("employeesList");

							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								Shared shared = new Shared();
								shared.setEmployeeId(joo.getString("employeeId"));
								shared.setEmployeeName(joo.getString("employeeName"));
								shared.setDepartmentName(joo.getString("employeeDepartmentName"));
								shared.setHeaderImg(joo.getString("employeeImgUrl"));
								shared.setIsCheck(false);
								shareds_bk.add(shared);
							}
						} else if ("202".equals(code)) {
							message.what = -1;// session过期,跳转到登录页面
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
					// Timeouts and refused connections get their own codes so the handler can show
					// a matching toast; any other exception counts as a plain failure.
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

	// 刷新UI
	private synchronized void reflushUI() {
		Log.e("reflushUI", "reflushUI");

		// Redraws rows from shareds, which holds the copied data and check flags.
		publicContactAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		// The dialog is dismissed when the screen leaves the foreground; a reply arriving later
		// finds pbDialog null and skips dismissal.
		closeProgressDialog();
		super.onPause();
	}

	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_SHORTMESSAGE_LIST_SUCCESS:
				pullToRefreshListView.onRefreshComplete();
				closeProgressDialog();
				// Re-applies the current selection to freshly loaded rows, since the worker thread
				// created them all unchecked.
				for (Shared sd : shareds_bk) {
					if (sharedId.contains(sd.getEmployeeId())) {
						sd.setIsCheck(true);
					}
				}
				// Sort letters are assigned before sorting; the order itself comes from Shared's
				// compareTo.
				filledSortData(shareds_bk);
				// shareds is cleared and refilled from the sorted staging list so the adapter
				// keeps the same list instance.
				shareds.clear();
				Collections.sort(shareds_bk);
				shareds.addAll(shareds_bk);
				reflushUI();
				break;
			case GET_SHORTMESSAGE_LIST_FAILED:
				pullToRefreshListView.onRefreshComplete();
				closeProgressDialog();
				// On failure the rows already shown stay as they were.
				reflushUI();
				break;
			case NETWORK_CONNECTION_FAILS:
				pullToRefreshListView.onRefreshComplete();
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				pullToRefreshListView.onRefreshComplete();
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			// Sent by the row click listener after a selection change.
			case 100:
				reflushUI();
				break;
			// Session expired: the user is sent to the login screen and this screen closes.
			case -1:
				pullToRefreshListView.onRefreshComplete();
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.session_tip,
						Toast.LENGTH_SHORT).show();
				Intent it = new Intent();
				it.setClass(SharesChooseAuthorityActivity.this,
						LoginActivity.class);
				startActivity(it);
				finish();
				break;
			case -2:
				pullToRefreshListView.onRefreshComplete();
				closeProgressDialog();
				reflushUI();
				break;
			case -3:
				pullToRefreshListView.onRefreshComplete();
				closeProgressDialog();
				// With a known user name only a parameter-error toast is shown; without one the
				// user is sent to the login screen.
				if (Config.USERNAME != null
						&& !Config.USERNAME.trim().equals("")) {
					Toast.makeText(getApplication(),
							R.string.get_list_pramater_error,
							Toast.LENGTH_SHORT).show();
				} else {
					closeProgressDialog();
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			// Login limit reached: a toast is shown, then the login screen opens and this screen
			// closes.
			case 505:
				pullToRefreshListView.onRefreshComplete();
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent i = new Intent();
				i.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(i);
				finish();
				break;

			default:
				break;
			}
		}
	};


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without calling setResult, so the caller gets the default
		// canceled result and none of the selection.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	protected void showProgressDialog(String title, String message) {
		// Each call makes a fresh dialog and replaces the reference, so only the most recent one
		// can be closed through pbDialog.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		// Touches outside the dialog are ignored, but the back key can still cancel it.
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	protected void closeProgressDialog() {
		// Does nothing when no dialog is showing, so several handler paths can call it for one
		// request.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	@Override
	public void onRefresh(boolean isDown) {
		// Pull-down reloads page one and replaces the data. Pull-up loads the next page only while
		// pages remain: with currentpage 2 and totalpage 3 it requests page 3, the reply sets
		// currentpage to 3, and the next pull-up shows the last-page toast.
		if (isDown) {
			currentpage = 1;
			req = "";
			getList(currentpage, true);
		} else if (currentpage < totalpage) {
			req = "";
			getList(currentpage + 1, false);
		} else {
			pullToRefreshListView.onRefreshComplete();
			Toast.makeText(SharesChooseAuthorityActivity.this, "已经是最后一页",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void filledSortData(ArrayList<Shared> clienteleContacts) {
		for (Shared item : clienteleContacts) {
			// The spelling returned for the name decides the section: one starting with "zhang"
			// gets "Z", while one starting with a digit or symbol, or an empty one, gets "#".
			String pinyin = characterParser.getSelling(item.getEmployeeName());
			String sortString;
			if (pinyin.length() > 0) {
				sortString = pinyin.substring(0, 1).toUpperCase();
			} else {
				sortString = "";
			}

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				item.setSortLetters(sortString.toUpperCase());
			} else {
				item.setSortLetters("#");
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 回传成功
		if (resultCode == RESULT_OK) {
			// Only a RESULT_OK return is handled, and the search text is read from the returned
			// intent's extras.
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			// 搜索
			case REQUESTCODE1:
				// A new search restarts paging: both counters go back to 1 and the list is
				// replaced rather than appended to.
				searchContent = bundle.getString("searchContent");
				currentpage = 1;
				totalpage = 1;
				getList(currentpage, true);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * check选择事件
	 */
	class CheckedChanged implements CompoundButton.OnCheckedChangeListener {
		/**
		 * Values for one row captured when the listener is created, so the callback needs no
		 * lookup into shareds.
		 */
		private String id, name, phone, deptid, deptcode, deptname;

		public CheckedChanged(String id, String name, String phone,
				String deptid, String deptcode, String deptname) {
			this.id = id;
			this.name = name;
			this.phone = phone;
			this.deptid = deptid;
			this.deptcode = deptcode;
			this.deptname = deptname;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// All values are added when the id is set. Unchecking removes the entry at the id's
			// index from each list.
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
			} else {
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

	/**
	 * 重写ArrayAdapter类
	 */
	public static class MyAdapter extends ArrayAdapter<Shared> {
		// 因为重用的原因，所以需要将所有的选中状态放在一个内存中
		public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
		private Context context;
		private int textViewId;
		private ArrayList<Shared> items;
		/**
		 * item and viewHolder are overwritten on every getView call and only hold the row being
		 * bound.
		 */
		private Shared item;
		private ViewHolder viewHolder;

		public MyAdapter(Context context, int textViewResourceId,
				ArrayList<Shared> items) {
			// textViewResourceId is the row layout inflated for new rows; it has to contain the
			// chooseit check box and the name view that getView looks up.
			super(context, textViewResourceId, items);
			this.context = context;
			this.items = items;
			this.textViewId = textViewResourceId;

		}

		// View getView(int position, View convertView, ViewGroup parent), 此方法用于控制每一行Item.
		// 复写getView的目的是用来设置每行特殊的样式风格。
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A recycled convertView already carries its ViewHolder as a tag, so the child lookups
			// run only for newly inflated rows.
			View itemView = convertView;
			item = items.get(position);

			/*
			 * ViewHolder mode 查询优化
			 */
			if (itemView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				viewHolder = new ViewHolder();
				itemView = inflater.inflate(textViewId, null);// 将布局文件成一个view对象

				viewHolder.chooseit = (CheckBox) itemView
						.findViewById(R.id.chooseit);
				viewHolder.name = (TextView) itemView.findViewById(R.id.name);

				itemView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) itemView.getTag();
			}

			// Every reused row is rebound; setChecked takes a primitive boolean, so isSelected
			// needs an entry for each position shown.
			viewHolder.name.setText(item.getEmployeeName());

			// 根据isSelected来设置checkbox的选中状况
			viewHolder.chooseit.setChecked(isSelected.get(position));
			return itemView;
		}

		/**
		 * VIewHolder用来存放一些视图的临时容器，不需要每次重复的获取该view的实例
		 */
		class ViewHolder {
			/**
			 * Child views of one row, found once at inflation and reused.
			 */
			TextView name;
			CheckBox chooseit;
		}

	}
}
