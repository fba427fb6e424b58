/*
 * Lets the user pick a department from a server list and returns its id and name to the caller
 * with RESULT_OK. initData reads a "flag" extra from the launching intent and starts getList.
 * getList posts the user name on a worker thread, parses the reply into the departments list on
 * the UI thread, and then sends one message to myHandler. The handler closes the progress dialog
 * and either refreshes the list, shows an error toast, or sends the user to LoginActivity. The
 * departments list is shared by the worker's UI update, the adapter and the item click handler,
 * and pbDialog is shared by the show and close helpers.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeptChooseActivity extends BaseActivity 
{
	
	private ImageView goBack=null;
    
    private TextView topTextView = null;
    
    private ListView listView;
    
    private ArrayList<Department> departments = null;
    
    private DeptsChooseAdapter deptsChooseAdapter = null;
    
    private GarratiaProgressDialog pbDialog;
    
    String request = null;
    
    String flag = null;
    
    /**
     * GET_SHORTMESSAGE_LIST is passed as the third argument of NetUtil.HttpPost, and the other
     * constants are outcome codes that myHandler switches on.
     */
    public static final int GET_SHORTMESSAGE_LIST = 1001;
    
    public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
    
    public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
    
    public static final int NETWORK_CONNECTION_FAILS = 100103;
    
    public static final int HTTP_TIMEOUT = 100104;
    
 // 自定义handler
    public Handler myHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // When a user name is set this only shows a toast; otherwise it goes to
                // LoginActivity. Calling closeProgressDialog twice does no harm, because it
                // returns early once the dialog is gone.
                case -3:
                	closeProgressDialog();
                	if (Config.USERNAME != null && !Config.USERNAME.trim().equals(""))
                	{
                		Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
                		break;
                	}
                	// 没有登录用户，重新登录
                	closeProgressDialog();
                	Intent loginIntent = new Intent();
                	loginIntent.setClass(getApplicationContext(), LoginActivity.class);
                	startActivity(loginIntent);
                	finish();
                	break;
                case -2:
                	// The -2 outcome, from server code "106", refreshes like a success but leaves
                	// the list unchanged, so an empty list shows the nodata background.
                	closeProgressDialog();
                	reflushUI();
                	break;
                case -1:// session失效，重新登录
					// The -1 outcome, from server code "202", closes this screen and sends the
					// user to LoginActivity.
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), R.string.session_tip,
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(DeptChooseActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
					break;
				// Server code "505" is passed through with the same value, and this case also ends
				// at LoginActivity.
				case 505:// 异地登录
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), R.string.login_limitation,
							Toast.LENGTH_SHORT).show();
					intent = new Intent();
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
					finish();
					break;
                case GET_SHORTMESSAGE_LIST_SUCCESS:
                	closeProgressDialog();
                	reflushUI();
                    break;
                case GET_SHORTMESSAGE_LIST_FAILED:
                	closeProgressDialog();
                    Toast.makeText(DeptChooseActivity.this, R.string.add_failure, Toast.LENGTH_SHORT).show();
                    break;
                case NETWORK_CONNECTION_FAILS://断网
                	closeProgressDialog();
                	Toast.makeText(DeptChooseActivity.this.getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
                	break;
                case HTTP_TIMEOUT://请求超时
                	closeProgressDialog();
                	Toast.makeText(DeptChooseActivity.this.getApplicationContext(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
                	break;
                default:
                    break;
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        if(Config.USERNAME != null)
        {
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.layout_list);
	        initView();
	        initData();
        }
    }

    public void initView()
    {
    	goBack = (ImageView)findViewById(R.id.leftImage);
        topTextView = (TextView)findViewById(R.id.toptext);
        listView = (ListView) findViewById(R.id.listView);
    }
    
    private void initData()
    {
    	topTextView.setText("选择部门");

        goBack.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });
        // The adapter keeps this exact list object, so later updates must clear and refill it
        // rather than replace it.
        departments = new ArrayList<Department>();
        deptsChooseAdapter=new DeptsChooseAdapter(this, R.layout.layout_list_singlechoose_item,
                departments);
        listView.setAdapter(deptsChooseAdapter);
        listView.setDivider(getResources().getDrawable(R.drawable.line_list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// If the launch had no flag, tapping a row does nothing and the screen stays open.
				if (flag != null && !"".equals(flag)) {
					Intent intent = new Intent();
					// For a flag that matches none of the three values, the result intent has no
					// class set but still carries the department extras.
					if ("amountAndgathering".equals(flag)) {
						intent.setClass(DeptChooseActivity.this, EmployeesAmountAndGatheringComparisonSearchActivity.class);
					}else if ("employeefactAndplan".equals(flag)) {
						intent.setClass(DeptChooseActivity.this, EmployeesFactAndPlanAmountComparisonSearchActivity.class);
					}else if ("deptfactAndplan".equals(flag)) {
						intent.setClass(DeptChooseActivity.this, DeptFactAndPlanAmountComparisonSearchActivity.class);
					}
					Bundle bundle = new Bundle();
					bundle.putString("deptId", departments.get(position).getDeptId());
					bundle.putString("deptName", departments.get(position).getDeptName());
					intent.putExtras(bundle);
					// The chosen department reaches the caller only through this result; the
					// target class on the intent does not start anything here.
					setResult(RESULT_OK, intent);
					finish();
				}
				
			}
		});
        // The flag is read before getList runs, and in any case before the user can tap a row.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
        	flag = bundle.getString("flag");
        }
        getList();
    }
    
    public void getList()
    {
    	showProgressDialog(getResources().getText(R.string.string_tip).toString(),getResources().getText(R.string.waiting_tip).toString());
    	// The request is rebuilt on every call, and its body is the single pair username=<name>.
    	request = "";
    	request += "username=" + Config.USERNAME;
    	new Thread(new Runnable()
    	{
            public void run()
            {
            	// If parsing throws, code stays empty and the reply counts as
            	// GET_SHORTMESSAGE_LIST_FAILED. An unexpected code such as "300" ends the same
            	// way.
            	String code = "";
            	Message message=new Message();
                try
                {
                    String res = NetUtil.HttpPost(Config.GET_DEPTMENTLIST_URL,request,GET_SHORTMESSAGE_LIST);
                    
                    // An empty reply is treated as a failure without being parsed.
                    if(!"".equals(res))
                    {
                		JSONObject jo = null;
                		try {
                			jo = JsonUtils.getObject(res);
                			code = jo.getString("code");
                		} catch (JSONException e) {
                			System.out.println("" + e.getMessage());
                		}
                		
                		if("100".equals(code))
                        {
                            message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
                			// The page is parsed here, and the shared list is cleared and refilled
                			// on the main thread, with the adapter told, before the success message
                			// is handled.
                			final ArrayList<Department> page = new ArrayList<Department>();
                			
                			// If "items" or an item field is missing, the JSONException lands in
                			// the generic catch below. That replaces the success code with
                			// NETWORK_CONNECTION_FAILS, and the list is left as it was.
                			JSONArray ja = jo.getJSONArray("items");
                			
                			for(int i = 0; i < ja.length(); i ++)
                			{
                				JSONObject joo = (JSONObject)ja.get(i);
                				
                				Department department = new Department();
                				
                				department.setDeptId(joo.getString("departmentId"));
                				
                				department.setDeptName(joo.getString("departmentName"));
                				
                				page.add(department);
                				
                			}
                			// The page is filled off the UI thread and swapped in with one
                			// UI-thread task, so the adapter never sees a list that is only partly
                			// filled.
                			runOnUiThread(new Runnable()
                			{
                				public void run()
                				{
                					departments.clear();
                					departments.addAll(page);
                					deptsChooseAdapter.notifyDataSetChanged();
                				}
                			});
                        }
                        else if("106".equals(code))
                        {
                            message.what = -2;
                        }
                        else if("202".equals(code)){
							message.what = -1;
						} else if("505".equals(code)){
							message.what = 505;
						}
                        else
                        {
                            message.what = GET_SHORTMESSAGE_LIST_FAILED;
                        }
                    }
                    else
                    {
            			message.what = GET_SHORTMESSAGE_LIST_FAILED;
            		}
                }
            	catch (SocketTimeoutException e) {
            		System.out.println("" + e.getMessage());
            		message.what = HTTP_TIMEOUT;
            	} 
            	catch (Exception e) {
            		System.out.println("" + e.getMessage());
            		message.what = NETWORK_CONNECTION_FAILS;
            	}
            	// Exactly one message is sent for each getList call, whatever the outcome, so the
            	// progress dialog is always closed.
            	myHandler.sendMessage(message);
            }
        }).start();
    }
   
    /**
     * This shows the list and swaps its background based on whether any departments were loaded.
     */
    private synchronized void reflushUI()
    {
    	Log.e("reflushUI","reflushUI");
        listView.setVisibility(View.VISIBLE);
        if(departments.size()>0)
        {
        	deptsChooseAdapter.notifyDataSetChanged();
        	listView.postInvalidate();
        	listView.setBackgroundResource(R.drawable.background);
        }
        else
        {
        	listView.setBackgroundResource(R.drawable.nodata);
        }
    }
    
    @Override
    public void onPause()
    {
    	// The progress dialog is closed when leaving so that its window does not outlive the
    	// paused screen.
    	closeProgressDialog();
    	super.onPause();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	finish();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    protected void showProgressDialog(String title,String message)
    {
        // A new dialog replaces pbDialog on each call. It can be cancelled with back but not by
        // touching outside it.
        pbDialog=new GarratiaProgressDialog(this);
        pbDialog.setTitle(title);
        pbDialog.setMessage(message);
        pbDialog.setCanceledOnTouchOutside(false);
        pbDialog.show();
        pbDialog.setCancelable(true);
    }
    
    protected void closeProgressDialog()
    {
        // The reference is cleared only when the dialog was still showing. If the user cancelled
        // it with back, pbDialog stays set but is not dismissed again.
        if (pbDialog != null && pbDialog.isShowing())
        {
            pbDialog.dismiss();
            pbDialog=null;
        }
    }

    /**
     * Wraps the activity's departments list itself, so the clear and add the worker posts show up
     * after notifyDataSetChanged. The item and viewHolder fields are scratch values overwritten on
     * every getView call.
     */
    public class DeptsChooseAdapter extends ArrayAdapter<Department>
    {
        private Context context;
        private ArrayList<Department> items;
        private int textViewId;
        private Department item;
        private ViewHolder viewHolder;
        
        
        public DeptsChooseAdapter(Context context, int textViewResourceId, ArrayList<Department> items)
        {
            // The superclass and items share the same list, so getCount and getView read the same
            // departments.
            super(context, textViewResourceId, items);
            this.context = context;
            this.items = items;
            textViewId = textViewResourceId;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View itemView = convertView;
            // The item is taken from the shared list at call time, so positions follow the latest
            // refill.
            item = items.get(position);

            // A recycled row already carries its ViewHolder as a tag, so only new rows are
            // inflated and looked up.
            if (itemView == null)
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                
                viewHolder = new ViewHolder();
                
                // Inflating with a null parent means the row's layout parameters come from the
                // ListView, not from the item layout's root.
                itemView = inflater.inflate(textViewId, null);
                
                viewHolder.name = (TextView)itemView.findViewById(R.id.name);
                
                itemView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) itemView.getTag();
            }
            

			viewHolder.name.setText(item.getDeptName());

            return itemView;
        }
        
        
        class ViewHolder
        {

			TextView name;

        }
        
    }
}
