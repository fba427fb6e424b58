/*
 * Lets the user tick departments in a list fetched from the server and hands the chosen ids and
 * names back to the calling activity. onCreate builds the views only when Config.USERNAME is set,
 * then initData wires the listeners, seeds the selection from the intent extras and calls getList.
 * getList posts the username on a worker thread, parses the reply into departments and sends a
 * status code to myHandler, which closes the progress dialog and then redraws the list through
 * reflushUI, shows a toast or opens the login screen. Row check state lives in the adapter's
 * static isSelected map keyed by position, while deptIds and deptNames hold the chosen values side
 * by side.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.Department;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeptsChooseActivity extends BaseActivity{

	private ImageView goBack;
	private ImageView beSure = null;
	private ListView listView;
	private TextView topTextView = null;
	private ArrayList<Department> departments = new ArrayList<Department>();
	private DeptsChooseAdapter deptsChooseAdapter = null;
	/**
	 * Holds the caller's "flag" extra; when it equals "TopCustomer", confirming with more than
	 * five departments is refused.
	 */
	private String flagsString = "";


	/**
	 * Parallel lists: index i of deptIds and deptNames describe the same department, and initData
	 * replaces both with the caller's lists when extras are present.
	 */
	private ArrayList<String> deptIds = new ArrayList<String>();
	private ArrayList<String> deptNames = new ArrayList<String>();
	
	String request = null;
	/**
	 * These codes travel as message.what from getList's worker thread to myHandler;
	 * GET_SHORTMESSAGE_LIST is also passed to NetUtil.HttpPost as its third argument.
	 */
	public static final int GET_SHORTMESSAGE_LIST = 1001;
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
	public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;
	
	private GarratiaProgressDialog pbDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a username no layout is set and initView and initData never run, so every view
		// field stays null.
		if (Config.USERNAME != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.layout_list);
			this.initView();
			this.initData();
			
		}
	}
	
	public void initView() {
		goBack = (ImageView) findViewById(R.id.leftImage);
		beSure = (ImageView) findViewById(R.id.rightImage);
		topTextView = (TextView) findViewById(R.id.toptext);
		
		
		
		listView = (ListView) findViewById(R.id.listView);
	}

	private void initData() {
		topTextView.setText("选择部门");
		
		goBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View param) {
				finish();
			}
		});

		beSure.setBackgroundResource(R.xml.ok_selector);
		beSure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View param) {
				// For example, six selected ids with flag "TopCustomer" show the toast and keep
				// the screen open, while six ids with any other flag are returned as a RESULT_OK
				// intent carrying both lists.
				if(deptIds.size()>5 && "TopCustomer".equals(flagsString)){
				
					Toast.makeText(DeptsChooseActivity.this,
							"最多只能选择5个部门进行对比！", Toast.LENGTH_SHORT).show();
				}
				else{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				
				intent.setClass(DeptsChooseActivity.this,
						DeptsAmountAndGatheringComparisonSearchActivity.class);
				bundle.putStringArrayList("deptIds", deptIds);
				bundle.putStringArrayList("deptNames", deptNames);
				
				intent.putExtras(bundle);
				DeptsChooseActivity.this.setResult(RESULT_OK, intent);
				DeptsChooseActivity.this.finish();
				}

			}
		});
		listView.setDivider(getResources().getDrawable(R.drawable.line_list));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag is the ViewHolder stored by getView, so this toggles the tapped row's
				// checkbox; writing the new state into isSelected keeps recycled rows drawing it
				// correctly.
				DeptsChooseAdapter.ViewHolder holder = (DeptsChooseAdapter.ViewHolder) view.getTag();
				holder.chooseit.toggle();
				final boolean flag;
				 
				if(holder.chooseit.isChecked()) {
					
					flag=true;
					
				} else {
					
					
					flag=false;
				}
				DeptsChooseAdapter.isSelected.put(position,
						holder.chooseit.isChecked());
				//首先获得被选中的info的id
				String deptIdString = departments.get(position).getDeptId();
				String deptNameString=departments.get(position).getDeptName();
				
					// Unchecking removes the first matching name and id by equals;
					// ArrayList.remove(Object) leaves the list unchanged when the value is absent.
					if (flag==false) {
						
						if(deptIds.size()>0&&deptNames.size()>0){
							deptNames.remove(deptNameString);
							deptIds.remove(deptIdString);
						}
						
					} else {
						if(deptIds.size()!=0){
							// adds the department at the first selected id that differs from it
							for(int i=0;i<deptIds.size();i++){
								if(!departments.get(position).getDeptId().equals(deptIds.get(i))){
									deptIds.add(deptIdString);
									deptNames.add(deptNameString);
									break;
								}
							}
						}
						else{
							// With nothing selected yet, the tapped department is added directly.
							deptIds.add(deptIdString);
							deptNames.add(deptNameString);
						}
						
						
					
			}
		}
		});
		

		// The extras are read after the listeners exist but before getList, so reflushUI can mark
		// the preselected ids; the listeners read the fields at click time and therefore see these
		// replaced lists.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			deptIds = bundle.getStringArrayList("deptIds");
			deptNames = bundle.getStringArrayList("deptNames");
		
			flagsString = bundle.getString("flag");
			
		}

		getList();
	}
	
	
public void getList(){

showProgressDialog(getResources().getText(R.string.string_tip).toString(), 
		getResources().getText(R.string.waiting_tip).toString());
    request = "";

    request += "username=" + Config.USERNAME ;
    
	new Thread(new Runnable() {
		public void run() {
			String code = "";
			Message message = new Message();
			try {
				// The request runs on the worker thread; an empty response is treated as a
				// failure.
				String res = NetUtil.HttpPost(Config.GET_DEPTMENTLIST_URL, 
						request, Integer.valueOf(GET_SHORTMESSAGE_LIST));
				
				if (!"".equals(res)) {
				 	JSONObject jo = null;
					try {
						jo = JsonUtils.getObject(res);
						// If parsing throws, code stays "" and falls through to
						// GET_SHORTMESSAGE_LIST_FAILED; server codes map as 100 to success, 106 to
						// -2, 202 to -1 and 505 to 505.
						code = jo.getString("code");
					} catch (JSONException e) {
						System.out.println(e.getMessage()+"");
					}

					if("100".equals(code)){
						message.what = GET_SHORTMESSAGE_LIST_SUCCESS;

						// Clearing first keeps a repeated fetch from stacking rows; the list is
						// filled on this thread and read by reflushUI only after the handler
						// receives the message.
						departments.clear();
						// A JSONException thrown while reading items is caught by the generic
						// handler below and reported as NETWORK_CONNECTION_FAILS.
						JSONArray ja = jo.getJSONArray("items");
						JSONObject joo;
						for(int i=0; i<ja.length(); i++){
							joo = (JSONObject)ja.get(i);
							Department department = new Department();
							department.setDeptId(joo.getString("departmentId"));
							department.setDeptName(joo.getString("departmentName"));
							departments.add(department);
						}
					}else if("106".equals(code)){
						message.what = -2;
					}else if("202".equals(code)){//帐号冲突
						message.what = -1;
					}else if("505".equals(code)){//登录支数超过一次
						message.what = 505;
					}else{
						message.what = GET_SHORTMESSAGE_LIST_FAILED;
					}
				}else{
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}
			} catch (SocketTimeoutException e) {
				System.out.println(e.getMessage()+"");
				message.what = HTTP_TIMEOUT;
			} catch (Exception e) {
				System.out.println(e.getMessage()+"");
				message.what = NETWORK_CONNECTION_FAILS;
			}
			// Every branch above sets message.what, so exactly one message reaches myHandler per
			// request.
			myHandler.sendMessage(message);
		}

	}).start();
}


	/**
	 * Built on the main thread during construction, so handleMessage runs on the UI thread where
	 * the list and dialog may be touched.
	 */
	public Handler myHandler = new Handler(){
		public void handleMessage(Message message){
			switch (message.what) {
			// Code -2 redraws with whatever departments currently holds, since it was not cleared
			// on this path.
			case -2:
				closeProgressDialog();
				reflushUI();
				break;
			case -3:// parameter error
				closeProgressDialog();
				// With no usable username the user is sent to the login screen; otherwise only a
				// toast is shown.
				if(Config.USERNAME == null || Config.USERNAME.trim().equals("")){
					closeProgressDialog();
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
					finish();
				}else{
					Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				}
				break;
			case 505:// login limitation
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case GET_SHORTMESSAGE_LIST_SUCCESS :
				closeProgressDialog();
				reflushUI();
				break;
			case GET_SHORTMESSAGE_LIST_FAILED:
				closeProgressDialog();
				Toast.makeText(DeptsChooseActivity.this, R.string.add_failure, 
						Toast.LENGTH_SHORT).show();
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			case -1:// session conflict
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
				intent = new Intent();
				intent.setClass(DeptsChooseActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				
				break;
			}
		}
	};
	/**
	 * Each call builds a fresh adapter and marks a row checked when its id appears in deptIds; for
	 * example departments A, B, C with deptIds holding C's id gives isSelected {0:false, 1:false,
	 * 2:true}.
	 */
	private synchronized void reflushUI() {
		Log.e("reflushUI", "reflushUI");
		
		deptsChooseAdapter = new DeptsChooseAdapter(this, R.layout.layout_list_checkbox_item, departments);
		
		listView.setAdapter(deptsChooseAdapter);
		listView.setVisibility(View.VISIBLE);

		// An empty result swaps in the nodata background instead of marking rows.
		if (departments.size() > 0) {
			for(int i=0; i<departments.size();i++){
				boolean flag = false ;
				for(int j=0; j<deptIds.size(); j++){
					if (departments.get(i).getDeptId().equals(deptIds.get(j))) {
						flag = true ;
						break;
					}else{
						flag = false ;
					}
				}
        		
				if (flag) {
					
					DeptsChooseAdapter.isSelected.put(i,true);
				} else {
				
					DeptsChooseAdapter.isSelected.put(i,false);
				} 
			}
			
			deptsChooseAdapter.notifyDataSetChanged();
			listView.postInvalidate();
			listView.setBackgroundResource(R.drawable.background);
			
		} else {
			listView.setBackgroundResource(R.drawable.nodata);
		}
	
	}
	
	public static class DeptsChooseAdapter extends ArrayAdapter {

		/**
		 * Static, so it is shared by every adapter instance; keys are positions in the current
		 * departments list, set by reflushUI before rows draw and updated on each item click.
		 */
		public static HashMap<Integer,Boolean> isSelected = new HashMap<Integer, Boolean>();
		private Department item;
		private Context context;
		private int textViewId;
		private ArrayList<Department> items;
		/**
		 * Refers to the last row bound; getView reuses the holder stored in a recycled view's tag
		 * instead of looking up its children again.
		 */
		private ViewHolder viewHolder;

		public DeptsChooseAdapter(Context paramContext, int layout,
				ArrayList<Department> departments){
			super(paramContext, layout, departments);
			context = paramContext;
			items = departments;
			textViewId = layout;
		}
		public View getView(int position, View convertView, ViewGroup parent){
			View view;
			item = items.get(position);
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				viewHolder = new ViewHolder();
				view = inflater.inflate(this.textViewId, null);
				viewHolder.name = (TextView) view.findViewById(R.id.name);
				viewHolder.chooseit = (CheckBox) view.findViewById(R.id.chooseit);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
				viewHolder.name.setText(item.getDeptName());
				// The checkbox state comes from isSelected rather than the view, because recycled
				// views carry another row's previous state.
				viewHolder.chooseit.setChecked(isSelected.get(position));

			
			return view;
		}
		class ViewHolder {
			TextView name;//部门名称
			CheckBox chooseit;
		}//end ViewHolder
	}
	/**
	 * Closing the dialog here keeps it from staying up once the activity leaves the foreground.
	 */
	public void onPause() {
		closeProgressDialog();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
	 * 显示ProgressDialog对话框
	 * @param title 标题
	 * @param message 内容
	 */
	protected void showProgressDialog(String title, String message) {
		// Each call creates a new dialog and overwrites the previous reference;
		// closeProgressDialog sets it to null after dismissing, so the repeated close calls in
		// myHandler do nothing.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}
	
	/**
	 * 关闭ProgressDialog对话框
	 */
	protected void closeProgressDialog() {
		if(pbDialog!=null&&pbDialog.isShowing()){
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
	
	

	
}
