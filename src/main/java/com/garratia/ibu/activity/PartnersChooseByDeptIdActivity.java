/*
 * Lets the user pick employees of one department from a paged server list and hands the chosen ids
 * and names back to the calling screen as the activity result. onCreate builds the views, then
 * initData reads the department id and any already-chosen lists from the extras and asks for page
 * 1 through getList. getList posts the request on a background thread, parses the JSON into
 * Partner rows, queues the merge into partners on myHandler and then sends a status message to the
 * same handler. That handler closes the dialog and either redraws through reflushUI, shows a
 * toast, or sends the user to LoginActivity. Row taps edit participantIds and participantNames in
 * place, and the static MyAdapter.isSelected map keeps each checkbox state by row position.
 */
package com.garratia.ibu.activity;

import android.app.Activity;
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.PullToRefreshView.OnFooterRefreshListener;
import com.garratia.ibu.view.PullToRefreshView.OnHeaderRefreshListener;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnersChooseByDeptIdActivity extends BaseActivity implements OnFooterRefreshListener,OnHeaderRefreshListener {
	
	private ImageView goBack;
	private ListView listView;
	private PullToRefreshView mPullToRefreshView;
	
	private ImageView beSure = null;
	private TextView topTextView = null;
	private GarratiaProgressDialog pbDialog;
	
	private ArrayList<Partner> partners = new ArrayList<Partner>();
	private MyAdapter myAdapter = null;
	
	/**
	 * Set from the server's "totalpage" field after each successful load; onFooterRefresh compares
	 * it with currentpage to decide whether another page exists.
	 */
	int totalpage; // 总页数
	
	/**
	 * Overwritten with the server's "currentpage" value after each successful load, so it tracks
	 * the last page actually received rather than the page requested.
	 */
	int currentpage = 1; // 当前页
	
	/**
	 * Form body for the next request; getList only appends to it, so each refresh resets it to
	 * empty before calling getList.
	 */
	private String req = "";
	
	private String deptId = "";
	
	public static final int GET_SHORTMESSAGE_LIST = 1001;
	
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
	
	public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
	
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	
	public static final int HTTP_TIMEOUT = 100104;
	
	/**
	 * Chosen employees, kept index-aligned with participantNames; initData replaces both with the
	 * caller's lists when extras are present.
	 */
	private ArrayList<String> participantIds = null;
	private ArrayList<String> participantNames = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Nothing is built when no user name is set, leaving a blank screen.
		if(Config.USERNAME != null)
		{
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
			setContentView(R.layout.layout_list);
			initView();
			initData();
		}
	}
	
	public void initView(){
		goBack = (ImageView) findViewById(R.id.leftImage);
		beSure = (ImageView) findViewById(R.id.rightImage);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		topTextView = (TextView) findViewById(R.id.toptext);
		listView = (ListView) findViewById(R.id.listView);
	}
	
	private void initData() {
		participantIds = new ArrayList<String>();
		participantNames = new ArrayList<String>();
		//返回
		goBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		//确认选择，返回已选员工
		beSure.setBackgroundResource(R.xml.ok_selector);
		beSure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(PartnersChooseByDeptIdActivity.this, EmployeesAmountAndGatheringComparisonSearchActivity.class);
				// Returns the current selection, including entries the caller passed in that are
				// not on the loaded pages.
				bundle.putStringArrayList("participantIds", participantIds);
				bundle.putStringArrayList("participantNames", participantNames);
				intent.putExtras(bundle);
				PartnersChooseByDeptIdActivity.this.setResult(Activity.RESULT_OK, intent);
				finish();
			} 
		});
		listView.setDivider(getResources().getDrawable(R.drawable.line_list));
		listView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// The tag is the ViewHolder that MyAdapter.getView stores on every row view it
				// inflates.
				MyAdapter.ViewHolder holder = (MyAdapter.ViewHolder)view.getTag(); 
				//改变CheckBox状态
				holder.chooseit.toggle(); 
				//将CheckBox的选中状况记录下来 
				MyAdapter.isSelected.put(position, holder.chooseit.isChecked());
				
				String id = partners.get(position).getId();
				String name = partners.get(position).getName();
				//更新已选员工列表
				if(holder.chooseit.isChecked()){
					// When the list already has entries, an id is added only if absent, which
					// keeps duplicates out; on an empty list only a non-null, non-empty id is
					// added.
					if(participantIds.size()!=0){
						if(!participantIds.contains(id)){
							participantIds.add(id);
							participantNames.add(name);
						}
					}else{
						if(id != null && !"".equals(id)){
							participantIds.add(id);
							participantNames.add(name);
						}
					}
				}else{
					if(participantIds.size() > 0){
						// Both removals are by value and drop only the first match, so two
						// employees with the same name share one name entry.
						participantIds.remove(id);
					}
					if(participantNames.size() > 0){
						participantNames.remove(name);
					}
				}
			}
		});
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			deptId = bundle.getString("deptId");
			// These lists replace the empty ones made above, so earlier choices stay selected and
			// are edited in place.
			participantNames = bundle.getStringArrayList("participantNames");
			participantIds = bundle.getStringArrayList("participantIds");
			if(deptId != null && !"".equals(deptId)){
				getList(currentpage,deptId,true);
			}
		}
		topTextView.setText("选择员工");
	}
	
	public void getList(int currentpages,String deptId,boolean refresh)
	{
		
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		// Builds a body such as "username=U&currentpage=2&departmentId=D"; because it appends, req
		// must be empty on entry.
		req += "username="+Config.USERNAME;
		req += "&currentpage="+currentpages;
		req += "&departmentId="+deptId;
		new Thread(new Runnable() {
			public void run() {
				String code = "";
				Message message = new Message();
				String res = "";
				try {
					res = NetUtil.HttpPost(Config.GET_EMPLOYEES_BYDEPTID_URL, req, GET_SHORTMESSAGE_LIST);
					if (!"".equals(res)) {
						JSONObject jo=null;
						//应该先解析code代码
						try {
							jo = JsonUtils.getObject(res);
							// If the body is not JSON with a "code" field, code stays empty and
							// the request ends as GET_SHORTMESSAGE_LIST_FAILED.
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println(""+e.getMessage());
						}
						// Server codes are mapped to handler cases: 100 success, 202 to -1, 505 to
						// 505, 101 to -3, 106 to -2, anything else to failure.
						if ("100".equals(code)) {
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
							// A missing or non-numeric page field throws here; the outer catch
							// turns it into a failure and the rows are not merged.
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo.getString("currentpage"));
							final ArrayList<Partner> loaded = new ArrayList<Partner>();
							JSONArray ja = jo.getJSONArray("items");
							for (int i = 0; i < ja.length(); i++) {
							JSONObject joo = (JSONObject)ja.get(i);
							Partner partner = new Partner();
							partner.setId(joo.getString("employeeid"));
							partner.setName(joo.getString("employeename"));
							loaded.add(partner);
							}
							// partners is changed only on the UI thread. This runnable is queued
							// before the status message sent at the end, so the merge runs before
							// reflushUI reads the list.
							myHandler.post(new Runnable() {
								public void run() {
									if(refresh){
										// A header refresh or first load replaces the rows; a
										// footer load appends the next page to them.
										partners.removeAll(partners);
									}
									partners.addAll(loaded);
									// With fewer than 10 rows in total the footer is hidden.
									if(partners.size()<10){
										mPullToRefreshView.isFootViewShow(false);
									}
									mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
								}
							});
						} else if ("202".equals(code)) {
							message.what = -1;
						} 
						else if ("505".equals(code)) {
							message.what = 505;
						}
						else if ("101".equals(code)) {
							message.what = -3;
						}
						else if("106".equals(code))
						{
							message.what = -2;
						}
						else {
							message.what = GET_SHORTMESSAGE_LIST_FAILED;
						}
					}else{
						message.what = GET_SHORTMESSAGE_LIST_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println(""+e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println(""+e.getMessage());
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_SHORTMESSAGE_LIST_SUCCESS:
				// Success and plain failure both redraw, so after a failure the list shows
				// whatever rows are already loaded.
				closeProgressDialog();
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
			// Code 202: shows the session message, opens the login screen and closes this one.
			case -1:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(PartnersChooseByDeptIdActivity.this, LoginActivity.class);
				startActivity(intent);
				PartnersChooseByDeptIdActivity.this.finish();
				break;
			case -2:
				closeProgressDialog();
				reflushUI();
				break;
			// Code 101: goes to login only when no user name is set; otherwise it reports a
			// parameter error.
			case -3:
				closeProgressDialog();
				if(Config.USERNAME ==null || Config.USERNAME.trim().equals(""))
				{
					closeProgressDialog();
					Intent intent1 = new Intent();
					intent1.setClass(PartnersChooseByDeptIdActivity.this.getApplicationContext(), LoginActivity.class);
					startActivity(intent1);
					PartnersChooseByDeptIdActivity.this.finish();
				}
				else
				{
					Toast.makeText(PartnersChooseByDeptIdActivity.this.getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				}
				break;
			// Code 505: shows the login-limit message, then goes to the login screen.
			case 505:
				closeProgressDialog();
				Toast.makeText(PartnersChooseByDeptIdActivity.this.getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent intent2 = new Intent();
				intent2.setClass(PartnersChooseByDeptIdActivity.this.getApplicationContext(), LoginActivity.class);
				startActivity(intent2);
				PartnersChooseByDeptIdActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Builds a new adapter over partners on every call, then fills isSelected for every position
	 * 0..size-1 so getView finds an entry for each row.
	 */
	private synchronized void reflushUI(){
		Log.e("reflushUI","reflushUI");
		myAdapter = new MyAdapter(PartnersChooseByDeptIdActivity.this, R.layout.layout_list_checkbox_item, partners); 
		listView.setAdapter(myAdapter);
		listView.setVisibility(View.VISIBLE);
		if (partners.size() > 0) {
			for(int i=0;i<partners.size();i++){
				boolean flag = false;
				// A row is checked when its id matches any selected id; for example, with partners
				// [A, B, C] and participantIds [C], positions 0 and 1 map to false and 2 to true.
				for(int j=0;j<participantIds.size();j++){
					if(partners.get(i).getId().equals(participantIds.get(j))){
						flag = true;
						break;
					}else{
						flag = false;
					}
				}
				
				if(flag){
					MyAdapter.isSelected.put(i, true);
				}else{
					MyAdapter.isSelected.put(i, false);
				}
			}
			myAdapter.notifyDataSetChanged(); 
			listView.postInvalidate();
			listView.setBackgroundResource(R.drawable.background);
		}
		else{
			// An empty result shows the no-data background instead.
			listView.setBackgroundResource(R.drawable.nodata);
		}
	}
	
	@Override
	public void onPause() {
		// Closes the dialog on pause so it is not left showing over another screen.
		closeProgressDialog();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back always finishes the screen and consumes the key, so no result is set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Makes a new dialog on each call; it closes on the Back key but not on a tap outside.
	 */
	protected void showProgressDialog(String title, String message) {
        pbDialog = new GarratiaProgressDialog(this);
        pbDialog.setTitle(title);
        pbDialog.setMessage(message);
        pbDialog.setCanceledOnTouchOutside(false);
        pbDialog.show();
        pbDialog.setCancelable(true);
	}

	protected void closeProgressDialog() {
        if (pbDialog != null && pbDialog.isShowing()) {
            pbDialog.dismiss();
            // Cleared so later calls, such as the one in onPause, do nothing.
            pbDialog = null;
        }
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {//下拉刷新，直接请求第一页就行了
        currentpage = 1;
        req = "";
        getList(currentpage, deptId, true);
        mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
        // The next page is asked for only while pages remain; with totalpage 3 and currentpage 1
        // the footer loads page 2, and at page 3 it shows the last-page toast.
        if (currentpage < totalpage) {
            req = "";
            getList(currentpage + 1, deptId, false);
            mPullToRefreshView.onFooterRefreshComplete();
        } else {
            Toast.makeText(PartnersChooseByDeptIdActivity.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
            mPullToRefreshView.onFooterRefreshComplete();
        }
	}
	
	/**
	 * Draws each employee's name with a checkbox, reusing row views through ViewHolder tags.
	 */
	public static class MyAdapter extends ArrayAdapter { //带复选框的员工列表适配器
        
        private int textViewId;
        private ArrayList<Partner> items;
        private Context context;
        /**
         * Overwritten on each getView call; it only holds the row being drawn.
         */
        private Partner item;
        private ViewHolder viewHolder;
        
        /**
         * Static, so it is shared by every adapter instance and is keyed by list position, not
         * employee id; reflushUI refills it on each redraw.
         */
        public static HashMap<Integer,Boolean> isSelected = new HashMap<Integer,Boolean>();
        public MyAdapter(Context context, int textViewResourceId,ArrayList<Partner> items) {
            super(context, textViewResourceId, items);
            this.context = context;
            this.items = items;
            this.textViewId = textViewResourceId;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            item = items.get(position);
            // A new view is inflated only when none is recycled; a recycled view keeps its holder
            // in the tag.
            if (itemView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                viewHolder = new ViewHolder();
                itemView = inflater.inflate(textViewId,null);
                viewHolder.chooseit = (CheckBox) itemView.findViewById(R.id.chooseit);
                viewHolder.name = (TextView) itemView.findViewById(R.id.name);
                itemView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) itemView.getTag();
            }
            viewHolder.name.setText(item.getName());
            // The box state comes from isSelected rather than the recycled view, so a reused view
            // never shows another row's check.
            viewHolder.chooseit.setChecked(MyAdapter.isSelected.get(position));
            return itemView;
        }
        class ViewHolder{
        	CheckBox chooseit;
        	TextView name;
        }
	}
}
