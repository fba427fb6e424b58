/*
 * Lets a signed-in user file a cost request. It fetches the cost categories, lets the user pick a
 * project on a separate screen, then a category, amount and purpose, and posts the request. Each
 * network call runs on its own thread, which reads the shared map field built just before it
 * starts and reports its outcome as one Message to myHandler. The handler closes the progress
 * dialog, then shows a toast, fills the spinner, finishes, or sends the user to login. The
 * category lists are filled on the worker thread and read by reflushUI only after the success
 * message arrives.
 */
package com.garratia.ibu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.common.util.ValidateUtils;
import com.garratia.ibu.view.GoBackDialog;
import com.garratia.ibu.view.MyEditText;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCostRequestActivity extends BaseActivity
{
	/**
	 * Passed to NetUtil.HttpPost by addCostRequest, and the add flow reports its outcome with the
	 * GET_SHORTMESSAGE_LIST_* codes below.
	 */
	public static final int	GET_SHORTMESSAGE_LIST	    = 1001;
	
	/**
	 * Passed to NetUtil.HttpPost by getCategory, whose outcome uses the GET_CATEGROY_LIST_* codes.
	 */
	public static final int	GET_CATEGROY_LIST	    = 1002;
	
	public static final int	GET_SHORTMESSAGE_LIST_SUCCESS	= 100101;
	
	public static final int	GET_SHORTMESSAGE_LIST_FAILED	= 100102;
	
	/**
	 * Shared by both requests: set when a worker thread catches ConnectException, and HTTP_TIMEOUT
	 * when it catches SocketTimeoutException.
	 */
	public static final int	NETWORK_CONNECTION_FAILS	= 100103;
	
	public static final int	HTTP_TIMEOUT	= 100104;
	
	public static final int	GET_CATEGROY_LIST_SUCCESS	= 100201;
	
	public static final int	GET_CATEGROY_LIST_FAILED	= 100202;
	
	/**
	 * Request code for ProjectChooseActivity; onActivityResult only reads results tagged with it.
	 */
	private static final int	REQUESTCODE	    =	100;
	
	private GarratiaProgressDialog	pbDialog;
	
	private ImageView	goBack;

	private ImageView	save	        = null;
	
	private TextView	topTextView	    = null;
	
	private Spinner	category	    = null;
	
	private MyEditText	proname	        = null;
	
	private MyEditText	reqmoney	    = null;
	
	private MyEditText	purpose	        = null;
	
	/**
	 * Query string for the next POST; rebuilt from empty on the UI thread before each worker
	 * thread starts, and read by that thread.
	 */
	private String	map	    = "";
	
	/**
	 * Spinner data built by reflushUI: index 0 holds a placeholder label with an empty id, and
	 * index i+1 mirrors entry i of the lists below.
	 */
	private String[]	categorys	    = null;
	private String[]	categoryIds	    = null;
	/**
	 * Id of the selected spinner entry; it stays empty while the placeholder is selected.
	 */
	private String categoryId = "";
	
	/**
	 * Filled on the category worker thread in server order; both lists grow together, so equal
	 * indexes belong to one category.
	 */
	private List<String>	categoryList	= new ArrayList<String>();
	private List<String>	categoryIdList	= new ArrayList<String>();
	
	/**
	 * Set from the project chooser's result and sent as projectid in the request JSON.
	 */
	private String	projectid	    = "";
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without a username the layout is never inflated, so no views or listeners exist and the
		// screen stays blank.
		if (Config.USERNAME != null)
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.costrequestnew);
			initView();
			initData();
		}
	}
	
	public void initView()
	{
		goBack = (ImageView) findViewById(R.id.leftImage);
		save = (ImageView) findViewById(R.id.rightImage);
		topTextView = (TextView) findViewById(R.id.toptext);
		category = (Spinner) findViewById(R.id.category);
		proname = (MyEditText) findViewById(R.id.proname);
		reqmoney = (MyEditText) findViewById(R.id.reqmoney);
		purpose = (MyEditText) findViewById(R.id.purpose);
	}
	
	public void initData()
	{
		topTextView.setText(R.string.addcostrequest_activity_addcostre);
		goBack.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				new GoBackDialog(AddCostRequestActivity.this, AddCostRequestActivity.this).showDialog();
			}
		});
		save.setBackgroundResource(R.xml.save_selector);
		save.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (validateInputData())
				{
					addCostRequest();
				}
			}
		});
		
		// TYPE_NULL keeps the soft keyboard from opening, so the project name is set only from the
		// chooser result.
		proname.setInputType(InputType.TYPE_NULL);
		proname.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					// Launching on release rather than press opens the chooser once per tap; the
					// case then falls through to the default break.
					case MotionEvent.ACTION_UP:
						Intent intent = new Intent();
						intent.setClass(AddCostRequestActivity.this, ProjectChooseActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("flag", "AddCostRequest");
						intent.putExtras(bundle);
						startActivityForResult(intent, REQUESTCODE);
					default:
						break;
				}
				// Returning false leaves the touch unconsumed, so the field still handles it as
				// usual.
				return false;
			}
		});
		// The category fetch starts as soon as the screen is built, so the spinner stays empty
		// until its success message arrives.
		getCategory();
	}
	
	public void getCategory()
	{
		// The dialog stays up until myHandler receives this thread's message.
		showProgressDialog(this.getResources().getText(R.string.string_tip).toString(), this.getResources().getText(R.string.waiting_tip).toString());
		map = "";
		// 设置提交参数
		map += "username=" + Config.USERNAME;
		new Thread(new Runnable()
		{
			public void run()
			{
				Message message = new Message();
				String code = "";
				String res = "";
				try
				{
					// A blocking call, hence the worker thread; an empty response is treated as
					// failure below.
					res = NetUtil.HttpPost(Config.GET_COSTTYPE_URL, map,GET_CATEGROY_LIST);
					if (!"".equals(res))
					{
						JSONObject jo = null;
						try
						{
							jo = JsonUtils.getObject(res);
							// If parsing fails, code stays empty and the chain below falls through
							// to GET_CATEGROY_LIST_FAILED.
							code = jo.getString("code");
						}
						catch (JSONException e)
						{
							System.out.println(e.getMessage() + "");
						}
						// Server codes map to handler codes: 100 means success, 101 becomes -3,
						// 202 becomes -1, 505 stays 505, and anything else is failure.
						if ("100".equals(code))
						{
							message.what = GET_CATEGROY_LIST_SUCCESS;
							JSONArray ja = jo.getJSONArray("categorys");
							JSONObject joo;
							// Each element must carry categoryid and category. A missing key
							// throws JSONException, and the generic catch below turns the message
							// into the failure code.
							for (int i = 0; i < ja.length(); i++)
							{
								joo = (JSONObject) ja.get(i);
								categoryIdList.add(joo.getString("categoryid"));
								categoryList.add(joo.getString("category"));
							}
						}
						else if ("101".equals(code))
						{
							message.what = -3;
						}
						else if ("202".equals(code))
						{
							message.what = -1;
						}
						else if ("505".equals(code))
						{
							message.what = 505;
						}
						else
						{
							message.what = GET_CATEGROY_LIST_FAILED;
						}
					}
					else
					{
						message.what = GET_CATEGROY_LIST_FAILED;
					}
				}
				catch (SocketTimeoutException e)
				{
					System.out.println(e.getMessage() + "");
					message.what = HTTP_TIMEOUT;
				}
				catch (ConnectException e)
				{
					message.what = NETWORK_CONNECTION_FAILS;
				}
				catch (Exception e)
				{
					System.out.println(e.getMessage() + "");
					message.what = GET_CATEGROY_LIST_FAILED;
				}
				// Exactly one message is sent whatever branch ran, and each code this thread can
				// send has a handler case that closes the progress dialog.
				myHandler.sendMessage(message);
			}
		}).start();
	}
	
	public void addCostRequest()
	{
		showProgressDialog(this.getResources().getText(R.string.string_tip).toString(), this.getResources().getText(R.string.waiting_tip).toString());
		map = "";
		// 设置提交参数
		map += "username=" + Config.USERNAME;
		// The body is the JSON from getCostRequestData, passed through NetUtil.encode before being
		// joined to the query string.
		map += "&data=" + NetUtil.encode(getCostRequestData());
		new Thread(new Runnable()
		{
			public void run()
			{
				Message message = new Message();
				String code = "";
				String res = "";
				try
				{
					res = NetUtil.HttpPost(Config.ADD_COSTREQUEST_URL, map, GET_SHORTMESSAGE_LIST);
					if (!"".equals(res))
					{
						JSONObject jo = null;
						try
						{
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						}
						catch (JSONException e)
						{
							System.out.println(e.getMessage() + "");
						}
						if ("100".equals(code))
						{
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
						}
						else if ("101".equals(code))
						{
							message.what = -3;
						}
						else if ("202".equals(code))
						{
							message.what = -1;
						}
						else if ("505".equals(code))
						{
							message.what = 505;
						}
						else if ("800".equals(code))
						{
							message.what = 800;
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
				catch (ConnectException e)
				{
					message.what = NETWORK_CONNECTION_FAILS;
				}
				catch (SocketTimeoutException e)
				{
					System.out.println(e.getMessage() + "");
					message.what = HTTP_TIMEOUT;
				}
				catch (Exception e)
				{
					System.out.println(e.getMessage() + "");
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * Created as a field while the activity is built on the UI thread, so handleMessage runs there
	 * and may touch views. Each case first closes the progress dialog.
	 */
	public Handler	myHandler	= new Handler()
	                            {
		                            @Override
		                            public void handleMessage(Message msg)
		                            {
			                            switch (msg.what)
			                            {
				                            // 消息发送成功
				                            case GET_SHORTMESSAGE_LIST_SUCCESS:
					                            // A successful submission ends this screen after the
					                            // toast.
					                            closeProgressDialog();
					                            Toast.makeText(AddCostRequestActivity.this, R.string.add_success, Toast.LENGTH_SHORT).show();
					                            finish();
					                            break;
				                            case GET_SHORTMESSAGE_LIST_FAILED:
					                            closeProgressDialog();
					                            Toast.makeText(AddCostRequestActivity.this, R.string.add_failure, Toast.LENGTH_SHORT).show();
					                            break;
				                            case NETWORK_CONNECTION_FAILS:
					                            closeProgressDialog();
					                            Toast.makeText(AddCostRequestActivity.this, R.string.http_nocon, Toast.LENGTH_SHORT).show();
					                            break;
				                            case HTTP_TIMEOUT:
					                            closeProgressDialog();
					                            Toast.makeText(AddCostRequestActivity.this, R.string.http_timeout, Toast.LENGTH_SHORT).show();
					                            break;
				                            // Codes -1 and 505 both open LoginActivity and finish
				                            // this screen, differing only in the toast shown.
				                            case -1:
					                            closeProgressDialog();
					                            Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
					                            Intent intent1 = new Intent();
					                            intent1.setClass(AddCostRequestActivity.this, LoginActivity.class);
					                            startActivity(intent1);
					                            finish();
					                            break;
				                            case -3:
					                            closeProgressDialog();
					                            // 用户名为空时重新登录
					                            if (Config.USERNAME != null && !Config.USERNAME.trim().equals(""))
					                            {
						                            // A non-blank username keeps this screen open with
						                            // only the dialog dismissed.
						                            break;
					                            }
					                            closeProgressDialog();
					                            Intent intent = new Intent();
					                            intent.setClass(getApplicationContext(), LoginActivity.class);
					                            startActivity(intent);
					                            finish();
					                            break;
				                            case 505:
					                            closeProgressDialog();
					                            Toast.makeText(AddCostRequestActivity.this, R.string.login_limitation, Toast.LENGTH_SHORT).show();
					                            Intent intent2 = new Intent();
					                            intent2.setClass(AddCostRequestActivity.this, LoginActivity.class);
					                            startActivity(intent2);
					                            finish();
					                            break;
				                            // Category success only rebuilds the spinner; category
				                            // failure just hides the dialog without a toast.
				                            case GET_CATEGROY_LIST_SUCCESS:
					                            closeProgressDialog();
					                            reflushUI();
					                            break;
				                            case GET_CATEGROY_LIST_FAILED:
					                            closeProgressDialog();
					                            break;
				                            case 800:
				                            	closeProgressDialog();
				                            	Toast.makeText(AddCostRequestActivity.this, R.string.get_list_mount_error, Toast.LENGTH_SHORT).show();
				                            	break;
				                            case -2:
					                            closeProgressDialog();
					                            Toast.makeText(AddCostRequestActivity.this, R.string.get_list_no_data, Toast.LENGTH_SHORT).show();
					                            break;
			                            }
		                            }
	                            };
	
	public void reflushUI()
	{
		// Example: two fetched categories give arrays of length 3, with the placeholder at 0 and
		// the server entries at 1 and 2; choosing position 2 sets categoryId to the second server
		// id.
		categorys = new String[categoryList.size() + 1];
		categoryIds = new String[categoryIdList.size() + 1];
		categorys[0] = "请选择";
		categoryIds[0] = "";
		for(int i=0; i<categoryList.size(); i++)
		{
			categorys[i+1] = categoryList.get(i);
			categoryIds[i+1] = categoryIdList.get(i);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.zcy_spinner_item, categorys);
		adapter.setDropDownViewResource(R.layout.layout_list_spinner_item);
		category.setAdapter(adapter);
		category.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
			{
				// The position indexes categoryIds directly because the adapter was built from
				// categorys, which has the same layout.
				categoryId = categoryIds[position];
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> view)
			{
				
			}
		});
	}
	
	// 设置费用申请数据
	public String getCostRequestData()
	{
		// The JSON is assembled by hand. Only purpose goes through MyTools.stringtoJson, while
		// projectid, the raw amount text and categoryId are inserted as they are. For example, 7,
		// 12.5 and 3 give {"projectid":"7","reqmoney":"12.5","categoryid":"3","purpose":"..."}.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"projectid\":\"" + projectid + "\",");
		sb.append("\"reqmoney\":\"" + reqmoney.getText() + "\",");
		sb.append("\"categoryid\":\"" + categoryId + "\",");
		sb.append("\"purpose\":\"" + MyTools.stringtoJson(purpose.getText().toString().trim()) + "\"");
		sb.append("}");
		Log.e("----CostRequestData----", sb.toString());
		return sb.toString();
	}
	
	// 验证用户输入内容
	private boolean validateInputData()
	{
		// Checks run in order and stop at the first failure, which shows a toast; the result is
		// true only when all five pass.
		boolean verify = false;
		
		String pronameStr = proname.getText().toString().trim();
		String reqmoneyStr = reqmoney.getText().toString().trim();
		String purposeStr = purpose.getText().toString().trim();
		
		// Whether a project is chosen is judged from the displayed name, which only
		// onActivityResult sets.
		if ("".equals(pronameStr))
		{
			Toast.makeText(this, "请选择项目", Toast.LENGTH_SHORT).show();
		}
		else if ("".equals(reqmoneyStr))
		{
			Toast.makeText(this, "请填写申请金额", Toast.LENGTH_SHORT).show();
		}
		else if (ValidateUtils.IsInvalidDigit(reqmoneyStr))
		{
			Toast.makeText(this, "请输入正确的申请金额", Toast.LENGTH_SHORT).show();
		}
		else if (category.getSelectedItem() == null || category.getSelectedItem().toString().equals("请选择"))
		{
			Toast.makeText(this, "请选择费用类型", Toast.LENGTH_SHORT).show();
		}
		else if ("".equals(purposeStr))
		{
			Toast.makeText(this, "请填写用途", Toast.LENGTH_SHORT).show();
		}
		else
		{
			verify = true;
		}
		return verify;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The name is shown only when it is non-empty.
		if (requestCode == REQUESTCODE && resultCode == RESULT_OK)
		{
			// projectid is taken whenever the bundle exists, even when the name is empty and the
			// field keeps its old text.
			Bundle bundle = data.getExtras();
			if (bundle != null)
			{
				projectid = bundle.getString("projectid");
				String projectName = bundle.getString("projectname");
				if (projectName != null && !"".equals(projectName))
				{
					proname.setText(projectName);
				}
			}
		}
	}
	
	@Override
	public void onPause()
	{
		// Dismissing here keeps the dialog from outliving the paused screen; a later handler
		// message then finds pbDialog null and skips the dismiss.
		closeProgressDialog();
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the screen at once, without the GoBackDialog that the top-left button shows.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void showProgressDialog(String title, String message)
	{
		// Each call makes a new dialog and replaces the reference to any previous one.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		// Cancelable is set after show, so the back key can dismiss the dialog while a request is
		// still running.
		pbDialog.setCancelable(true);
	}
	
	protected void closeProgressDialog()
	{
		// Does nothing when no dialog is showing. Nulling the field makes later calls skip the
		// dismiss.
		if (pbDialog != null && pbDialog.isShowing())
		{
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
}
