/*
 * Shows a list of sales opportunities fetched page by page from the server, lets the user pick one
 * and returns its title to the caller through setResult. getList1 builds a form request from the
 * current tab (categry), search text and page, then posts it on a worker thread. The reply is
 * parsed into ProjectChance objects and sent to mHandler. The handler runs on the main thread,
 * where it merges the items into projectChancesBK, gives each a first letter, sorts by that letter
 * and copies the result into projectChances, the list the adapter displays. Pulling, switching
 * tabs and returning from the search screen all reset or advance the page and call getList1 again.
 */
package com.belvolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.adapter.IBUSaleChanceChooseAdapter;
import com.belvolin.customer.IBUSearchPublicActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.ProjectChance;
import com.garratia.ibu.view.CharacterParser;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.SideBar;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshBase;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshListView;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机会选择页面
 *
 */
public class IBUSaleChanceChooseActivity extends BaseActivity {
	
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	// 返回
	private ImageButton btnBack ;
	private GarratiaProgressDialog pbDialog;
	private RadioGroup radioGroup;
	private RadioButton radioButtonMy;
	private RadioButton radioButtonCompany;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private IBUSaleChanceChooseAdapter saleChanceAdapter;
	private TextView dialog2;								//显示当前的字母
	private SideBar sideBar2;
	private PullToRefreshView mPullToRefreshView;
	private ArrayList<ProjectChance> projectChances = new ArrayList<ProjectChance>();
	private ArrayList<ProjectChance> projectChancesBK = new ArrayList<ProjectChance>();
	private String req = "";
	private int currentpage = 1;
	private int totalpage;
	private Button etSearch;
	private int categry = 1;
	private String searchContent = "";
	private int type = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Views, listeners and the first load are set up only when a user name is present;
		// otherwise no layout is set.
		if (Config.USERNAME != null) {
			setContentView(R.layout.ibu_salechance_choose);
			initView();
			initData();
		}
	}
	String month, year, day;

	/**
	 * Returns year-month-day without zero padding, and as a side effect stores zero-padded month
	 * and day in the fields. Passing 1 replaces the day with the first of the month. For the fifth
	 * day of the third month, month becomes "03" and day "05", while the returned string uses "3"
	 * and "5".
	 */
	public String getTime(int i) {

		Calendar c = Calendar.getInstance();
		int myear = c.get(Calendar.YEAR); // 年
		int mmonth = c.get(Calendar.MONTH); // 月
		int mday = c.get(Calendar.DAY_OF_MONTH); // 日

		if (i == 1) {
			mday = 1;
		}

		// Calendar.MONTH is zero-based
		if (10 > mmonth + 1) {
			month = "0" + (mmonth + 1);
		} else {
			month = String.valueOf(mmonth + 1);
		}

		if (10 > mday) {
			day = "0" + mday;
		} else {
			day = String.valueOf(mday);
		}

		year = String.valueOf(myear);

		return myear + "-" + (mmonth + 1) + "-" + mday;
	}

	/**
	 * 多线程更新UI
	 */
	private synchronized void reflushUI1() {
		Log.e("reflushUI", "reflushUI");
		// Called only from mHandler, so the adapter is told about changes on the main thread,
		// after projectChances has been refilled.
		saleChanceAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		closeProgressDialog();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	protected void showProgressDialog(String title, String mes) {
		// Any dialog already showing is closed first, so pbDialog refers only to the newest one.
		// getList1 and onActivityResult can both open a dialog for the same load.
		closeProgressDialog();
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(mes);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	/**
	 * 关闭对话框
	 */
	protected void closeProgressDialog() {
		if ((pbDialog != null) && pbDialog.isShowing()) {
			pbDialog.dismiss();
			// Clearing the reference makes later close calls do nothing until a new dialog is
			// shown.
			pbDialog = null;
		}
	}
	void initView() {

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ibu_salechance_ptlv2);
		// The inner ListView receives the adapter, the item clicks and the side-bar jumps.
		listView = pullToRefreshListView.getRefreshableView();
		// 显示字母
		dialog2 = (TextView) findViewById(R.id.salechance_dialog2);
		// 滑块
		sideBar2 = (SideBar) findViewById(R.id.salechance_sidrbar2);
		btnBack = (ImageButton) findViewById(R.id.ib_salechance_back);
		etSearch = (Button) findViewById(R.id.ibu_salechance_et);
		radioGroup =(RadioGroup) findViewById(R.id.radioGroup_salechance);
		radioButtonMy =(RadioButton)findViewById(R.id.my_sc);
		radioButtonCompany =(RadioButton) findViewById(R.id.company_sc);
	}

	void initData() {
		
		Intent intent=getIntent();
		// Defaults to 0 when the caller sends no extra. Only a value of 1 gives the result intent
		// an explicit target class.
		type=intent.getIntExtra("type", 0);
		characterParser = CharacterParser.getInstance();		//汉字转化为拼音
		pinyinComparator = new PinyinComparator();				//排序
		saleChanceAdapter = new IBUSaleChanceChooseAdapter(IBUSaleChanceChooseActivity.this, projectChances);
		listView.setAdapter(saleChanceAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent();
				if(type==1){
					intent.setClass(IBUSaleChanceChooseActivity.this.getApplicationContext(),IBUMainActivity.class);
					System.out.println("----tabcurrent == 1--->");
				}
				Bundle bundle = new Bundle();
				// The clicked position indexes projectChances, the same list the adapter shows,
				// and the chosen title is returned as "searchresult".
				bundle.putString("searchresult", projectChances.get(arg2).getTitle());
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(boolean down) {
				// A pull-down drops the search text and reloads from page 1, replacing the list. A
				// pull-up asks for the page after the last one the server reported.
				if (down) {
					searchContent = "";
					currentpage = 1;
					getList1(currentpage, true);
				} else {
					// totalpage is 0 until the first successful reply sets it, so a pull-up before
					// then only shows the last-page toast.
					if (currentpage >= totalpage) {
						Toast.makeText(IBUSaleChanceChooseActivity.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
						pullToRefreshListView.onRefreshComplete();
					} else {
						getList1(currentpage + 1, false);
					}
				}
			}
		});

		// 设置用那个视图显示字母
		sideBar2.setTextView(dialog2);
		// 设置字母和点击事件的监听
		sideBar2.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = saleChanceAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		etSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(IBUSaleChanceChooseActivity.this, IBUSearchPublicActivity.class);
				Bundle bundle = new Bundle();
				// The search screen is opened with type 10. Its result is handled in
				// onActivityResult under REQUESTCODE1.
				bundle.putInt("type", 10);
				intent.putExtras(bundle);
				startActivityForResult(intent,REQUESTCODE1);
			}
		});
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each tab sets categry, which is sent as the flag parameter, clears the search
				// and reloads page 1. A value of 2 also makes the parser read projectamount.
				switch (checkedId) {
				case R.id.my_sc:
					categry = 1;
					searchContent = "";
					currentpage = 1;
					getList1(currentpage,true);
					break;
				case R.id.company_sc:
					categry = 2;
					searchContent = "";
					currentpage = 1;
					getList1(currentpage,true);
					break;
				}
			}
		});
		// First load: page 1, replacing the list.
		getList1(currentpage, true);
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param date
	 */
	private void filledSortData(ArrayList<ProjectChance> date) {
		// Each entry's sort letter is the upper-cased first character of its title's pinyin. An
		// empty pinyin, or one starting with anything but A–Z, gets "#". The comparator relies on
		// these letters being set before sorting.
		for (ProjectChance projectChange: date) {
			String pinyin = characterParser.getSelling(projectChange.getTitle());
			String sortString;
			if (pinyin.length() > 0) {
				sortString = pinyin.substring(0, 1).toUpperCase();
			} else {
				sortString = "";
			}
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				projectChange.setSortLetter(sortString.toUpperCase());
			} else {
				projectChange.setSortLetter("#");
			}
		}
	}
	private static final int REQUESTCODE1 = 201;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle bundle;
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE1:
				bundle = data.getExtras();
				// The returned search text replaces the current one and the list restarts at page
				// 1. totalpage is set to 1, so a pull-up before the reply arrives shows the
				// last-page toast.
				searchContent = bundle.getString("searchContent");
				currentpage = 1;
				totalpage = 1;
				showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources()
						.getText(R.string.waiting_tip).toString());
				getList1(currentpage, true);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * This yields {"q":<searchContent>} and is sent as the data parameter.
	 */
	public String getData() {

		StringBuffer sb = new StringBuffer();
		sb.append("{");
		// JSONObject.quote wraps the text in quotes and escapes it, so quotes or backslashes in
		// the search cannot break the JSON. An empty search gives {"q":""}.
		sb.append("\"q\":" + JSONObject.quote(searchContent));
		sb.append("}");
		return sb.toString();
	}
	

	/**
	 * 获取列表
	 * 
	 * @param currentpages
	 * @param refresh
	 */
	public void getList1(final int currentpages, final boolean refresh) {
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources()
				.getText(R.string.waiting_tip).toString());

		req = "";
		// Builds a form-encoded body. For example, with categry 2 and page 3 it reads
		// flag=2&data=<encoded JSON>&username=<user>&currentpage=3. The requested page is only a
		// parameter here. The currentpage field changes only when a reply arrives.
		req = "flag=" + categry;
		req += "&data=" + NetUtil.encode(getData());
		req += "&username=" + Config.USERNAME;
		req += "&currentpage=" + currentpages;

		new Thread(new Runnable() {
			@Override
			public void run() {
				String res;
				String code = "";
				// Obtaining the message from mHandler means sendToTarget delivers it to the
				// handler's callback on the main thread.
				Message message = mHandler.obtainMessage();
				try {
					res = NetUtil.HttpPost(Config.GET_SALESCHANGE_LIST_URL, req, GET_SHORTMESSAGE_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							// If parsing fails, code stays empty and the reply is treated as a
							// plain failure.
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// Code "100" is success. If totalpage or currentpage is missing or not a
						// number, the exception is caught below and what is overwritten with the
						// failure code.
						if ("100".equals(code)) {
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo.getString("currentpage"));
							// The items are handed to the main thread, which starts
							// projectChancesBK over on a pull-down refresh, tab switch or new
							// search, appends otherwise, and re-sorts the whole list.
							ArrayList<ProjectChance> items = new ArrayList<ProjectChance>();
							// arg1 tells the handler whether to replace (1) or append to (0) the
							// accumulated list.
							message.arg1 = refresh ? 1 : 0;
							message.obj = items;
							JSONArray ja = jo.getJSONArray("items");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								ProjectChance pChance = new ProjectChance();
								pChance.setId(joo.getString("id"));
								pChance.setTitle(joo.getString("name"));
								pChance.setClienteleName(joo.getString("clientele"));
								pChance.setSchedule(joo.getString("process"));
								pChance.setState(joo.getString("schedule"));
								pChance.setDate(joo.getString("time"));
								pChance.setOwnerName(joo.getString("ownername"));
								if (2 == categry) {
									pChance.setProjectamout(joo.getString("projectamount"));
								}
								items.add(pChance);
							}
						} else {
							// Server codes 101, 106 and 202 are mapped to -3, -2 and -1, which the
							// handler treats as a parameter or login problem, a silent stop and an
							// expired session. Any other code is a plain failure.
							if ("101".equals(code)) {
								message.what = -3;
							} else if ("106".equals(code)) {
								message.what = -2;
							} else if ("202".equals(code)) {
								message.what = -1;
							} else {
								message.what = GET_SHORTMESSAGE_LIST_FAILED;
							}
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
				// Every call sends exactly one message, so the dialog and the refresh indicator
				// are always closed by one of the handler's cases.
				message.sendToTarget();
			}
		}).start();
	}
	/**
	 * Created while the activity is constructed on the main thread, so its callback runs there and
	 * may touch views.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 505:
				closeProgressDialog();
				pullToRefreshListView.onRefreshComplete();
				Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent intent2 = new Intent();
				intent2.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent2);
				finish();
				break;
			case -3:
				closeProgressDialog();
				pullToRefreshListView.onRefreshComplete();
				// With a non-blank user name, -3 only shows a parameter error. Otherwise the user
				// is sent to the login screen and this screen closes.
				if (Config.USERNAME != null && !Config.USERNAME.trim().equals("")) {
					Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				} else {
					closeProgressDialog();
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			case -1:
				closeProgressDialog();
				pullToRefreshListView.onRefreshComplete();
				Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(IBUSaleChanceChooseActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case GET_SHORTMESSAGE_LIST_SUCCESS:
				// projectChancesBK holds every page loaded since the last reset. It is cleared
				// only for a replacing load, then re-lettered and fully re-sorted, so appended
				// pages are merged into letter order. projectChances is refilled in place so the
				// adapter keeps the same list object.
				if (msg.arg1 == 1) {
					projectChancesBK.clear();
				}
				projectChancesBK.addAll((ArrayList<ProjectChance>) msg.obj);
				filledSortData(projectChancesBK);
				Collections.sort(projectChancesBK, pinyinComparator);
				projectChances.clear();
				projectChances.addAll(projectChancesBK);

				pullToRefreshListView.onRefreshComplete();
				closeProgressDialog();
				/** 更新UI */
				reflushUI1();
				
				break;
			case GET_SHORTMESSAGE_LIST_FAILED:
				closeProgressDialog();
				pullToRefreshListView.onRefreshComplete();
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				pullToRefreshListView.onRefreshComplete();
				Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				pullToRefreshListView.onRefreshComplete();
				Toast.makeText(getApplicationContext(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			case -2:
				closeProgressDialog();
				pullToRefreshListView.onRefreshComplete();
				break;
			}
			// Returning false also lets the Handler's own handleMessage run. A plain Handler does
			// nothing there.
			return false;
		}
	});
	/**
	 * Local message codes, chosen so they do not clash with -3 to -1 and 505.
	 * GET_SHORTMESSAGE_LIST is passed as the third argument to NetUtil.HttpPost.
	 */
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
	public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
	public static final int HTTP_TIMEOUT = 100104;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int GET_SHORTMESSAGE_LIST = 1001;
	/**
	 * Orders by sort letter: "@" first, "#" last, other letters alphabetically. For example, "#"
	 * against "B" reaches the third branch and returns 1, placing "#" after "B". Equal letters
	 * compare as 0, and Collections.sort is stable, so entries with the same letter keep the order
	 * the server sent them in.
	 */
	private class PinyinComparator implements Comparator<ProjectChance> {
		@Override
		public int compare(ProjectChance o1, ProjectChance o2) {
			if (o1.getSortLetter().equals(o2.getSortLetter())) {
				return 0;
			} else if (o1.getSortLetter().equals("@") || o2.getSortLetter().equals("#")) {
				return -1;
			} else if (o1.getSortLetter().equals("#") || o2.getSortLetter().equals("@")) {
				return 1;
			} else {
				return o1.getSortLetter().compareTo(o2.getSortLetter());
			}
		}
	}

}
