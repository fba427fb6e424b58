/*
 * Shows a sales approval menu of eight tabs, each with a badge of pending counts fetched from the
 * server, and opens the matching request or approval list when the user's stored menu rights allow
 * it. initData wires the listeners and, through getMenu, reads the rights from SharedPreferences
 * into menuMap once. Each onResume then calls getCount, whose background thread posts the server
 * result as a message to mHandler. On success mHandler calls reflushUI to redraw the badges from
 * countMap, and on failure it retries every 5 s. countMap is shared by the worker thread and the
 * UI thread and guarded by the activity's monitor.
 */
package com.garratia.ibu.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.view.CountTipView;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售审批
 */
public class SalesApprovalActivity extends BaseActivity implements
		OnClickListener {

	private ImageView goHome = null;
	private TextView topTextView = null;

	private RelativeLayout tab1 = null;
	private RelativeLayout tab2 = null;
	private RelativeLayout tab3 = null;
	private RelativeLayout tab4 = null;
	private RelativeLayout tab5 = null;
	private RelativeLayout tab6 = null;
	private RelativeLayout tab7 = null;
	private RelativeLayout tab8 = null;

	private CountTipView countTipView1 = null;
	private CountTipView countTipView2 = null;
	private CountTipView countTipView3 = null;
	private CountTipView countTipView4 = null;
	private CountTipView countTipView5 = null;
	private CountTipView countTipView6 = null;
	private CountTipView countTipView7 = null;
	private CountTipView countTipView8 = null;

	/**
	 * Maps menu names from the stored rights to true, and is filled once by getMenu; a name absent
	 * from the map means no access.
	 */
	private HashMap<String, Boolean> menuMap = new HashMap<String, Boolean>();
	/**
	 * Badge count per type "1" to "8", written by the worker thread in getCount and read by
	 * reflushUI, both while holding the activity's lock.
	 */
	private HashMap<String, Integer> countMap = new HashMap<String, Integer>();

	/**
	 * 请求数据时传给NetUtil.HttpPost的参数
	 */
	public static final int GET_AUTH_CODE = 1001;

	/** 返回的信息 **/
	public static final int GET_AUTH_CODE_SUCCESS = 100101;
	public static final int GET_AUTH_CODE_FAIL = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;
	/**
	 * getCount sends this when isback is set; mHandler has no case for it, so it ends the retry
	 * chain without any UI change.
	 */
	public static final int APPROVAL_BACK = 100105;

	/**
	 * Form-style request body built by getCount; the worker thread reads this field when it runs,
	 * not when it is created.
	 */
	private String map = "";
	
	/**
	 * Set when the user leaves by the back icon or back key, so any later getCount call skips the
	 * network request.
	 */
	private boolean isback=false;

	/** True between onPause and onResume; failures then schedule no further request. */
	private boolean isPaused = false;

	/** 数据更新的handler **/
	public Handler mHandler = new Handler() {
		// The no-argument Handler binds to the looper of the thread that constructs the activity,
		// so this runs on the main thread, where views may be touched.
		@Override
		public void handleMessage(Message msg) {
			// Every failure result calls getCount again after 5 s. Requests therefore repeat until
			// one succeeds, the server answers 505, isback is set, or the screen is paused.
			switch (msg.what) {
			case GET_AUTH_CODE_SUCCESS:// 获取数据
				reflushUI();
				break;
			case GET_AUTH_CODE_FAIL:// 获取失败
			case NETWORK_CONNECTION_FAILS:// 网络连接失败
			case HTTP_TIMEOUT:// 延迟超时
				if (!isPaused) {
					postDelayed(new Runnable() { public void run() { getCount(); } }, 5000);
				}
				break;
			// getCount maps the server's code "505" to this what value; it shows the login limit
			// message and schedules no retry.
			case 505:
				showMyToast(getResources().getString(R.string.login_limitation));
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a logged-in user name nothing is inflated and the view fields stay null.
		if (Config.USERNAME != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.salesapproval);
			// 初始化控件
			initView();
			// 初始化变量
			initData();
		}
	}

	public void initView() {
		goHome = (ImageView) findViewById(R.id.leftImage);
		topTextView = (TextView) findViewById(R.id.toptext);
		tab1 = (RelativeLayout) findViewById(R.id.tab1);
		tab2 = (RelativeLayout) findViewById(R.id.tab2);
		tab3 = (RelativeLayout) findViewById(R.id.tab3);
		tab4 = (RelativeLayout) findViewById(R.id.tab4);
		tab5 = (RelativeLayout) findViewById(R.id.tab5);
		tab6 = (RelativeLayout) findViewById(R.id.tab6);
		tab7 = (RelativeLayout) findViewById(R.id.tab7);
		tab8 = (RelativeLayout) findViewById(R.id.tab8);
		countTipView1 = (CountTipView) findViewById(R.id.countTipView1);
		countTipView2 = (CountTipView) findViewById(R.id.countTipView2);
		countTipView3 = (CountTipView) findViewById(R.id.countTipView3);
		countTipView4 = (CountTipView) findViewById(R.id.countTipView4);
		countTipView5 = (CountTipView) findViewById(R.id.countTipView5);
		countTipView6 = (CountTipView) findViewById(R.id.countTipView6);
		countTipView7 = (CountTipView) findViewById(R.id.countTipView7);
		countTipView8 = (CountTipView) findViewById(R.id.countTipView8);
	}

	public void initData() {
		topTextView.setText("销售审批");
		goHome.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				isback=true;
				finish();
			}
		});
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);
		tab4.setOnClickListener(this);
		tab5.setOnClickListener(this);
		tab6.setOnClickListener(this);
		tab7.setOnClickListener(this);
		tab8.setOnClickListener(this);
		// Rights are loaded once here, and onClick checks them against menuMap on every tap.
		getMenu();
	}

	@Override
	public void onResume() {
		super.onResume();
		isPaused = false;
		// Starts a fresh count request each time the screen becomes visible, including the first
		// time after onCreate.
		getCount();
	}

	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
		// Drops pending 5 s retries and any queued results so no new request starts while paused;
		// a request already running still posts its result, but with isPaused set a failure does
		// not reschedule.
		mHandler.removeCallbacksAndMessages(null);
	}

	public void getCount() {
		map = "";
		map = "username=" + Config.USERNAME;
		new Thread(new Runnable() {
			// Stays empty if the reply cannot be parsed or has no code, which then falls through
			// to GET_AUTH_CODE_FAIL.
			String code = "";

			@Override
			public void run() {
				// 规定消息的类型
				Message message = new Message();
				// isback is checked once per call, so a request already sent before it was set
				// still completes.
				if(isback){
					message
							.what = APPROVAL_BACK;
				}else{
				try {
					// 向服务器提交请求数据
					String res = NetUtil.HttpPost(Config.GET_SALECOUNT_URL, map,
							GET_AUTH_CODE);
					Log.i("data", "res->" + res);
					// An empty reply counts as a failure and is retried like any other.
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println(e.getMessage() + "");
						}
						// Code "100" means success; the counts are stored before the message is
						// sent, so reflushUI sees them.
						if ("100".equals(code)) {
							message
									.what = SalesApprovalActivity.GET_AUTH_CODE_SUCCESS;
							JSONArray ja = jo.getJSONArray("countArray");
							JSONObject joo;
							int size = ja.length();
							// For example, {"type":"3","count":2} stores "3" -> 2. A later entry
							// with the same type overwrites an earlier one, and types left out
							// count 0.
							synchronized (SalesApprovalActivity.this) {
								// Resetting all eight types first makes every key that reflushUI
								// reads present, so no lookup there returns null.
								for (int t = 1; t <= 8; t++) countMap.put("" + t, 0);
								for (int index = 0; index < size; index++) {
									joo = ja.getJSONObject(index);
									countMap.put(joo.getString("type"), joo.getInt("count"));
								}
							}
						}else if("505".equals(code)){
							message
							.what = 505;
					    }else {
							message.what = SalesApprovalActivity.GET_AUTH_CODE_FAIL;
						}
					} else {
						message.what = SalesApprovalActivity.GET_AUTH_CODE_FAIL;
					}

				} catch (SocketTimeoutException e) {
					// Timeouts and refused connections get their own what values, but mHandler
					// treats them the same as GET_AUTH_CODE_FAIL.
					System.out.println(e.getMessage() + "");
					message.what = SalesApprovalActivity.HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = SalesApprovalActivity.NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					// Any other exception, including a JSON error while reading countArray, is
					// reported as a plain failure.
					System.out.println(e.getMessage() + "");
					message.what = SalesApprovalActivity.GET_AUTH_CODE_FAIL;
				}
				}
				// 通过handler发送消息，按.what区分结果
				mHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Synchronized on the activity, the same lock getCount holds while filling countMap, so the
	 * badges never read a half-written map. A zero count hides a badge and any other value shows
	 * it; for example, type "4" with count 3 shows "3" on countTipView4.
	 */
	public synchronized void reflushUI() {
		if (countMap.get("1") == 0) {
			countTipView1.setVisibility(View.GONE);
		} else {
			countTipView1.setVisibility(View.VISIBLE);
			countTipView1.setDrawText(countMap.get("1").toString());
		}
		if (countMap.get("2") == 0) {
			countTipView2.setVisibility(View.GONE);
		} else {
			countTipView2.setVisibility(View.VISIBLE);
			countTipView2.setDrawText(countMap.get("2").toString());
		}
		if (countMap.get("3") == 0) {
			countTipView3.setVisibility(View.GONE);
		} else {
			countTipView3.setVisibility(View.VISIBLE);
			countTipView3.setDrawText(countMap.get("3").toString());
		}
		if (countMap.get("4") == 0) {
			countTipView4.setVisibility(View.GONE);
		} else {
			countTipView4.setVisibility(View.VISIBLE);
			countTipView4.setDrawText(countMap.get("4").toString());
		}
		if (countMap.get("5") == 0) {
			countTipView5.setVisibility(View.GONE);
		} else {
			countTipView5.setVisibility(View.VISIBLE);
			countTipView5.setDrawText(countMap.get("5").toString());
		}
		if (countMap.get("6") == 0) {
			countTipView6.setVisibility(View.GONE);
		} else {
			countTipView6.setVisibility(View.VISIBLE);
			countTipView6.setDrawText(countMap.get("6").toString());
		}
		if (countMap.get("7") == 0) {
			countTipView7.setVisibility(View.GONE);
		} else {
			countTipView7.setVisibility(View.VISIBLE);
			countTipView7.setDrawText(countMap.get("7").toString());
		}
		if (countMap.get("8") == 0) {
			countTipView8.setVisibility(View.GONE);
		} else {
			countTipView8.setVisibility(View.VISIBLE);
			countTipView8.setDrawText(countMap.get("8").toString());
		}
	}

	/**
	 * 显示toast(文本内容，字符串格式)
	 */
	public void showMyToast(String message) {
		// Null or empty text shows nothing; the application context is used for the toast.
		if (message != null && !"".equals(message)) {
			Toast toast = Toast.makeText(getApplicationContext(), message,
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	@Override
	public void onClick(View v) {
		// Shared by all cases, but only the approval tabs put an "ident" extra into it.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.tab1:// 我的申请（费用申报）
			// The null check avoids unboxing a missing entry. Tabs 1, 2, 3 and 7 need the myapply
			// right, and tabs 4, 5, 6 and 8 need the myapproval right.
			if (menuMap.get(getResources().getString(R.string.myapply))!=null&&menuMap.get(getResources().getString(R.string.myapply))) {
				Intent intent = new Intent(SalesApprovalActivity.this,
						CostRequestListActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(this, R.string.no_access_permission,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tab3:// 我的申请（项目调整）
			if (menuMap.get(getResources().getString(R.string.myapply))!=null&&menuMap.get(getResources().getString(R.string.myapply))) {
				Intent intent = new Intent(SalesApprovalActivity.this,
						ProjectChangeRequestListActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(this, R.string.no_access_permission,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tab2:// 我的申请（政策申报）
			if (menuMap.get(getResources().getString(R.string.myapply))!=null&&menuMap.get(getResources().getString(R.string.myapply))) {
				Intent intent = new Intent(SalesApprovalActivity.this,
						PolicyRequestListActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(this, R.string.no_access_permission,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tab4:// 我的审批（费用申报）
			if (menuMap.get(getResources().getString(R.string.myapproval))!=null&&menuMap.get(getResources().getString(R.string.myapproval))) {
				Intent intent = new Intent(SalesApprovalActivity.this,
						ApprovalListActivity.class);
				// Tabs 4, 5, 6 and 8 all open ApprovalListActivity and differ only in this ident
				// value: cost, policy, projectchange or continue.
				bundle.putString("ident", "cost");
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Toast.makeText(this, R.string.no_access_permission,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tab5:// 我的审批（政策申报）
			if (menuMap.get(getResources().getString(R.string.myapproval))!=null&&menuMap.get(getResources().getString(R.string.myapproval))) {
				Intent intent = new Intent(SalesApprovalActivity.this,
						ApprovalListActivity.class);
				bundle.putString("ident", "policy");
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Toast.makeText(this, R.string.no_access_permission,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tab6:// 我的审批（项目调整）
			if (menuMap.get(getResources().getString(R.string.myapproval))!=null&&menuMap.get(getResources().getString(R.string.myapproval))) {
				Intent intent = new Intent(SalesApprovalActivity.this,
						ApprovalListActivity.class);
				bundle.putString("ident", "projectchange");
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Toast.makeText(this, R.string.no_access_permission,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tab7:// 我的申请
			if (menuMap.get(getResources().getString(R.string.myapply))!=null&&menuMap.get(getResources().getString(R.string.myapply))) {
				Intent intent = new Intent(SalesApprovalActivity.this,
						ContinueRequestListActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(this, R.string.no_access_permission,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tab8:// 我的审批
			if (menuMap.get(getResources().getString(R.string.myapproval))!=null&&menuMap.get(getResources().getString(R.string.myapproval))) {
				Intent intent = new Intent(SalesApprovalActivity.this,
						ApprovalListActivity.class);
				bundle.putString("ident", "continue");
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Toast.makeText(this, R.string.no_access_permission,
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * 获取本地菜单权限
	 */
	public void getMenu() {
		// Reads the menu JSON saved under "menu" in the private "ibu_shared" preferences. An empty
		// value leaves menuMap empty, so every tab then shows the no-permission toast.
		SharedPreferences sp = getSharedPreferences("ibu_shared", 
				Context.MODE_PRIVATE);
		String menu=sp.getString("menu", "");
		if (menu!=null&&!"".equals(menu)) {
			JSONObject jo = JsonUtils.getObject(menu);
			JSONArray ja;
			JSONObject joo;
			try {
				ja = jo.getJSONArray("parentmenuList");
				for (int i = 0; i < ja.length(); i++) {
					joo = ja.getJSONObject(i);
					// Parents with isList "0" or "1" are granted and any other value is skipped.
					// For example,
					// {"menuname":"A","isList":"1","childmenuname":[{"menuname":"B"}]} grants both
					// A and B.
					if ("0".equals(joo.getString("isList"))) {
						menuMap.put(joo.getString("menuname"), true);
					} else if ("1".equals(joo.getString("isList"))) {
						menuMap.put(joo.getString("menuname"), true);
						// A broken child list is caught here so the remaining parents are still
						// read.
						try {
							JSONArray jaa = joo.getJSONArray("childmenuname");
							for (int j = 0; j < jaa.length(); j++) {
								JSONObject jao = jaa.getJSONObject(j);
								menuMap.put(jao.getString("menuname"), true);
							}
						} catch (Exception e) {
							Log.d("debug-->", "三级菜单解析失败");
						}
					}
				}
			} catch (JSONException e) {
				// A parse error at parent level stops the loop; entries added before it stay in
				// menuMap.
				Log.d("debug-->", "二级菜单解析失败");
			}
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Key code 4 is KEYCODE_BACK, compared here as a string; all other keys go to the default
		// handling.
		if ("4".equals(keyCode+"")) {// 返回键
			// Marks the exit so that any getCount call made afterwards sends APPROVAL_BACK instead
			// of another request.
			isback=true;
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
