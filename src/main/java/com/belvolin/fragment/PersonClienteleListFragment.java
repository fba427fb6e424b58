/*
 * Shows a paged list of clients in one of two categories, fetched over HTTP and refreshed by
 * pulling the list header or footer. A request method builds form parameters from the static
 * categry, the page number, and either the search box text or a search keyword. It posts them on a
 * new thread, parses the JSON reply into Clientele rows and hands the rows and a result code to
 * myHandler, which maps the code to a redraw, a toast or a jump to the login screen. The plain
 * list reply also refills five label/id list pairs that are passed to the add and detail
 * activities. currentpage, totalpage and isSearch decide what the next header or footer pull
 * requests.
 */
package com.belvolin.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.belvolin.activity.IBUMainActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.AddPersonClienteleActivity;
import com.garratia.ibu.activity.ClienteleContactListActivity;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.activity.PersonClienteleDetailActivity;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.Clientele;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull listener. onCreateView must run before any request, because the requests
 * and handler use the views and adapter set up by initView and initData.
 */
public class PersonClienteleListFragment extends Fragment implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Passed as the last argument of both NetUtil.HttpPost calls. The SUCCESS, FAILED,
	 * NETWORK_CONNECTION_FAILS and HTTP_TIMEOUT values are the message codes that myHandler
	 * switches on.
	 */
	public static final int GET_SHORTMESSAGE_LIST = 1001;
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
	public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;
	public static final int GET_SHORTMESSAGE_SEARCH_LIST=1002;
	public static final int GET_SHORTMESSAGE_SEARCH_LIST_SUCCESS=100201;
	public static final int GET_SHORTMESSAGE_SEARCH_LIST_FAILED=100202;
	/**
	 * Static, so every instance shares it. It is sent as the flag request parameter and passed to
	 * the detail screen; the popup sets it to 1 for the first item and 2 for the second.
	 */
	static int categry=1;	// 默认为个人
	private EditText choose;
	private String searchresult;
	private ImageView selectClientele;
	private ImageView addClientele;
	/**
	 * Each request overwrites this and gives its thread a final copy, so a later request cannot
	 * change the parameters of one already running.
	 */
	public  String map;
	private GarratiaProgressDialog pbDialog;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Written on the worker thread from the reply's totalpage field and read by onFooterRefresh to
	 * decide whether another page exists.
	 */
	private int totalpage;
	private ImageView newsearch;
	private RelativeLayout newsearchlayout;
	/**
	 * When true, header and footer pulls repeat the keyword search held in searchresult instead of
	 * the plain list. A result for request 101 sets it, and either popup item clears it.
	 */
	private boolean isSearch=false;

	private ImageView rightImage2_imageview=null;
	private GifView rightImage2=null;			 
	private TextView topTextView=null;
	private ListView listView =null;	
	private ImageView goBack =null;
	private ImageView mImageViewArrow;
	private PersonClienteleAdapter personClienteleAdapter =null;
	private ArrayList<Clientele> clienteles=null;
	
	/**
	 * Five pairs of parallel lists, with a label and its id at the same index. getSpinnerList
	 * refills them on every non-empty list reply, and they are passed to the add and detail
	 * activities under fixed bundle keys.
	 */
	private ArrayList<String > clienteleSourceList=new ArrayList<String >();
	private ArrayList<String > clienteleSourceIdList=new ArrayList<String >();
	
	private ArrayList<String > numberOfEmployeesList=new ArrayList<String >();
	private ArrayList<String > numberOfEmployeesIdList=new ArrayList<String >();
	
	private ArrayList<String > customerLevelList=new ArrayList<String >();
	private ArrayList<String > customerLevelIdList=new ArrayList<String >();
	
	private ArrayList<String > IndustryList=new ArrayList<String >();
	private ArrayList<String > IndustryIdList=new ArrayList<String >();
	
	private ArrayList<String > natureOfTheCompanyList=new ArrayList<String >();
	private ArrayList<String > natureOfTheCompanyIdList=new ArrayList<String >();
	
	/**
	 * The page number last reported by the server. It starts at 1 and a header pull resets it to
	 * 1.
	 */
	private int currentpage=1;
	private TextView firstTextView;
	private TextView endTextView;
	private RelativeLayout firstLayout;
	private RelativeLayout endLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Config.USERNAME==null) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_list, container, false);	
		// initView must run first, because initData dereferences every view it looks up.
		initView(v);
		initData();
		return v;
	}

	public void initView(View v) {
		topTextView=(TextView)v.findViewById(R.id.toptext);
		goBack=(ImageView)v.findViewById(R.id.leftImage);
		addClientele=(ImageView)v.findViewById(R.id.rightImage1);
		rightImage2=(GifView)v.findViewById(R.id.rightImage2);
		rightImage2_imageview=(ImageView)v.findViewById(R.id.rightImage2_imageview);
		listView=(ListView)v.findViewById(R.id.listView);
		mPullToRefreshView=(PullToRefreshView)v.findViewById(R.id.main_pull_refresh_view);
		newsearchlayout=(RelativeLayout)v.findViewById(R.id.newsearchlayout);
		newsearch=(ImageView)v.findViewById(R.id.newsearch);
		choose=(EditText)v.findViewById(R.id.choose);
		mImageViewArrow = (ImageView) v.findViewById(R.id.ibu_down_arrow);
	}

	public void initData() {
		mImageViewArrow.setVisibility(View.VISIBLE);
		rightImage2.setVisibility(View.INVISIBLE);
		newsearchlayout.setVisibility(View.VISIBLE);
		choose.setHint("\u8bf7\u8f93\u5165\u5ba2\u6237\u540d\u79f0");
		newsearch.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {		
				// Hides the keyboard, then reloads page 1 with refresh set, filtering by the
				// search box text through getData. isSearch is left as it is, so later pulls
				// follow whatever mode was last set.
				InputMethodManager imm = (InputMethodManager)getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(v.getWindowToken(),0);
				showProgressDialog(getResources().getText(R.string.string_tip)
						.toString(),getResources().getText(R.string.waiting_tip).toString());
				getPersonClientele(1,true);
			}
		});
		topTextView.setText(R.string.personclientele);
		topTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initPopWindow();					
			}
		});
		goBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The menu toggle only happens when the host activity is an IBUMainActivity; any
				// other host ignores the tap.
				if( getActivity() instanceof IBUMainActivity){
					IBUMainActivity fca=(IBUMainActivity)getActivity();
					fca.toggle();				
				}								
			}
		});
		addClientele.setBackgroundResource(R.xml.add_selector);
		addClientele.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getActivity(), AddPersonClienteleActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("interType", "CustomerList");
				bundle.putStringArrayList("csList", clienteleSourceList);
				bundle.putStringArrayList("csIdList", clienteleSourceIdList);
				bundle.putStringArrayList("neList", numberOfEmployeesList);
				bundle.putStringArrayList("neIdList", numberOfEmployeesIdList);
				bundle.putStringArrayList("clList", customerLevelList);
				bundle.putStringArrayList("cllIdList", customerLevelIdList);
				bundle.putStringArrayList("IList", IndustryList);
				bundle.putStringArrayList("IIdList", IndustryIdList);
				bundle.putStringArrayList("ncList", natureOfTheCompanyList);
				bundle.putStringArrayList("ncIdList", natureOfTheCompanyIdList);
				intent.putExtras(bundle);
				// Request code 102 is handled in onActivityResult, which reloads page 1 when the
				// add screen returns flag "success".
				PersonClienteleListFragment.this.startActivityForResult(intent, 102);
			}	
		});
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// This list instance is handed to the adapter below. ArrayAdapter keeps the list it is
		// given, so clearing or adding to clienteles changes what the ListView shows once it is
		// notified.
		clienteles =new ArrayList<Clientele>();
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(),getResources().getText(R.string.waiting_tip).toString());
		categry=1;
		// The request starts before the adapter exists. This still works because the worker only
		// touches the adapter from runnables posted to myHandler, and those run on the UI thread
		// after initData has returned.
		getPersonClientele(currentpage,true);
		personClienteleAdapter=new PersonClienteleAdapter(getActivity() ,R.layout.layout_list_item5,clienteles);
		listView.setAdapter(personClienteleAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent(getActivity(),PersonClienteleDetailActivity.class);
				Bundle bundle=new Bundle();
				// arg2 is the clicked row's position, which indexes clienteles directly because
				// the adapter holds this same list.
				bundle.putString("id", clienteles.get(arg2).getId());
				bundle.putInt("categry", PersonClienteleListFragment.categry);
				bundle.putStringArrayList("csList", clienteleSourceList);
				bundle.putStringArrayList("csIdList", clienteleSourceIdList);
				bundle.putStringArrayList("neList", numberOfEmployeesList);
				bundle.putStringArrayList("neIdList", numberOfEmployeesIdList);
				bundle.putStringArrayList("clList", customerLevelList);
				bundle.putStringArrayList("cllIdList", customerLevelIdList);
				bundle.putStringArrayList("IList", IndustryList);
				bundle.putStringArrayList("IIdList", IndustryIdList);
				bundle.putStringArrayList("ncList", natureOfTheCompanyList);
				bundle.putStringArrayList("ncIdList", natureOfTheCompanyIdList);
				intent.putExtras(bundle);
				// Request code 100 leads to the same page-1 reload as 102 when the detail screen
				// returns flag "success".
				startActivityForResult(intent, 100);
			}
			
		});
		listView.setDivider(getResources().getDrawable(R.drawable.line_list));
		rightImage2.setGifImage(R.drawable.topjt);
		rightImage2.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				initPopWindow();
			}
		});		
		mImageViewArrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initPopWindow();
			}
		});
	}
	public String getData(){
		// Wraps the trimmed search box text as a one-field JSON object; JSONObject.quote adds the
		// quotes and escapes. For example, the text " Acme " gives {"q":"Acme"}, and an empty box
		// gives {"q":""}.
		StringBuffer sb=new StringBuffer();
		sb.append("{");
		sb.append("\"q\":"+JSONObject.quote(choose.getText().toString().trim()));
		sb.append("}");
		return sb.toString();
	}
	public static  boolean hasDetailAccess(){
		
		// Starts false and stops at the first role name equal to either of two fixed names. An
		// empty role list therefore returns false.
		boolean hasAccess =false;
		List<String> rolenames=BaseApplication.getInstance().getRolenames();
		for(int i=0;i<rolenames.size();i++){
			if("总经理".equals(rolenames.get(i))||"销售总监".equals(rolenames.get(i))){
				hasAccess=true;
				break;
			}
		}
		return hasAccess;
		
	}
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Only RESULT_OK results are acted on, and each case also needs a non-null extras bundle.
        if(resultCode == Activity.RESULT_OK){
        	Bundle bundle = data.getExtras();
        	switch (requestCode) {
        	case 100:
        		if (bundle != null) {
     				String flag = bundle.getString("flag");
     				if("success".equals(flag)) {
    				 showProgressDialog(getResources().getText(R.string.string_tip)
    							.toString(),getResources().getText(R.string.waiting_tip).toString());
    				getPersonClientele(1,true);
     				}
      			}
        		break;
        	case 101:
        		if (bundle != null) {
       				// A search result switches the fragment into search mode. It empties the shown
       				// rows and forces the footer visible before the first search page arrives.
       				searchresult="";
       				searchresult = bundle.getString("searchresult");
       				isSearch=true;
       				clienteles.clear();
       				personClienteleAdapter.notifyDataSetChanged();
       				mPullToRefreshView.isFootViewShow(true);
       				showProgressDialog(getResources().getText(R.string.string_tip)
    						.toString(),getResources().getText(R.string.waiting_tip).toString());
    				getSearchPersonClientele(searchresult, 1,true);
        		}
        		break;
        	case 102:
        		if (bundle != null) {
     				String flag = bundle.getString("flag");
     				if("success".equals(flag)) {
    				 showProgressDialog(getResources().getText(R.string.string_tip)
    							.toString(),getResources().getText(R.string.waiting_tip).toString());
    				getPersonClientele(1,true);
     				}
        		}
        		break;
        	default:
        		break;
			}
        }
	}
	
private void getPersonClientele(final int currentpages,final boolean refresh) {
		
		// The worker thread posts a copy of map taken before start(), so map must be fully built
		// before that copy.
		map="flag="+categry+"&data="+NetUtil.encode(getData());
		// With categry 2 and page 3 this builds flag=2&data=<encoded
		// JSON>&username=<name>&currentpage=3. Only the data part goes through NetUtil.encode.
		map+="&username="+Config.USERNAME;
		map+="&currentpage="+String.valueOf(currentpages);
		final String params=map;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res;
				String code="";
				Message message = new Message();
				final ArrayList<Clientele> loaded=new ArrayList<Clientele>();
				try {
					res = NetUtil.HttpPost(Config.GET_PERSONCLIENTELE_LIST_URL,params,GET_SHORTMESSAGE_LIST);
					Log.i("data", "res->"+res);
					// An empty reply skips parsing and reports GET_SHORTMESSAGE_LIST_FAILED.
					if(!"".equals(res)){
						JSONObject jo=null;
						// If parsing fails, jo stays null and code stays empty. getSpinnerList
						// then leaves all five pairs empty, because each of its blocks catches the
						// exception, and the code chain ends in GET_SHORTMESSAGE_LIST_FAILED.
						try {
							jo = JsonUtils.getObject(res);
							code=jo.getString("code");
						} catch (JSONException e) {
							System.out.println(""+e.getMessage());
						}
						// The clear is posted before showLoaded posts the new rows. Both go to the
						// same handler queue, so on a refresh the old rows are removed before the
						// new page is added rather than after.
						if (refresh) {
							myHandler.post(new Runnable() {
								@Override
								public void run() {
									clienteles.clear();
									personClienteleAdapter.notifyDataSetChanged();
								}
							});
						}
						// Runs on the worker thread for every non-empty reply, whatever its code,
						// so the five pairs are replaced even when the list code is not "100".
						getSpinnerList(jo);
						// Reply codes map to handler messages: "100" to
						// GET_SHORTMESSAGE_LIST_SUCCESS, "101" to -3, "106" to -2, "202" to -1,
						// "505" to 505, and anything else to GET_SHORTMESSAGE_LIST_FAILED.
						if("100".equals(code)){
							message.what=GET_SHORTMESSAGE_LIST_SUCCESS;
							// A missing or non-numeric totalpage or currentpage throws here. The
							// outer generic catch turns that into GET_SHORTMESSAGE_LIST_FAILED,
							// and no rows from this reply are shown.
							totalpage=Integer.parseInt(jo.getString("totalpage"));
							currentpage=Integer.parseInt(jo.getString("currentpage"));
							JSONArray ja=jo.getJSONArray("items");
							for(int i=0;i<ja.length();i++){
								JSONObject joo=(JSONObject) ja.get(i);
								Clientele clientele=new Clientele();
								clientele.setId(joo.getString("id"));
								clientele.setClienteleName(joo.getString("company"));
								clientele.setCategry(categry);
								loaded.add(clientele);
							}
							// Posted before sendMessage at the end of run, so the rows are already
							// in clienteles when the handler's reflushUI runs.
							showLoaded(loaded);
							message.what=GET_SHORTMESSAGE_LIST_SUCCESS;
						}else if("101".equals(code)){
							message.what=-3;
						}else if("106".equals(code)){
							message.what=-2;
						}
						else if("202".equals(code)){
							message.what=-1;
						}else if("505".equals(code)){
							message.what=505;
						}else{
							message.what=GET_SHORTMESSAGE_LIST_FAILED;
						}	
					}else{
						message.what=GET_SHORTMESSAGE_LIST_FAILED;
					}
				}catch (SocketTimeoutException e) {
				System.out.println(""+e.getMessage());
				message.what=HTTP_TIMEOUT;
			}
			catch(ConnectException e){
				message.what=NETWORK_CONNECTION_FAILS;
			}
			catch (Exception e) {
				System.out.println(""+e.getMessage());
				message.what=GET_SHORTMESSAGE_LIST_FAILED;
			}
			// Exactly one message is sent per request, whichever branch was taken, so the progress
			// dialog is closed in every outcome the handler covers.
			myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * On the UI thread: the loaded rows are added. Counts all loaded rows, not just this page. The footer stays only
	 * while at least 10 rows are held. For example, 7 rows hide it and 20 rows keep it.
	 */
	private void showLoaded(final ArrayList<Clientele> loaded) {
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				clienteles.addAll(loaded);
				personClienteleAdapter.notifyDataSetChanged();
				if(clienteles.size()<10){
					mPullToRefreshView.isFootViewShow(false);
				}else{
					mPullToRefreshView.isFootViewShow(true);
				}
				// Stamps the header with the current time each time a page of rows is shown.
				mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
			}
		});
	}

/**
 * Each pair is cleared and then refilled inside its own try block. A missing or malformed array
 * therefore stops only that pair, leaving it empty or filled up to the failing item, and the other
 * pairs are still read.
 */
private void getSpinnerList(JSONObject jo){		
	natureOfTheCompanyIdList.clear();
	natureOfTheCompanyList.clear();
	try{
		JSONArray ja1=jo.getJSONArray("companyPropertyList");
		for(int i=0;i<ja1.length();i++){
			JSONObject joo1=(JSONObject) ja1.get(i);
			natureOfTheCompanyIdList.add(joo1.getString("propertyid"));
			natureOfTheCompanyList.add(joo1.getString("property"));
			System.out.println(joo1.getString("propertyid")+"-"+joo1.getString("property"));
		}
	}catch(Exception e){
		System.out.println(""+e.getMessage());
	}				
	clienteleSourceList.clear();	
	clienteleSourceIdList.clear();
	try{
		JSONArray ja1=jo.getJSONArray("sourceList");
		for(int i=0;i<ja1.length();i++){
			JSONObject joo1=(JSONObject) ja1.get(i);
			clienteleSourceIdList.add(joo1.getString("sourceid"));
			clienteleSourceList.add(joo1.getString("source"));
			System.out.println(joo1.getString("sourceid")+"--"+joo1.getString("source"));
		}
	}catch(Exception e){
		System.out.println(""+e.getMessage());
	}				
	IndustryList.clear();
	IndustryIdList.clear();
	try{
		JSONArray ja1=jo.getJSONArray("companyIndustryList");
		for(int i=0;i<ja1.length();i++){
			JSONObject joo1=(JSONObject) ja1.get(i);
			IndustryList.add(joo1.getString("industry"));
			IndustryIdList.add(joo1.getString("industryid"));
			System.out.println((joo1.getString("industryid")+"---"+joo1.getString("industry")));
		}
	}catch(Exception e){
		System.out.println(""+e.getMessage());
	}
	customerLevelIdList.clear();
	customerLevelList.clear();
	try{
		JSONArray ja1=jo.getJSONArray("gradeList");
		for(int i=0;i<ja1.length();i++){
			JSONObject joo1=(JSONObject) ja1.get(i);
			customerLevelIdList.add(joo1.getString("gradeid"));
			customerLevelList.add(joo1.getString("grade"));
			System.out.println(joo1.getString("gradeid")+"----"+joo1.getString("grade"));
		}
	}catch(Exception e){
		System.out.println(""+e.getMessage());
	}					
	numberOfEmployeesIdList.clear();
	numberOfEmployeesList.clear();
	try{
		JSONArray ja1=jo.getJSONArray("employeesList");
		for(int i=0;i<ja1.length();i++){
			JSONObject joo1=(JSONObject) ja1.get(i);
			numberOfEmployeesIdList.add(joo1.getString("employeesid"));
			numberOfEmployeesList.add(joo1.getString("employees"));
			System.out.println((joo1.getString("employeesid")+"-----"+joo1.getString("employees")));
		}
	}catch(Exception e){
		System.out.println(""+e.getMessage());
	}
	}
	/**
	 * Differs from getPersonClientele in four ways: it sends the keyword as its own encoded
	 * parameter, posts to the search URL, does not touch the five label/id pairs, and does not set
	 * categry on the rows.
	 */
	private void getSearchPersonClientele(final String key,final int currentpages,final boolean refresh){
		map="";
		map="username="+Config.USERNAME;
		map+="&currentpage="+String.valueOf(currentpages);
		map+="&flag="+categry;
		map+="&keyword="+NetUtil.encode(key);
		final String params=map;
		new Thread(new Runnable(){
			@Override
			public void run(){
				String res;
				String code="";
				Message message = new Message();
				final ArrayList<Clientele> loaded=new ArrayList<Clientele>();
				try {
					res = NetUtil.HttpPost(Config.GET_SEARCH_PERSONCLIENTELE_LIST_URL,params,GET_SHORTMESSAGE_LIST);
					// Reply and error handling follow the same code mapping and message order as
					// the plain list request.
					if(!"".equals(res)){
						JSONObject jo=null;
						try {
							jo = JsonUtils.getObject(res);
							code=jo.getString("code");
						} catch (JSONException e) {
							System.out.println(""+e.getMessage());
						}
						if (refresh) {
							myHandler.post(new Runnable() {
								@Override
								public void run() {
									clienteles.clear();
									personClienteleAdapter.notifyDataSetChanged();
								}
							});
						}										
						if("100".equals(code)){
							totalpage=Integer.parseInt(jo.getString("totalpage"));
							currentpage=Integer.parseInt(jo.getString("currentpage"));
							JSONArray ja=jo.getJSONArray("items");
							for(int i=0;i<ja.length();i++){
								JSONObject joo=(JSONObject) ja.get(i);
								Clientele clientele=new Clientele();
								clientele.setId(joo.getString("id"));
								clientele.setClienteleName(joo.getString("company"));
								loaded.add(clientele);
							}
							showLoaded(loaded);
							message.what=GET_SHORTMESSAGE_LIST_SUCCESS;
						}else if("101".equals(code)){
							message.what=-3;
						}else if("106".equals(code)){
							message.what=-2;
						}
						else if("202".equals(code)){
							message.what=-1;
						}else if("505".equals(code)){
							message.what=505;
						}else{
							message.what=GET_SHORTMESSAGE_LIST_FAILED;
						}	
					}else{
						message.what=GET_SHORTMESSAGE_LIST_FAILED;
					}
				}catch (SocketTimeoutException e) {
				System.out.println(""+e.getMessage());
				message.what=HTTP_TIMEOUT;
			}
			catch(ConnectException e){
				message.what=NETWORK_CONNECTION_FAILS;
			}
			catch (Exception e) {
				System.out.println(""+e.getMessage());
				message.what=GET_SHORTMESSAGE_LIST_FAILED;
			}
			myHandler.sendMessage(message);
			}
		}).start();	
	}	
	/**
	 * An empty list shows the no-data background.
	 */
	public synchronized void reflushUI() {
		Log.e("reflushUI", "reflushUI");
		listView.setVisibility(View.VISIBLE);
		// Both branches notify the adapter, so the list always matches clienteles. Only the list
		// background depends on whether any rows are held.
		if (clienteles.size()>0) {
			personClienteleAdapter.notifyDataSetChanged();
			listView.postInvalidate();
			listView.setBackgroundResource(R.drawable.background);
		} else {
			personClienteleAdapter.notifyDataSetChanged();
			listView.setBackgroundResource(R.drawable.nodata);
		}
	}

	/**
	 * Binds each Clientele to a row showing its name. Tapping the row's image opens its contact
	 * list, while tapping elsewhere on the row is handled by the item listener set in initData.
	 */
	public class PersonClienteleAdapter extends ArrayAdapter<Clientele> {
		private Context context;
		private int textViewId;
		private ArrayList<Clientele> items;
		/**
		 * item and viewHolder are reassigned on every getView call and only hold meaning during
		 * that call.
		 */
		private Clientele item;
		private ViewHolder viewHolder;
		class ViewHolder{
			TextView content;
			ImageView imageView;
		}
		public PersonClienteleAdapter(Context context, int textViewResourceId,
				ArrayList<Clientele> items) {
			super(context, textViewResourceId, items);
			this.context=context;
			this.items=items;
			this.textViewId=textViewResourceId;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View itemView=convertView;
			item= items.get(position);
			// A new row is inflated and its holder stored as the tag only when no recycled view is
			// offered; otherwise the stored holder is reused.
			if(itemView==null){
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				viewHolder=new ViewHolder();
				itemView=inflater.inflate(textViewId, null);
				viewHolder.content=(TextView) itemView.findViewById(R.id.name);
				viewHolder.imageView =(ImageView) itemView.findViewById(R.id.img);
				itemView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) itemView.getTag();
			}
			viewHolder.content.setText(item.getClienteleName());
			// A fresh listener is attached on every bind, so a recycled row always carries the id
			// and name of the row it now shows.
			viewHolder.imageView.setOnClickListener(new ImgOnClickListener(item.getId(),item.getClienteleName()));
			return itemView;
		}
		class ImgOnClickListener implements View.OnClickListener{
			String id;
			String name;
			ImgOnClickListener(String id,String name){
				this.id=id;
				this.name=name;
			}
			@Override
			public void onClick(View v) {
				// Opens the contact list with interType 1 and a JSON filter built from this row's
				// id and name.
				Intent intent=new Intent(getActivity(),ClienteleContactListActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("searchresult", getData());
				bundle.putInt("interType", 1);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			public String getData(){
				// For id 7 and name Acme this gives
				// {"employeename":"","customerid":"7","customername":"Acme"}. Only the name goes
				// through JSONObject.quote; the id is placed between plain quote marks.
				StringBuffer sb=new StringBuffer();
				sb.append("{");
				sb.append("\"employeename\":"+"\"\""+",");
				sb.append("\"customerid\":"+"\""+id+"\""+",");
				sb.append("\"customername\":"+JSONObject.quote(name));
				sb.append("}");
				return sb.toString();
			}
		}
		
	}
	@Override
	public void onPause() {
		// Closes any open dialog before pausing so that it does not outlive the visible fragment.
		closeProgressDialog();
		super.onPause();
	}
	protected void showProgressDialog(String title, String message) {
		// Each call replaces pbDialog with a new dialog, so closeProgressDialog reaches only the
		// most recent one.
		pbDialog = new GarratiaProgressDialog(getActivity());
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		// The back key can cancel the dialog, but touches outside it cannot.
		pbDialog.setCancelable(true);
	}
	protected void closeProgressDialog() {
		// Does nothing when no dialog is held or the held one is already hidden.
		if (pbDialog != null&&pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// With currentpage 2 and totalpage 5 this asks for page 3 without clearing, so its rows
		// are appended. With currentpage 5 and totalpage 5 it only shows the last-page toast.
		if(currentpage<totalpage){
			if(isSearch){
				getSearchPersonClientele(searchresult, currentpage+1,false);
			}else{
				getPersonClientele(currentpage+1,false);
			}
			// The footer is released right away. The new rows arrive later through showLoaded.
			mPullToRefreshView.onFooterRefreshComplete();	
		}else{
			Toast.makeText(getActivity(), "已经是最后一页", Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Reloads page 1 with refresh set, in whichever mode isSearch selects, and releases the
		// header at once.
		currentpage=1;
		if (isSearch) {
			getSearchPersonClientele(searchresult, currentpage,true);
		}else{
			getPersonClientele(currentpage,true);
		}
		mPullToRefreshView.onHeaderRefreshComplete();	
	}
	private void initPopWindow(){	
		rightImage2_imageview.setVisibility(View.INVISIBLE);
		rightImage2_imageview.setBackgroundResource(R.drawable.filter_up);
		rightImage2.setVisibility(View.GONE);
		View contentView =LayoutInflater.from(getActivity()).inflate(R.layout.popwindows_twoline, null);
		// The popup is 230 by 300 pixels and hangs 10 pixels below the title text.
		final PopupWindow popupWindow = new PopupWindow(getActivity().findViewById(R.id.client_layout_list), 230, 300);
		popupWindow.setContentView(contentView);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Gives the popup a background, which its outside-touch dismissal relies on.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());	
		popupWindow.showAsDropDown(topTextView,0,10);
		firstTextView=(TextView)contentView.findViewById(R.id.first_top_text);
		endTextView=(TextView)contentView.findViewById(R.id.end_top_text);
		firstTextView.setText(R.string.personclientele);
		endTextView.setText(R.string.personclientele_company);
		firstLayout=(RelativeLayout)contentView.findViewById(R.id.popwindows_firstitem);
		firstLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The first item shows the add button, leaves search mode, sets categry to 1 and
				// reloads page 1.
				addClientele.setVisibility(View.VISIBLE);
				isSearch=false;
				rightImage2.setVisibility(View.INVISIBLE);
				rightImage2_imageview.setVisibility(View.GONE);
				popupWindow.dismiss();
				topTextView.setText(R.string.personclientele);
				categry=1;
				showProgressDialog(getResources().getText(R.string.string_tip)
						.toString(),getResources().getText(R.string.waiting_tip).toString());
				getPersonClientele(1,true);
			}
		});
		endLayout=(RelativeLayout)contentView.findViewById(R.id.popwindows_enditem);
		endLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The second item hides the add button, leaves search mode, sets categry to 2 and
				// reloads page 1.
				addClientele.setVisibility(View.INVISIBLE);
				isSearch=false;
				rightImage2.setVisibility(View.INVISIBLE);
				rightImage2_imageview.setVisibility(View.GONE);
				popupWindow.dismiss();
				topTextView.setText(R.string.personclientele_company);
				categry=2;
				showProgressDialog(getResources().getText(R.string.string_tip)
						.toString(),getResources().getText(R.string.waiting_tip).toString());
				getPersonClientele(1,true);
			}
		});
		// Whether the popup closes by a choice or by an outside touch, the arrow image views end
		// up hidden.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				rightImage2.setVisibility(View.INVISIBLE);
				rightImage2_imageview.setVisibility(View.GONE);
			}
		});
	}	
	/**
	 * The handler is bound to the looper of the thread that creates the fragment. Both the posted
	 * row runnables and the result messages run there, in the order they were sent.
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the fragment has left its activity are dropped, because
			// every branch needs getActivity().
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case GET_SHORTMESSAGE_LIST_SUCCESS:
				closeProgressDialog();			
				reflushUI();
			break;
			case GET_SHORTMESSAGE_LIST_FAILED:
				closeProgressDialog();
				reflushUI();	
		   break;
			// Code "202": shows a session toast, opens the login screen and finishes the host
			// activity.
			case -1:
				closeProgressDialog();
				Toast.makeText(getActivity(), R.string.session_tip, Toast.LENGTH_SHORT).show();
				Intent intent=new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().finish();
			break;
			// Code "106" redraws the list like a failure, without a toast.
			case -2:
				closeProgressDialog();
				reflushUI();
			break;
			// Code "101": goes to login when no user name is set; otherwise it only shows a
			// parameter-error toast.
			case -3:
				closeProgressDialog();
				if(Config.USERNAME==null||Config.USERNAME.trim().equals("")){
					closeProgressDialog();
					Intent intent1=new Intent();
					intent1.setClass(getActivity(), LoginActivity.class);
					startActivity(intent1);
					getActivity().finish();
				}else{
					Toast.makeText(getActivity(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				}
			break;
			// Code "505": shows a login-limit toast, then opens the login screen and finishes the
			// host activity.
			case 505:
				closeProgressDialog();
				Toast.makeText(getActivity(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent intent2=new Intent();
				intent2.setClass(getActivity(), LoginActivity.class);
				startActivity(intent2);
				getActivity().finish();
			break;	
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(getActivity(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
			break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(getActivity(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
			break;	
			// Handled the same way as the plain list success and failure codes: close the dialog
			// and redraw.
			case GET_SHORTMESSAGE_SEARCH_LIST_SUCCESS:
				closeProgressDialog();
				reflushUI();
			break;
			case GET_SHORTMESSAGE_SEARCH_LIST_FAILED:
				closeProgressDialog();
				reflushUI();
			break;
			}
		}
	};
}
