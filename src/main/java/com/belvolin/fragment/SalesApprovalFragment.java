/*
 * Shows nine approval tabs with count badges and keeps the first eight badges current from a
 * server query. onResume calls getCount, whose worker thread posts the username and sends the
 * outcome to mHandler as a Message tagged with its fetch number in arg1; on success the worker
 * fills countMap and the handler runs reflushUI on the main thread. Failed fetches schedule
 * another after five seconds, and onPause breaks that chain. Tab clicks open list activities only
 * when getMenu has put the matching apply or approval menu name into menuMap.
 */
package com.belvolin.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.activity.IBUMainActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.ApprovalListActivity;
import com.garratia.ibu.activity.ContinueRequestListActivity;
import com.garratia.ibu.activity.CostRequestListActivity;
import com.garratia.ibu.activity.PolicyRequestListActivity;
import com.garratia.ibu.activity.ProjectChangeRequestListActivity;
import com.garratia.ibu.activity.ProjectCheckListActivity;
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

public class SalesApprovalFragment extends Fragment  implements View.OnClickListener{
	private ImageView goHome = null;
	private TextView topTextView = null;
	private RelativeLayout tab1 = null;
	private RelativeLayout tab2 = null;
	private RelativeLayout tab3 = null;
	private RelativeLayout tab4 = null;
	private RelativeLayout tab5 = null;
	private RelativeLayout tab6 = null;
	private RelativeLayout tab7 = null;
	private RelativeLayout tab9 = null;

	private CountTipView countTipView1 = null;
	private CountTipView countTipView2 = null;
	private CountTipView countTipView3 = null;
	private CountTipView countTipView4 = null;
	private CountTipView countTipView5 = null;
	private CountTipView countTipView6 = null;
	private CountTipView countTipView7 = null;
	private CountTipView countTipView9 = null;
	
	private RelativeLayout tab8 = null;
	private CountTipView countTipView8 = null;

	/**
	 * Holds only true values; tabs 1, 2, 3 and 7 look up the myapply name, tabs 4, 5, 6, 8 and 9
	 * the myapproval name.
	 */
	private HashMap<String, Boolean> menuMap = new HashMap<String, Boolean>();
	//item对应的数据
	private HashMap<String, Integer> countMap = new HashMap<String, Integer>();
	/**
	 * Request body rebuilt by each getCount call and read by its worker thread; every call writes
	 * the same username string.
	 */
	private String map = "";
	/**
	 * Set only by the home button and never cleared in this class, so afterwards each fetch sends
	 * no request and posts APPROVAL_BACK instead.
	 */
	private boolean isback = false;

	/** True between onPause and onResume; failures then schedule no further request. */
	private boolean isPaused = false;

	/** Counts the fetches getCount started; only the latest one's failure schedules the next. */
	private int fetches = 0;

	/**
	 * Handed unchanged as the last argument of NetUtil.HttpPost.
	 */
	public final static int GET_AUTH_CODE = 1001;
	
	public final static int GET_AUTH_CODE_SUCCESS = 100101;		//获取数据成功
	public final static int GET_AUTH_CODE_FAIL = 100102;  		//获取数据失败				
	public final static int NETWORK_CONNECTION_FAILS=100103;	//连接失败
	public final static int HTTP_TIMEOUT=100104;				//访问超时  
	
	/**
	 * mHandler has no case for this value, so such a message does nothing and schedules no retry.
	 */
	public final static int APPROVAL_BACK = 100105;			//返回
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Config.USERNAME == null) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.salesapproval, container, false);
		// initView must come first, because initData sets the title and listeners on the fields it
		// fills.
		initView(v);
		initData();
		return v;
	}

	public void initView(View v) {
		goHome = (ImageView) v.findViewById(R.id.leftImage);
		topTextView = (TextView) v.findViewById(R.id.toptext);
		tab1 = (RelativeLayout) v.findViewById(R.id.tab1);
		tab2 = (RelativeLayout) v.findViewById(R.id.tab2);
		tab3 = (RelativeLayout) v.findViewById(R.id.tab3);
		tab4 = (RelativeLayout) v.findViewById(R.id.tab4);
		tab5 = (RelativeLayout) v.findViewById(R.id.tab5);
		tab6 = (RelativeLayout) v.findViewById(R.id.tab6);
		tab7 = (RelativeLayout) v.findViewById(R.id.tab7);
		tab8 = (RelativeLayout) v.findViewById(R.id.tab8);
		tab9 = (RelativeLayout) v.findViewById(R.id.tab9);

		countTipView1 = (CountTipView) v.findViewById(R.id.countTipView1);
		countTipView2 = (CountTipView) v.findViewById(R.id.countTipView2);
		countTipView3 = (CountTipView) v.findViewById(R.id.countTipView3);
		countTipView4 = (CountTipView) v.findViewById(R.id.countTipView4);
		countTipView5 = (CountTipView) v.findViewById(R.id.countTipView5);
		countTipView6 = (CountTipView) v.findViewById(R.id.countTipView6);
		countTipView7 = (CountTipView) v.findViewById(R.id.countTipView7);
		countTipView8 = (CountTipView) v.findViewById(R.id.countTipView8);
		countTipView9 = (CountTipView) v.findViewById(R.id.countTipView9);
	}

	public void initData() {
		topTextView.setText("销售审批");
		goHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isback = true;
				if (getActivity() instanceof IBUMainActivity) {
					IBUMainActivity fca = (IBUMainActivity) getActivity();
					fca.toggle();
				}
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
		tab9.setOnClickListener(this);
		
		getMenu();
		
	}
	
	@Override
	public void onResume() {
		// 查看自己是否有审批的表单（成本等款项）
		super.onResume();
		isPaused = false;
		getCount();
	}

	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
		// Removes waiting retries and results not yet handled; a worker still running posts
		// afterwards, and isPaused then keeps its failure from scheduling a retry, while a success
		// still refreshes the badges.
		mHandler.removeCallbacksAndMessages(null);
	}

	public void getCount() {
		map = "";
		map = "username=" + Config.USERNAME;
		// fetches is read and written only on the main thread (onResume, the handler and its
		// delayed runnable), so no lock is needed. Example: a resume starts fetch 3 while fetch 2
		// is in flight; fetch 2 then fails with arg1 2, which no longer equals 3, so only fetch 3
		// can schedule the retry.
		final int fetch = ++fetches;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = "";
				String code = "";
				Message message = new Message();
				message.arg1 = fetch;
				
				if(isback){
					message.what = APPROVAL_BACK;
				}else{
					try {
						res = NetUtil.HttpPost(Config.GET_SALECOUNT_URL, map,GET_AUTH_CODE);
						Log.i("data","res->" + res);
						
						// An empty reply, or a body whose code could not be read so code stays
						// empty, ends as GET_AUTH_CODE_FAIL.
						if (!"".equals(res)) {
							JSONObject jo = null;
							try {
								jo = JsonUtils.getObject(res);
								code = jo.getString("code");
							} catch (JSONException e) {
								System.out.println(""+e.getMessage());
							}
							if ("100".equals(code)) {
								message.what  = GET_AUTH_CODE_SUCCESS;
								// countMap is written here on the worker thread and read in
								// reflushUI after sendMessage. Puts overwrite, and types missing
								// from this reply count 0.
								JSONArray ja = jo.getJSONArray("countArray");
								// Locks the same monitor as the synchronized reflushUI, so the
								// main thread never reads the map between the reset and the
								// refill.
								synchronized (SalesApprovalFragment.this) {
									// Presetting types 1 to 8 to 0 ensures every key reflushUI
									// unboxes exists.
									for (int t = 1; t <= 8; t++) countMap.put("" + t, 0);
								
									int size = ja.length();
								
									// An entry lacking type or count throws out of this loop; the
									// outer catch then turns the message into GET_AUTH_CODE_FAIL,
									// so the reset, partly filled map is not shown. Example:
									// [{"type":"2","count":3}] leaves 2 mapped to 3 and types 1
									// and 3 to 8 at 0.
									for (int i = 0; i < size; i++) {
										JSONObject joo = ja.getJSONObject(i);
										countMap.put(joo.getString("type"),
												joo.getInt("count"));
									
									}
								}
							} else if("505".equals(code)){
								// 505 is posted as a raw what value and handled apart from the
								// other codes. It shows the login_limitation toast (if the fragment is
								// still added) and starts no further fetch.
								message.what = 505;
							}else{
								message.what = GET_AUTH_CODE_FAIL;
							}
						}else{
							message.what = GET_AUTH_CODE_FAIL;
						}
					} catch (SocketTimeoutException e) {
						System.out.println(""+e.getMessage());
						message.what = HTTP_TIMEOUT;
					}catch (ConnectException e) {
						message.what=NETWORK_CONNECTION_FAILS;
					} 
					catch (Exception e) {
						System.out.println(""+e.getMessage());
						message.what = GET_AUTH_CODE_FAIL;
					}
				}
				
				// Each path sets what exactly once before this single send, so every fetch
				// delivers one message.
				mHandler.sendMessage(message);
			}
		}).start();	
	}
	
	/** 
	 * 本地Handler
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// APPROVAL_BACK and any other unlisted value pass through the switch with no effect.
			switch (msg.what) {
			case GET_AUTH_CODE_SUCCESS:
				reflushUI();	//刷新页面数据
				break;
			case GET_AUTH_CODE_FAIL:
				// Failure, connection failure and timeout each start another fetch after 5 s,
				// with no limit. The cycle ends on success, 505, after isback is set, or on pause;
				// a fetch started before a pause and answered after the resume starts none.
			case NETWORK_CONNECTION_FAILS: 
			case HTTP_TIMEOUT: 
				if (!isPaused && msg.arg1 == fetches) {
					// The retry is posted to this same handler, so onPause's
					// removeCallbacksAndMessages also cancels one still waiting out its delay.
					postDelayed(new Runnable() { public void run() { getCount(); } }, 5000);
				}
				break;
			case 505: 
				// A reply that comes after the user left the fragment has no screen to show on.
				if (isAdded()) {
					showMyToast(getResources().getString(R.string.login_limitation));
				}
				break;
			}
		};
	};
	 
	/**
	 * 刷新页面数据
	 */
	public synchronized void reflushUI(){		
		// Runs only after a successful fetch; each badge is hidden at 0 and otherwise shows its
		// count as text.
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
		
		// Badge 9 is always hidden; a type "9" count from the server is stored in countMap but
		// never displayed.
		countTipView9.setVisibility(View.GONE);
	}
	
	/**
	 * 自定义Toast
	 * @param str
	 */
	public void showMyToast(String str){
		// Null or empty text shows no toast.
		if(str ==null || "".equals(str))
			return;
		
		Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		// A fresh Bundle per click; only the approval tabs put an ident value into it, sent as an
		// extra to the started activity.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.tab1:
			// The null check precedes unboxing, which would throw for a missing key; a present key
			// is always true.
			if ((menuMap.get(getResources().getString(R.string.myapply)) != null && menuMap
					.get(getResources().getString(R.string.myapply)))) {
				Intent intent = new Intent(getActivity(),
						CostRequestListActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), R.string.no_access_permission,
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.tab3:// 项目变更申请
			if ((menuMap.get(getResources().getString(R.string.myapply)) != null && menuMap
					.get(getResources().getString(R.string.myapply)))) {

				Intent intent = new Intent(getActivity(),
						ProjectChangeRequestListActivity.class);
				startActivity(intent);

			} else {
				Toast.makeText(getActivity(), R.string.no_access_permission,
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.tab2:
			if ((menuMap.get(getResources().getString(R.string.myapply)) != null && menuMap
					.get(getResources().getString(R.string.myapply)))) {
				Intent intent = new Intent(getActivity(),
						PolicyRequestListActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), R.string.no_access_permission,
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.tab4:
			if ((menuMap.get(getResources().getString(R.string.myapproval)) != null && menuMap
					.get(getResources().getString(R.string.myapproval)))) {
				Intent intent = new Intent(getActivity(),
						ApprovalListActivity.class);
				// ident values per tab: tab4 "cost", tab5 "policy", tab6 "projectchange", tab8
				// "continue", and tab9 "cost" for ProjectCheckListActivity instead.
				bundle.putString("ident", "cost");
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), R.string.no_access_permission,
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.tab5:
			if ((menuMap.get(getResources().getString(R.string.myapproval)) != null && menuMap
					.get(getResources().getString(R.string.myapproval)))) {
				Intent intent = new Intent(getActivity(),
						ApprovalListActivity.class);
				bundle.putString("ident", "policy");
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), R.string.no_access_permission,
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.tab6:
			if ((menuMap.get(getResources().getString(R.string.myapproval)) != null && menuMap
					.get(getResources().getString(R.string.myapproval)))) {
				Intent intent = new Intent(getActivity(),
						ApprovalListActivity.class);
				bundle.putString("ident", "projectchange");
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), R.string.no_access_permission,
						Toast.LENGTH_SHORT).show();
			}
			break;
			
			
		case R.id.tab7:
			if ((menuMap.get(getResources().getString(R.string.myapply)) != null && menuMap
					.get(getResources().getString(R.string.myapply)))) {

				Intent intent = new Intent(getActivity(),
						ContinueRequestListActivity.class);
				startActivity(intent);
				
			} else {
				Toast.makeText(getActivity(), R.string.no_access_permission,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tab8:
			if ((menuMap.get(getResources().getString(R.string.myapproval)) != null && menuMap
					.get(getResources().getString(R.string.myapproval)))) {
				Intent intent = new Intent(getActivity(),
						ApprovalListActivity.class);
				bundle.putString("ident", "continue");
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), R.string.no_access_permission,
						Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.tab9:
			if ((menuMap.get(getResources().getString(R.string.myapproval)) != null && menuMap
					.get(getResources().getString(R.string.myapproval)))) {
				Intent intent = new Intent(getActivity(),
						ProjectCheckListActivity.class);
				bundle.putString("ident", "cost");
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), R.string.no_access_permission,
						Toast.LENGTH_SHORT).show();
			}
			break;
			
		}
	}

	/**
	 * Parses the menu the same way as SaleDataFragment.getMenu: isList "0" adds the parent name,
	 * "1" adds the parent and every childmenuname entry, and any other value adds nothing.
	 */
	public void getMenu() {
		SharedPreferences sp = getActivity().getSharedPreferences(
				"ibu_shared", Context.MODE_PRIVATE);
		String menu = sp.getString("menu", "");
		// With no saved menu the map stays empty, so every tab shows the no-permission toast.
		if (menu == null || "".equals(menu)) {

		} else {
			JSONObject jo = JsonUtils.getObject(menu);
			try {
				JSONArray ja = jo.getJSONArray("parentmenuList");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject joo = ja.getJSONObject(i);
					if ("0".equals(joo.getString("isList"))) {
						menuMap.put(joo.getString("menuname"), true);
					} else if ("1".equals(joo.getString("isList"))) {
						menuMap.put(joo.getString("menuname"), true);
						try {
							JSONArray jaa = joo.getJSONArray("childmenuname");
							for (int j = 0; j < jaa.length(); j++) {
								JSONObject jao = jaa.getJSONObject(j);
								menuMap.put(jao.getString("menuname"), true);
							}
						} catch (Exception e) {
							// A bad child list is logged and skipped, keeping names read before
							// the error and continuing with later parents.
							Log.d("debug-->", "三级菜单解析失败");
						}
					}
				}
			} catch (JSONException e) {
				// A bad parent list ends the loop with the names added so far.
				Log.d("debug-->", "二级菜单解析失败");
			}
		}
	}
}
