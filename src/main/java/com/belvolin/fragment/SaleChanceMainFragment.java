/*
 * Shows a paged list of sales opportunities, switching between the user's own list (categry 1) and
 * the company list (categry 2), with search, add, delete and in-memory sorting. Each load builds a
 * form-encoded query, posts it from a new thread and parses the JSON items into ProjectChance
 * rows. The rows reach the main thread through myHandler: they land in projectChances_bk, and then
 * a success message copies them into projectChances, the static list the adapter displays. Result
 * codes in the response map to handler cases that show a tip, clear the list or send the user back
 * to login. Pull-down reloads page 1, pull-up asks for the next page while below totalpage, and
 * other screens report back through onActivityResult to reload or start a search.
 */
package com.belvolin.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvolin.activity.IBUMainActivity;
import com.belvolin.customer.IBUSearchPublicActivity;
import com.belvolin.customer.adapter.IBUCustomerMenuAdapter;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.activity.ProjectRecordAddActivity;
import com.garratia.ibu.activity.SaleChanceDetailActivity;
import com.garratia.ibu.activity.SaleChanceSearchActivity;
import com.garratia.ibu.activity.SaleChanceSubmitActivity;
import com.garratia.ibu.activity.UserChooseActivity;
import com.garratia.ibu.adapter.SaleChanceAdapter;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.ProjectChance;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.brinevo.ibu.view.GeneralTipsView;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售机会main
 */
public class SaleChanceMainFragment extends Fragment implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener{
	/**
	 * Bound in initView; the adapter built in initData reads projectChances for its rows.
	 */
	private ListView listView = null;
	/**
	 * Query string of the most recent list request, rebuilt from scratch by each load before it is
	 * copied into the worker's final params.
	 */
	private String map = "";
	private SaleChanceAdapter mSaleChanceAdapter = null;
	/**
	 * True while the list shows search results; it makes onHeaderRefresh and onFooterRefresh call
	 * getSearchList instead of getList, and makes the back button leave search mode instead of
	 * toggling the menu.
	 */
	private boolean isSearch = false;
	/**
	 * Static, so every instance of this fragment shares the displayed rows; it must only be
	 * changed on the main thread, because the adapter reads it there.
	 */
	private static ArrayList<ProjectChance> projectChances = new ArrayList<ProjectChance>();
	/**
	 * getList and getSearchList collect rows here, posted from their worker threads to myHandler.
	 * The success case of myHandler then copies them into projectChances on the handler's thread.
	 */
	private static ArrayList<ProjectChance> projectChances_bk = new ArrayList<ProjectChance>();
	private ImageButton goBack, search,addClientele;
	private LinearLayout llSearch;
	private Button btnSearch;
	private RadioGroup rg;
	private RadioButton rbMy, rbGroup;
	private PullToRefreshView mPullToRefreshView;
	private Button btnBottom;
	private RelativeLayout relativeLayout;
	/**
	 * Values for Message.what sent from the worker threads to myHandler; each one selects a case
	 * in handleMessage.
	 */
	public static final int HTTP_TIMEOUT = 100104;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
	public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
	public static final int DELETE_CHANCE_SUCCESS = 100105;
	public static final int DELETE_CHANCE_FAILTURE = 100106;
	/**
	 * Static list category: 1 is the own list ("自己"), 2 is the company list ("公司"); it goes into
	 * the flag parameter of each request and controls the item-click and right-button behaviour.
	 */
	static int categry = 1;
	/**
	 * Current search text or filter JSON; getData sends it as "q", and getSearchList sends it as
	 * the raw data parameter.
	 */
	String searchresult;
	private String projectamount = "1";
	/**
	 * Page last reported by the server; the workers overwrite it from the response, and
	 * onFooterRefresh compares it with totalpage.
	 */
	private int currentpage = 1;
	private int totalpage;
	String strprojectamount = "";
	/**
	 * Filled from the "isUpdate" extra of a closed detail or submit screen; true forces a reload
	 * from page 1.
	 */
	private boolean isUpdate = false;
	/**
	 * Replaced by each showProgressDialog call; closeProgressDialog only dismisses the dialog that
	 * this field currently holds.
	 */
	private GarratiaProgressDialog pbDialog;
	private PopupWindow popupWindow;
	//按排序查询弹框listview和adapter
	private ListView popListView;
	private IBUCustomerMenuAdapter menuAdapter;
	/**
	 * Labels of the sort and search popup, added in initPopWindow; myHandler cases 6 to 10 react
	 * to the choices.
	 */
	private ArrayList<String> menu = new ArrayList<String>();

	private static final int REQUESTCODE1 = 600; // 请求码
	private static final int REQUESTCODE2 = 601; // 请求码
	public static final int GET_SHORTMESSAGE_LIST = 1001;
	/**
	 * Employee ids and names returned by UserChooseActivity under request REQUESTCODE2; the ids
	 * become the searchresult filter.
	 */
	private ArrayList<String> partnerId;
	private ArrayList<String> partnerName;
	/**
	 * Captions and images for the first-run tips dialog, paired by index, so both arrays need the
	 * same length.
	 */
	private String[] args = {"1、销售机会跟踪管理，过程可量化 ！", "2、销售机会详情一目了然！","3、销售机会修改进度和备忘！", "4、销售费用、折扣申请，一手搞定！"};
	private int[] res = {R.drawable.xsjh_1, R.drawable.xsjh_2, R.drawable.xsjh_3,R.drawable.xsjh_4};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The popup is built only for a logged-in user; otherwise popupWindow stays null.
		if(Config.USERNAME != null){
			//已登录
			this.initPopWindow();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.ibu_sale_chance, container, false);
		this.initView(v);
		this.initData();
		// The tips dialog is shown once per install: "isshow" defaults to true and is written as
		// false right after the first showing.
		SharedPreferences sp = inflater.getContext().getSharedPreferences("SaleChanceMainFragment", Context.MODE_PRIVATE);
		boolean isFirstShow = sp.getBoolean("isshow", true);
		if(isFirstShow) {
			GeneralTipsView gpv = new GeneralTipsView(res, args);
			gpv.show(getActivity().getFragmentManager(), "gpv");
			sp.edit().putBoolean("isshow", false).commit();
		}
		return v;
	}

	public void initView(View v){
		mPullToRefreshView = (PullToRefreshView)v.findViewById(R.id.main_pull_refresh_view);
		goBack = (ImageButton) v.findViewById(R.id.tp_leftImage);
		search = (ImageButton) v.findViewById(R.id.tp_rightImage);
		listView = (ListView) v.findViewById(R.id.listView);
		addClientele = (ImageButton)v.findViewById(R.id.tp_rightImage_1);
		llSearch = (LinearLayout) v.findViewById(R.id.top_ll_public_search);
		btnSearch = (Button) v.findViewById(R.id.top_btn_top_public_search);
		rg = (RadioGroup) v.findViewById(R.id.tp_rg);
		rbMy = (RadioButton) v.findViewById(R.id.tp_rb_left);
		rbGroup = (RadioButton) v.findViewById(R.id.tp_rb_right);
		btnBottom = (Button) v.findViewById(R.id.scm_btn_bottom);
		relativeLayout = (RelativeLayout) v.findViewById(R.id.scm_bk_rl);
	}
	
	/**
	 * Wires all listeners, creates the adapter over the shared projectChances and starts the first
	 * load of the own list.
	 */
	public void initData(){
		listView.setVisibility(View.VISIBLE);
		llSearch.setVisibility(View.VISIBLE);
		
		addClientele.setVisibility(View.GONE);
		addClientele.setOnClickListener(new  View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
			}
		});
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		goBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if((getActivity() instanceof IBUMainActivity)){
					// Leaving search mode clears the search text and reloads page 1 of the normal
					// list.
					if(isSearch) {
						// 从搜索页面跳回主页面
						isSearch = false;
						searchresult = "";
						currentpage = 1;
						getList(currentpage, true);
					} else {
						IBUMainActivity fca = (IBUMainActivity) getActivity();
						fca.toggle();
					}
				}
			}
		});
		// Resets the shared category, so a new view always starts on the own list.
		categry = 1;
		mSaleChanceAdapter = new SaleChanceAdapter(getActivity(), R.layout.layout_list_item33, projectChances, categry);
		listView.setAdapter(mSaleChanceAdapter);
		getList(currentpage, true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				// Company rows (categry 2) open the detail only when projectamount is non-empty
				// and permiss is not "N"; own rows open the submit screen when their state is
				// "待提交" or "待审核", and the detail screen otherwise. All of these use request 100,
				// so onActivityResult can reload on "isUpdate".
				if (categry == 1||categry == 3||categry == 2) {
					if(categry == 2){
						projectamount = projectChances.get(arg2).getProjectamout();
						if(projectamount.equals("") || "N".equals(projectChances.get(arg2).permiss)){
							Toast.makeText(getActivity(),"无权限查看",Toast.LENGTH_SHORT).show();
						}else{
							Intent intent = new Intent(getActivity(), SaleChanceDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("id", projectChances.get(arg2).getId());
							bundle.putInt("categry", categry);
							intent.putExtras(bundle);
							startActivityForResult(intent,100);
						}
					}else{
						if(projectChances.get(arg2).getState().equals("待提交") || projectChances.get(arg2).getState().equals("待审核")){
							Intent intent = new Intent(getActivity(), SaleChanceSubmitActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("id", projectChances.get(arg2).getId());
							bundle.putInt("categry", categry);
							bundle.putString("state", projectChances.get(arg2).getState());
							intent.putExtras(bundle);
							startActivityForResult(intent,100);
						}else{
							Intent intent = new Intent(getActivity(), SaleChanceDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("id", projectChances.get(arg2).getId());
							bundle.putInt("categry", categry);
							intent.putExtras(bundle);
							startActivityForResult(intent,100);
						}
					}
					
				}
			}
		});



		listView.setDivider(getResources().getDrawable(R.drawable.line_list));
		
		search.setImageResource(R.xml.add_selector);
		search.setOnClickListener(new  View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// On the own list the right button adds a new opportunity (request 102); on the
				// company list it opens the search screen (request 101).
				if(categry == 1){
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							ProjectRecordAddActivity.class);
					intent.putExtra("type", 7);
					startActivityForResult(intent, 102);
				}else{
					Intent intent = new Intent(getActivity(), SaleChanceSearchActivity.class);
					startActivityForResult(intent,101);
				}
			}
		});
		// Opens the public search screen with type 5; the text it returns arrives under
		// REQUESTCODE1.
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(),
						IBUSearchPublicActivity.class);
				Bundle b = new Bundle();
				b.putInt("type", 5);
				intent.putExtras(b);
				startActivityForResult(intent, REQUESTCODE1);
			}
		});
		
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// Switching tabs sets the shared category before the load, because getList reads
				// categry into the flag parameter; the icon changes to match the right button's
				// role.
				switch (arg1) {
					case R.id.tp_rb_left:
						categry = 1;
						getList(currentpage, true);
						search.setImageResource(R.xml.add_selector);
						break;

					case R.id.tp_rb_right:
						categry = 2;
						getList(currentpage, true);
						search.setImageResource(R.xml.search_selector);
						break;

				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				//分组列表长按调用
				if(categry == 1 && projectChances.get((int)id).getState().equals("待提交")){
					String name = projectChances.get(position).getTitle();
					String id1 = projectChances.get(position).getId();
					int flag = projectChances.get(position).getFlag();
					deleteDialog(id1, name, flag);
				}
				// Returning true consumes the long press, so no normal item click follows it.
				return true;
			}
		});
		rbMy.setText("自己");
		rbGroup.setText("公司");
	}

	/**
	 * 销售机会详情查询权限 总经理 销售总监 部门经理 市场部
	 *
	 * @return 是否有权限
	 */
	public static boolean hasDetailAccess() {
		// Returns true as soon as any role name equals one of the four listed titles; an empty
		// role list gives false.
		boolean hasAccess = false;
		List<String> rolenames = BaseApplication.getInstance().getRolenames();
		for (int i = 0; i < rolenames.size(); i++) {
			if ("总经理".equals(rolenames.get(i)) || "销售总监".equals(rolenames.get(i)) || "部门经理".equals(rolenames.get(i)) || "市场部".equals(rolenames.get(i))) {
				hasAccess = true;
				break;
			}
		}
		return hasAccess;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, for example a screen closed with back, leave the list
		// untouched.
		if (resultCode == Activity.RESULT_OK)
		{
			Bundle bundle = null;
			if (data != null)
				bundle = data.getExtras();

			switch (requestCode)
			{
				case 100:
					if(bundle!=null){
						isUpdate = false ;
						isUpdate = bundle.getBoolean("isUpdate");
						if(isUpdate){
							//重新加载销售机会主页面数据
							currentpage = 1 ;
							getList(currentpage, true);
						}
					}
				break;
				// A non-empty search text empties the visible list at once and loads page 1 of the
				// search endpoint, with the footer shown again.
				case 101:
					if(bundle!=null){
					    searchresult = bundle.getString("searchresult");
						if(searchresult.length() > 0){
							isSearch = true ;
							currentpage = 1 ;
							projectChances.clear();
							mSaleChanceAdapter.notifyDataSetChanged();
							mPullToRefreshView.isFootViewShow(true) ;
							getSearchList(currentpage,categry,searchresult,true);
						}
					}
				break;
				// After an add, the own tab is checked and page 1 of the own list is reloaded.
				case 102:
					// 销售机会新增返回，切换到自己的列表
					rbMy.setChecked(true);
					rbGroup.setChecked(false);
					categry = 1 ;
					currentpage = 1 ;
					getList(currentpage, true);
				break;
				// The returned text becomes the "q" field of getData; totalpage is set to 1 until
				// the response replaces it, so no pull-up request is made before then.
				case REQUESTCODE1:
					isSearch = true;
					rbMy.setChecked(true);
					rbGroup.setChecked(false);
					searchresult = bundle.getString("searchContent");
					currentpage = 1;
					totalpage = 1;
					getList(currentpage, true);
				break;
				// This only stores the employee filter and turns on search mode; the next
				// pull-down sends it through getSearchList.
				case REQUESTCODE2:
					if((data.getExtras()!=null)){
						partnerId = data.getStringArrayListExtra("sharedId");
						searchresult = getDataSalePartener(partnerId);
						partnerName = data.getStringArrayListExtra("sharedName");
						isSearch = true;
						currentpage = 1;
					}
				break;
			}
		}
	}


	/**
	 * Puts a loaded page into projectChances_bk on the main thread, where myHandler copies it (a
	 * refresh replaces the rows), and sets the pull view's footer and update time.
	 */
	private void postPage(final ArrayList<ProjectChance> page, final boolean refresh) {
		myHandler.post(new Runnable() {
			public void run() {
				if (refresh) {
					projectChances_bk.clear();
				}
				projectChances_bk.addAll(page);
				// The footer is hidden while the rows to show are fewer than 10 and
				// shown again once they are 10 or more.
				mPullToRefreshView.isFootViewShow(projectChances_bk.size() >= 10);
				mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
			}
		});
	}

	/**
	 * Request body for the list loads. A null searchresult becomes "", and the text is quoted as a
	 * JSON string, so "abc" gives {"q":"abc","isNew":"1"}, a"b gives {"q":"a\"b","isNew":"1"}
	 * and no search gives {"q":"","isNew":"1"}.
	 */
	public String getData(){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"q\":" + JSONObject.quote(searchresult!=null ? searchresult : "") + ",");
		sb.append("\"isNew\":\"1\"");
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * 获取销售机会list
	 * 
	 * @param currentpages 请求的页码
	 * @param refresh 是否先清空列表
	 ***/
	private void getListByOwnerID(int currentpages, final boolean refresh)
	{
		showProgressDialog(getResources().getText(R.string.string_tip)
						.toString(),
				getResources().getText(R.string.waiting_tip).toString());
		map = "";
		// Produces, for example, flag=1&data=<encoded getData()>&username=<user>&currentpage=2.
		map = "flag=" + categry;
		map = map + "&data=" + NetUtil.encode(getData());
		map = map + "&username=" + Config.USERNAME;
		map = map + "&currentpage=" + currentpages;
		final String params = map;
		new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				// Message.what stays 0 until a branch sets it, and myHandler has no case for 0.
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(Config.SALECHANCE_LIST_OWNER, params, GET_SHORTMESSAGE_LIST);
					if (!"".equals(res)) 
					{
						JSONObject jo = null;
						// A body that is not JSON or has no "code" leaves code empty, which ends
						// in GET_SHORTMESSAGE_LIST_FAILED.
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
				
						// Rows go straight into the visible list here, on the main thread where
						// the adapter reads it. The success case in myHandler then replaces that
						// list with the contents of projectChances_bk.
						if (refresh) {
							myHandler.post(new Runnable() {
								public void run() {
									projectChances.clear();
									mSaleChanceAdapter.notifyDataSetChanged();
								}
							});
						}
						
						// Code 100 is success; 101, 106 and 202 map to the handler cases -3, -2
						// and -1, and any other code is treated as a failure.
						if ("100".equals(code))
						{
							// totalpage and currentpage are written on the worker thread and later
							// read on the main thread by onFooterRefresh.
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("items");
							final ArrayList<ProjectChance> page = new ArrayList<ProjectChance>();
							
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
								pChance.setProjectamout(joo.getString("projectamount"));
								pChance.setFlag(joo.getInt("flagForProject"));
								if (joo.has("createTime")) {
									pChance.setCreateDate(joo.getString("createTime"));
								} else {
									pChance.setCreateDate("");
								}
								page.add(pChance);
							}
							myHandler.post(new Runnable() {
								public void run() {
									if (refresh) {
										projectChances.clear();
									}
									projectChances.addAll(page);
									mSaleChanceAdapter.notifyDataSetChanged();
									if(projectChances.size() < 10){
										mPullToRefreshView.isFootViewShow(false) ;
									}
									mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
								}
							});
							// The message is queued after the posted runnable on the same looper,
							// so the runnable runs first.
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
						}else if("101".equals(code)){
							message.what = -3;
						}else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else {
							message.what = GET_SHORTMESSAGE_LIST_FAILED;
							
						}
					} else
					{
						message.what = GET_SHORTMESSAGE_LIST_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					Log.i("data", "" + e.getMessage());
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}
				// Every path, including exceptions, sends exactly one message, so the progress
				// dialog is always closed by one of the handler cases.
				myHandler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * 获取搜索查询销售机会list
	 * 
	 * @param currentpages 请求的页码
	 * @param flag 列表类别
	 * @param keyword 查询条件
	 * @param refresh 是否先清空列表
	 ***/
	private void getSearchList(int currentpages, int flag, final String keyword, final boolean refresh)
	{
		showProgressDialog(getResources().getText(R.string.string_tip)
						.toString(),
				getResources().getText(R.string.waiting_tip).toString());
		map = "";
		// The keyword is sent as the data parameter as it is, without the getData wrapper used by
		// the list loads.
		map = "username=" + Config.USERNAME;
		map = map + "&currentpage=" + currentpages;
		map = map + "&flag=" + flag;
		map = map + "&data=" + NetUtil.encode(keyword);
		final String params = map;
		new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(Config.GET_SEARCH_SALESCHANGE_URL, params, GET_SHORTMESSAGE_LIST);
					if (!"".equals(res)) 
					{
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
				
						if ("100".equals(code))
						{
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("items");
							final ArrayList<ProjectChance> page = new ArrayList<ProjectChance>();
							for (int i = 0; i < ja.length(); i++) 
							{
								JSONObject joo = (JSONObject) ja.get(i);
								ProjectChance content = new ProjectChance();
								content.setId(joo.getString("id"));
								content.setTitle(joo.getString("name"));
								content.setClienteleName(joo.getString("clientele"));
								content.setSchedule(joo.getString("process"));
								content.setState(joo.getString("schedule"));
								content.setDate(joo.getString("time"));
								content.setOwnerName(joo.getString("ownername"));
								// The amount is read only on the company list, so rows from an
								// own-list search keep whatever default ProjectChance gives them
								// for projectamount.
								if((2==categry)){
									content.setProjectamout(joo.getString("projectamount"));
									strprojectamount = joo.getString("projectamount");
								}
							
								page.add(content);
							}
							// The page goes through projectChances_bk; the success message sent
							// next copies it into the visible list.
							postPage(page, refresh);
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
						}else if("101".equals(code)){
							message.what = -3;
						}else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else {
							message.what = GET_SHORTMESSAGE_LIST_FAILED;
							
						}
					} else
					{
						message.what = GET_SHORTMESSAGE_LIST_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					Log.i("data", "" + e.getMessage());
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Passes the current category to the adapter only when there are rows; in both cases the
	 * adapter is told to redraw.
	 */
	public synchronized void reflushUI()
	{
		Log.e("reflushUI", "reflushUI");
		if (projectChances.size() > 0) 
		{
			mSaleChanceAdapter.setCategry(categry);
			mSaleChanceAdapter.notifyDataSetChanged();
		} else
		{
			mSaleChanceAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() 
	{
		// Closes the dialog when the fragment pauses, so no dialog stays on screen over another
		// screen.
		closeProgressDialog();
		super.onPause();
	}

	protected void showProgressDialog(String title, String message) 
	{
		pbDialog = new GarratiaProgressDialog(getActivity());
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		// Back can still cancel the dialog, while touches outside it cannot.
		pbDialog.setCancelable(true);
	}

	protected void closeProgressDialog() 
	{
		if (pbDialog != null && pbDialog.isShowing()) 
		{
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) 
	{
		currentpage = 1 ;
		if (isSearch) {
			getSearchList(currentpage, categry, searchresult, true);
		} else 
		{
			getList(currentpage, true);
		}
		// The header is marked complete right after the background request starts, not when its
		// response arrives.
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) 
	{
		System.out.println("page=========" + currentpage + "and" + totalpage);
		// With currentpage 2 and totalpage 3, page 3 is requested and appended (refresh false);
		// with 3 of 3, only the "没有更多了" toast appears.
		if(currentpage < totalpage){
		if(isSearch){
			getSearchList(currentpage + 1,categry,searchresult,false);
		} else
		{
			getList(currentpage + 1, false);
		}
			mPullToRefreshView.onFooterRefreshComplete();
		}else{
			Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onFooterRefreshComplete();
		}
		
	}
	
	/**
	 * Created when the fragment object is built, so it runs on that thread's looper, the main
	 * thread; all changes to the shared lists are routed through it.
	 */
	public Handler myHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Code 101: with no stored user name this goes to login and closes the activity;
				// otherwise a parameter-error toast is shown.
				case -3:
					closeProgressDialog();
					if(Config.USERNAME == null || Config.USERNAME.trim().equals("")){
						closeProgressDialog();
						Intent intent = new Intent();
						intent.setClass(getActivity(), LoginActivity.class);
						startActivity(intent);
						getActivity().finish();
					}else{
						Toast.makeText(getActivity(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
					}
					break;
				// Code 106 empties the visible list.
				case -2:
					closeProgressDialog();
					projectChances.clear();
					reflushUI();
					break;
				// Code 202 shows the session tip, opens LoginActivity and finishes the host
				// activity.
				case -1:
					closeProgressDialog();
					Toast.makeText(getActivity(), R.string.session_tip, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivity(intent);
					getActivity().finish();
					break;
				// Replaces the visible rows with projectChances_bk, which the posted runnables
				// have already filled for this load.
				case GET_SHORTMESSAGE_LIST_SUCCESS:
					closeProgressDialog();
					projectChances.clear();
					projectChances.addAll(projectChances_bk);
					reflushUI();
					break;

				// A failed load keeps the current rows and only redraws them.
				case GET_SHORTMESSAGE_LIST_FAILED:
					closeProgressDialog();
					reflushUI();
					break;
				case NETWORK_CONNECTION_FAILS:
					closeProgressDialog();
					Toast.makeText(getActivity(), R.string.http_nocon,
							 Toast.LENGTH_SHORT).show();
					break;
				case HTTP_TIMEOUT:
					closeProgressDialog();
					Toast.makeText(getActivity(), R.string.http_timeout,
							 Toast.LENGTH_SHORT).show();
					break;
				//登录失效
				case 505:
					closeProgressDialog();
					Toast.makeText(getActivity(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
					Intent intent1 = new Intent();
					intent1.setClass(getActivity(), LoginActivity.class);
					startActivity(intent1);
					getActivity().finish();
					break;
				// msg.obj carries the deleted id; the first row with that id is removed, and an id
				// that is not found leaves the list unchanged.
				case DELETE_CHANCE_SUCCESS:
					// 删除成功
					String id = (String) msg.obj;
					ProjectChance pd = null;
					for(ProjectChance pc : projectChances){
						if(pc.getId().equals(id)){
							pd = pc ;
							break;
						}
					}
					if(pd!=null){
						projectChances.remove(pd);
					}
					mSaleChanceAdapter.notifyDataSetChanged();
					break;
				case DELETE_CHANCE_FAILTURE:
					// 删除失败
					Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
					break;
				// Opens user choice with empty selections; the chosen ids come back under
				// REQUESTCODE2.
				case 6:
					//按用户查询：关闭弹框，打开选人页面
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					Intent mIntent = new Intent(getActivity(), UserChooseActivity.class);
					Bundle bd = new Bundle();
					bd.putString("flag", "scmsearch");
					ArrayList<String> alId = new ArrayList<String>();
					ArrayList<String> alIdShow = new ArrayList<String>();
					ArrayList<String> alPhone = new ArrayList<String>();
					ArrayList<String> alIdG = new ArrayList<String>();
					ArrayList<String> alCode = new ArrayList<String>();
					ArrayList<String> alName = new ArrayList<String>();
					bd.putStringArrayList("sharedId", alId);
					//被选人姓名
					bd.putStringArrayList("sharedName", alIdShow);
					//被选人电话
					bd.putStringArrayList("sharedPhone", alPhone);
					//被选组id
					bd.putStringArrayList("sharedDeptId", alIdG);
					//被选组code
					bd.putStringArrayList("sharedDeptCode", alCode);
					bd.putStringArrayList("sharedDeptName", alName);
					mIntent.putExtras(bd);
					SaleChanceMainFragment.this.startActivityForResult(mIntent, REQUESTCODE2);
					break;
				case 7:
					//关闭弹框
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					break;
				// Cases 8, 9 and 10 close the popup and sort the visible rows by create date,
				// amount or progress.
				case 8:
					//按照创建时间排序
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					orderListByCreateDate();
					break;
				case 9:
					//按照规模排序
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					orderListByAmount();
					break;
				case 10:
					//按照销售进度排序
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					orderListByProcess();
					break;
			}
		};
	};

	/**
	 * Asks for confirmation before deleting; it does nothing when the host activity is already
	 * finishing.
	 */
	private void deleteDialog(final String id,String costName,final int flag) {
		if(getActivity().isFinishing()){
			return ;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage(String.format("确定删除销售机会:%s 吗？", costName));
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The chosen row's id and flag are passed on, so a cancelled dialog sends
						// no request.
						deleteCost(id,flag);
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		builder.show();
	}
	
	/**
	 * Sends the delete request on a new thread; flag 2 uses SALECHANCE_DELTE, any other flag uses
	 * SALECHANCE_DELTE_1, and the body comes from getData(id).
	 */
	public void deleteCost(final String id,final int flag) 
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				try {
								String res = "";
								if(flag == 2){
									res = NetUtil.NewHttpPost(
											Config.SALECHANCE_DELTE,
											getData(id),
											Config.USERNAME,
											GET_SHORTMESSAGE_LIST);
								}else{
									res = NetUtil.NewHttpPost(
											Config.SALECHANCE_DELTE_1,
											getData(id),
											Config.USERNAME,
											GET_SHORTMESSAGE_LIST);
								}
								
								if (!"".equals(res)) {
									JSONObject jo = null;
									try {
										jo = JsonUtils.getObject(res);
										code = jo.getString("code");
									} catch (JSONException e) {
										System.out.println("" + e.getMessage());
									}
							
									// Success reports the id so the handler can remove the row
									// locally without reloading the list.
									if ("100".equals(code)) {
										message.what = DELETE_CHANCE_SUCCESS;
										message.obj = id;
									} else if ("106".equals(code)) {
										message.what = -2;
									} else if("101".equals(code)){
										message.what = -3;
									}else if ("202".equals(code)) {
										message.what = -1;
									} else if ("505".equals(code)) {
										message.what = 505;
									} else {
										message.what = DELETE_CHANCE_FAILTURE;
									}
								} else {
									message.what = DELETE_CHANCE_FAILTURE;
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
				myHandler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * For id 7 this returns {"projectId":"7"}.
	 */
	private String getData(String id) {
		String s = "\"projectId\":\"" + id + "\"";
		StringBuilder str = new StringBuilder();
		str.append("{").append(s).append("}");
		return str.toString();
	}

	/**
	 * Builds the bottom popup with five menu labels; menuAdapter is given myHandler.
	 */
	void initPopWindow() {
		//构造menu
		menu.add("按用户查询");
		menu.add("按更新时间排列");
		menu.add("按规模排列");
		menu.add("按销售进度排列");
		menu.add("取消");
		//pop的布局
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.ibu_order_pop_window, null);
		popListView = (ListView) view.findViewById(R.id.listView1);
		menuAdapter = new IBUCustomerMenuAdapter(getActivity(), menu, myHandler);
		popListView.setAdapter(menuAdapter);
		popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		//pop实例化
		popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// An outside touch dismisses the popup, and this requires the background drawable set
		// below.
		popupWindow.setOutsideTouchable(true);
		//设置PopupWindow的动画效果
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		//要为popWindow设置背景，这样才有关闭的效果
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// The dim layer is hidden each time the popup closes, whatever closed it.
				relativeLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Rebuilds the visible list from projectChances_bk in groups: "进行中" at schedule 80, other
	 * "进行中" rows not at 80 or 100, then schedule 100 in any state, then "待审批", "待提交" and "关闭". A
	 * row that fits two groups, for example schedule "100" with state "关闭", is added twice, and a
	 * row that fits none is left out.
	 */
	void orderList() {
		projectChances.clear();
		for (ProjectChance scm : projectChances_bk) {
			if (scm.getState().equals("进行中") && scm.getSchedule().equals("80")) {
				projectChances.add(scm);
			}
		}
		for (ProjectChance scm : projectChances_bk) {
			if (scm.getState().equals("进行中")) {
				if (!scm.getSchedule().equals("100") && !scm.getSchedule().equals("80")) {
					projectChances.add(scm);
				}
			}
		}
		for (ProjectChance scm : projectChances_bk) {
			if (scm.getSchedule().equals("100")) {
				projectChances.add(scm);
			}
		}
		for (ProjectChance scm : projectChances_bk) {
			if (scm.getState().equals("待审批")) {
				projectChances.add(scm);
			}
		}
		for (ProjectChance scm : projectChances_bk) {
			if (scm.getState().equals("待提交")) {
				projectChances.add(scm);
			}
		}
		for (ProjectChance scm : projectChances_bk) {
			if (scm.getState().equals("关闭")) {
				projectChances.add(scm);
			}
		}
	}

	/**
	 * Compares strings in reverse, so for amounts "9" and "10" the row with "9" comes first,
	 * because the character '9' sorts after '1'.
	 */
	Comparator<ProjectChance> comparatorByAmount = new Comparator<ProjectChance>(){
		@Override
		public int compare(ProjectChance lhs, ProjectChance rhs) {
			//按字符串从大到小排序
			String amountl = lhs.getProjectamout();
			String amountr = rhs.getProjectamout();
			return amountr.compareTo(amountl);
		}
	};

	/**
	 * Sorts on the schedule string, largest first, by the same character-by-character rule: "80"
	 * comes before "100".
	 */
	Comparator<ProjectChance> comparatorByProcess = new Comparator<ProjectChance>(){
		@Override
		public int compare(ProjectChance lhs, ProjectChance rhs) {
			//按字符串从大到小排序
			String amountl = lhs.getSchedule();
			String amountr = rhs.getSchedule();
			return amountr.compareTo(amountl);
		}
	};

	/**
	 * Sorts on the createDate string, largest first; dates in one fixed-width format come out
	 * newest first.
	 */
	Comparator<ProjectChance> comparatorByCreate = new Comparator<ProjectChance>(){
		@Override
		public int compare(ProjectChance lhs, ProjectChance rhs) {
			//按字符串从大到小排序
			String amountl = lhs.getCreateDate();
			String amountr = rhs.getCreateDate();
			return amountr.compareTo(amountl);
		}
	};

	/**
	 * These sorts reorder projectChances only; projectChances_bk keeps the server order, so the
	 * next load or success message restores it.
	 */
	void orderListByCreateDate() {
		Collections.sort(projectChances, comparatorByCreate);
		mSaleChanceAdapter.notifyDataSetChanged();
	}

	void orderListByAmount() {
		Collections.sort(projectChances, comparatorByAmount);
		mSaleChanceAdapter.notifyDataSetChanged();
	}

	void orderListByProcess() {
		Collections.sort(projectChances, comparatorByProcess);
		mSaleChanceAdapter.notifyDataSetChanged();
	}

	//获取销售人员请求参数
	private String getDataSalePartener(ArrayList<String> pIDs) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		//被点人记录
		StringBuffer strIDs = new StringBuffer();
		for (int i = 0; i < pIDs.size(); i++) {
			strIDs.append("{\"employeeId\":\"" + pIDs.get(i) + "\"}");
			// The comma goes only between entries, so the last object is not followed by one.
			if (i < pIDs.size() - 1) {
				strIDs.append(",");
			}
		}
		sb.append("\"employeeIdList\":[" + strIDs + "]");
		sb.append("}");
		return sb.toString();
	}



	/**
	 * 获取销售机会list(rbMy、rbGroup选择栏),回调函数刷新
	 *
	 * @param currentpages 请求的页码
	 * @param refresh 是否先清空列表
	 ***/
	private void getList(int currentpages, final boolean refresh) {
		showProgressDialog(getResources().getText(R.string.string_tip)
						.toString(),
				getResources().getText(R.string.waiting_tip).toString());
		map = "";
		map = "flag=" + categry;
		// getData wraps searchresult as "q", so the same query serves both the plain list and a
		// public search.
		map = map + "&data=" + NetUtil.encode(getData());
		map = map + "&username=" + Config.USERNAME;
		map = map + "&currentpage=" + currentpages;
		final String params = map;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(Config.GET_SALESCHANGE_LIST_URL, params, GET_SHORTMESSAGE_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}

						// A refresh empties the collected rows before the result code is checked,
						// so a failed refresh leaves projectChances_bk empty. The visible list
						// keeps its rows because only the success case copies. The rows change on
						// the main thread, where myHandler copies them.
						if (refresh) {
							// This clear is posted before postPage's runnable, so the two run in
							// that order on the main thread.
							myHandler.post(new Runnable() {
								public void run() {
									projectChances_bk.clear();
								}
							});
						}

						if ("100".equals(code)) {
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("items");
							final ArrayList<ProjectChance> page = new ArrayList<ProjectChance>();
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
								pChance.setProjectamout(joo.getString("projectamount"));
								pChance.setFlag(joo.getInt("flagForProject"));
								// When the server leaves out permiss it becomes "", which the
								// company-list click does not treat as "N".
								if (joo.has("permiss")) {
									pChance.permiss = joo.getString("permiss");
								} else {
									pChance.permiss = "";
								}

								if (joo.has("createTime")) {
								}
								page.add(pChance);
							}
							// Hands the page to postPage, which appends it to projectChances_bk,
							// or replaces that list's rows when refresh is true.
							postPage(page, refresh);
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
						}else if("101".equals(code)){
							message.what = -3;
						}else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else {
							message.what = GET_SHORTMESSAGE_LIST_FAILED;
						}
					} else
					{
						message.what = GET_SHORTMESSAGE_LIST_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					Log.i("data", "" + e.getMessage());
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}
				// Queued after the postPage runnable, so the success case copies a page that is
				// already complete.
				myHandler.sendMessage(message);
			}
		}).start();
	}
}
