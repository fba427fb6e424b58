/*
 * Shows one expense application or reimbursement record, looked up by the "id" extra. The user can
 * switch between a read-only detail view and an edit view, save edits, and submit the record to a
 * chosen next handler. getCostRequestById, getCategory, getdata and submitRequest each start a new
 * thread that posts a form body through NetUtil.HttpPost and turns the JSON "code" into a message
 * what value for myHandler, which closes the progress dialog and updates views on the main thread.
 * The worker threads fill fields such as requestInfo, the handler and category lists and tips, and
 * reflushUI reads them after the message arrives. The temp and protemp flags decide which widgets
 * are visible and whether reflushUI overwrites the text fields.
 */
package com.garratia.ibu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.view.MyListView;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 费用申请/报销详情以及修改界面
 *
 */
public class CostRequestDetailActivity extends BaseActivity{

	private ImageView goBack=null;//返回键
	private ImageView submit=null;//保存按钮
	
	private EditText proname_EditText=null;//项目名称
	
	private TextView topTextView=null;//标题
	private Spinner nextHandle=null;//下一处理人
	private MyListView listView=null;//审批意见列表
	private RelativeLayout approvalResults=null;//审批意见框
	private RelativeLayout handlelayout=null;//下一处理人框
	private EditText purpose_EditText;//用途
	private EditText reqmoney_EditText;//申请/报销金额
	private TextView reqmoney_TextView;
	private TextView purpose_TextView;//用途
	/**
	 * Form body shared by getCategory and getdata; each resets it before appending, and the worker
	 * thread reads this field when it runs rather than a copy taken at call time.
	 */
	private String maps="";//用来存放添加数据和修改数据
	/**
	 * Flipped by the submit icon's click handler; the back icon also reads it to choose between
	 * the discard dialog and returning a result directly.
	 */
	private int temp=1;//0表示修改界面，1表示详情界面
	/**
	 * While 1, reflushUI skips copying requestInfo into the text views, so a category refresh
	 * during editing keeps what the user has typed.
	 */
	private int protemp=0;//0表示数据刷新，1表示修改界面刷新	
	private Button button=null;//提交流程按钮
	/**
	 * Parallel arrays rebuilt by reflushUI from the two category lists, so spinner position i maps
	 * to categoryIds[i].
	 */
	private String[] categorys=null;//费用类型
	private String[] categoryIds=null;
	private String purpose="";//用途
	/**
	 * Filled at matching indices by getCategory's worker thread and cleared on the main thread
	 * before each fetch.
	 */
	private List<String> categoryList=new ArrayList<String>();;//费用类型列表
	private List<String> categoryIdList=new ArrayList<String>();;//费用类型id
	private Spinner category_spinner=null;//费用类型
	/**
	 * Set only by the category spinner's selection listener and sent as "categoryid" by setdata.
	 */
	private String categoryId;//费用类型id
	/**
	 * Empty until the project chooser returns a value; setdata falls back to the record's own
	 * projectid while this is empty.
	 */
	private String projectid="";//项目id
	/**
	 * Holds the server's "tip" text, written by the submit and update threads and shown by the
	 * OTHER_ERROE case.
	 */
	private String tips="";//提示信息
	/**
	 * Rebuilt by reflushUI with a placeholder at index 0 whose id is the empty string.
	 */
	private String[] nextHandles=null;//下一处理人
	private String[] nextHandleIds=null;
	/**
	 * The empty string means no real handler is selected, and the submit-flow button refuses to
	 * send in that case.
	 */
	private String nextHandleId="";
	/**
	 * Appended to by the detail thread at matching indices; only the successful-update case clears
	 * them before a refetch, so each load adds to whatever is already there.
	 */
	private List<String> nextHandlesList=new ArrayList<String>();;//下一处理人列表
	private List<String> nextHandlesIdList=new ArrayList<String>();;//下一处理人
	
	private String reqmoney;
		
	private TextView category=null;//费用类型
	private TextView proposer=null;//申请人
	private TextView proname=null;//项目名称
	private TextView state=null;//申请单状态

	private TextView reqInput1=null;
	private TextView reqInput2=null;
	private TextView reqInput3=null;
	private TextView reqInput4=null;
	private TextView reqInput5=null;
	
	/**
	 * Taken from the "id" extra of the starting intent.
	 */
	private String requestId;//费用id
	/**
	 * Replaced by the detail thread when it receives code 100 and null before that; the back icon,
	 * reflushUI and setdata all read it.
	 */
	private HashMap<String, String> requestInfo;//信息
	/**
	 * The SimpleAdapter holds this list itself, so changes show only after notifyDataSetChanged.
	 */
	ArrayList<HashMap<String, String>> listItem;//审批意见记录
	SimpleAdapter listItemAdapter;//适配器
	private GarratiaProgressDialog pbDialog;//进度条
	/**
	 * Request tags passed as the third argument of NetUtil.HttpPost; the detail fetch and the
	 * update both pass GET_KNOWLEDGE_LIST.
	 */
	public static final int GET_KNOWLEDGE_LIST=1001;// 查看费用申请/报销
	public static final int SUBMIT_REQUEST=1002;//提交流程
	public static final int OTHER_ERROE = 1003;//其他错误
	
	/**
	 * Message what values sent to myHandler; the worker threads also send -1, -2, -3 and 505 for
	 * server codes 202, 106, 101 and 505.
	 */
	public static final int GET_KNOWLEDGE_SUCCESS = 100101;// 获取费用申请/报销成功
	public static final int GET_KNOWLEDGE_FAILED = 100102;// 获取费用申请/报销失败
	public static final int NETWORK_CONNECTION_FAILS = 100103;// 网络连接出错
	public static final int HTTP_TIMEOUT = 100104;// 访问服务器连接超时
	public static final int UPDATE_REQUEST_FALED_1 = 100105;//费用申请/报销修改成功
	/**
	 * Sent by getdata when the update returns code 100.
	 */
	public static final int UPDATE_REQUEST_FALED_2 = 100106;//费用申请/报销修改成功，重新获取信息
	public static final int SUBMIT_REQUEST_SUCCESS = 100201;//提交成功
	public static final int SUBMIT_REQUEST_FAILED = 100202;//提交失败 
	public static final int GET_SHORTMESSAGE_LIST=10001;//浏览站内消息
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS=1000101;//浏览站内消息成功
	public static final int GET_SHORTMESSAGE_LIST_FAILED=1000102;//浏览站内消息失败
	public static final int GET_CATEGROY_LIST=10002;//获取费用类型
	public static final int GET_CATEGROY_LIST_SUCCESS=1000201;//获取费用类型成功
	public static final int GET_CATEGROY_LIST_FAILED=1000203;//获取费用类型失败
	
	public HashMap<String,String> map;
	/**
	 * Request code for the project chooser, matched in onActivityResult.
	 */
	private static final int REQUESTCODE = 100;
		
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * every case runs there; each case first closes the progress dialog.
	 */
	public Handler myHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			// Returns RESULT_OK with flag "success" to the caller and closes this screen.
			case SUBMIT_REQUEST_SUCCESS://提交成功
				closeProgressDialog();
				Toast.makeText(CostRequestDetailActivity.this, R.string.success, Toast.LENGTH_SHORT).show();	
				Intent intent1 = new Intent();
				Bundle mExtras = new Bundle();
				intent1.setClass(CostRequestDetailActivity.this, CostRequestListActivity.class);
				mExtras.putString("flag", "success");
				intent1.putExtras(mExtras);
				CostRequestDetailActivity.this.setResult(Activity.RESULT_OK, intent1);
				CostRequestDetailActivity.this.finish();
				break;
			case SUBMIT_REQUEST_FAILED://提交失败
				closeProgressDialog();
				Toast.makeText(CostRequestDetailActivity.this, R.string.failure, Toast.LENGTH_SHORT).show();
				// reflushUI reads requestInfo, which is loaded by this point: submit needs a
				// handler id that only the reflushUI-built spinner provides, and the save path
				// calls setdata, which reads requestInfo.
				reflushUI();
				break;
			// Shows the server's tip text and keeps the screen open.
			case OTHER_ERROE://其他错误
				closeProgressDialog();
				Toast.makeText(
						CostRequestDetailActivity.this.getApplicationContext(),
						tips, Toast.LENGTH_SHORT).show();
				break;
			case GET_KNOWLEDGE_SUCCESS:// 获取费用申请/报销成功
				closeProgressDialog();
				// Appends the approval records to the adapter's list; repeat loads depend on the
				// successful-update case clearing listItem first.
				listItem.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				reflushUI();
				
				break;
			case GET_KNOWLEDGE_FAILED:// 获取费用申请/报销失败
				closeProgressDialog();
				Toast.makeText(CostRequestDetailActivity.this,
						R.string.get_listfailure, Toast.LENGTH_SHORT).show();
				break;
			case NETWORK_CONNECTION_FAILS:// 网络连接失败
				closeProgressDialog();
				Toast.makeText(CostRequestDetailActivity.this.getApplicationContext(),
						R.string.http_nocon, Toast.LENGTH_SHORT)
						.show();
				break;
			case HTTP_TIMEOUT:// 访问服务器连接超时
				closeProgressDialog();
				Toast.makeText(CostRequestDetailActivity.this.getApplicationContext(),
						R.string.http_timeout, Toast.LENGTH_SHORT)
						.show();
				break;		
			// Shows two toasts and finishes without setting a result.
			case UPDATE_REQUEST_FALED_1://费用申请/报销修改成功
				closeProgressDialog();
				Toast.makeText(CostRequestDetailActivity.this, "数据修改成功", Toast.LENGTH_SHORT).show();	
				closeProgressDialog();
				Toast.makeText(CostRequestDetailActivity.this, R.string.success, Toast.LENGTH_SHORT).show();				
				CostRequestDetailActivity.this.finish();
				
				break;
			// Clears the handler, approval and category lists before refetching, because the
			// detail thread appends to them and would otherwise duplicate entries. The edited text
			// is copied into the read-only views at once. protemp is already 0, so reflushUI
			// overwrites these views with server values when the refetch succeeds.
			case UPDATE_REQUEST_FALED_2://费用申请/报销修改成功，重新获取信息
				closeProgressDialog();
				Toast.makeText(CostRequestDetailActivity.this, "数据修改成功", Toast.LENGTH_SHORT).show();
				nextHandleIds=null;//下一处理人
				nextHandlesList.clear();//下一处理人列表
				nextHandlesIdList.clear();//下一处理人
				listItem.clear();//审批意见列表清空
				categoryList.clear();//类型信息
				categoryIdList.clear();
				getCostRequestById(requestId);//重新获取信息进行刷新
				proname.setText(proname_EditText.getText().toString());
				reqmoney_TextView.setText(reqmoney_EditText.getText().toString());
				purpose_TextView.setText(purpose_EditText.getText().toString());
				submit.setBackgroundResource(R.xml.edit_selector);
				break;
			case GET_SHORTMESSAGE_LIST_SUCCESS://浏览站内消息成功
				closeProgressDialog();
				Toast.makeText(CostRequestDetailActivity.this, R.string.add_success, Toast.LENGTH_SHORT).show();
				Intent intent_typelist = new Intent();		
				Bundle mExtras_typelist = new Bundle();
				intent_typelist.setClass(CostRequestDetailActivity.this, CostRequestListActivity.class);
				mExtras_typelist.putString("flag", "success");
				intent_typelist.putExtras(mExtras_typelist);
				CostRequestDetailActivity.this.setResult(Activity.RESULT_OK, intent_typelist);
				CostRequestDetailActivity.this.finish();
				break;
			case GET_SHORTMESSAGE_LIST_FAILED://浏览站内消息失败
				closeProgressDialog();
				Toast.makeText(CostRequestDetailActivity.this, R.string.add_failure, Toast.LENGTH_SHORT).show();
				break;
			// Server code 202: shows the session tip and sends the user to the login screen.
			case -1:// session过期
				closeProgressDialog();
				Toast.makeText(CostRequestDetailActivity.this.getApplicationContext(), R.string.session_tip,
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(CostRequestDetailActivity.this, LoginActivity.class);
				startActivity(intent);
				CostRequestDetailActivity.this.finish();
				break;
			case -2:// 无数据
				closeProgressDialog();
				Toast.makeText(CostRequestDetailActivity.this.getApplication(),
						R.string.get_list_no_data, Toast.LENGTH_SHORT).show();
				break;
			// Server code 101: shows a parameter error if a username is set; otherwise it opens
			// the login screen.
			case -3:// 参数错误
				closeProgressDialog();
				if (!(Config.USERNAME == null || Config.USERNAME.trim().equals(""))) {
					Toast.makeText(CostRequestDetailActivity.this.getApplication(),
							R.string.get_list_pramater_error, Toast.LENGTH_SHORT)
							.show();
				} else {
					closeProgressDialog();
					Intent intent2 = new Intent();
					intent2.setClass(CostRequestDetailActivity.this.getApplicationContext(),
							LoginActivity.class);
					startActivity(intent2);
					CostRequestDetailActivity.this.finish();
				}

				break;
			// Category lists are refilled; reflushUI rebuilds the category spinner, and with
			// protemp at 1 the text fields stay as the user left them.
			case GET_CATEGROY_LIST_SUCCESS:
				closeProgressDialog();
				reflushUI();
				break;
			case GET_CATEGROY_LIST_FAILED:
				closeProgressDialog();
				break;
			// Server code 505: shows the login-limitation toast and opens the login screen.
			case 505://505状态码
				closeProgressDialog();
				Toast.makeText(
						CostRequestDetailActivity.this.getApplicationContext(),
						R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent intent3 = new Intent();
				intent3.setClass(CostRequestDetailActivity.this
						.getApplicationContext(), LoginActivity.class);
				startActivity(intent3);
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Without Config.USERNAME no layout is set and no request is made. requestWindowFeature has to
	 * come before setContentView or Android throws.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Config.USERNAME!=null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.costrequestdetail);
			initView();
			initData();
		}
	}
	
	/**
	 * Binds the view fields once; initData and reflushUI assume all of them are non-null.
	 */
	public void initView(){		
		goBack=(ImageView)findViewById(R.id.leftImage);
		submit=(ImageView)findViewById(R.id.rightImage);
		category_spinner=(Spinner)findViewById(R.id.category_spinner);
		topTextView=(TextView)findViewById(R.id.toptext);
		reqInput1=(TextView)findViewById(R.id.reqInput1);
		reqInput2=(TextView)findViewById(R.id.reqInput2);
		reqInput3=(TextView)findViewById(R.id.reqInput3);			
		reqInput4 = (TextView) findViewById(R.id.reqInput4);
		reqInput5 = (TextView) findViewById(R.id.reqInput5);
		proname=(TextView)findViewById(R.id.proname);
		reqmoney_TextView=(TextView)findViewById(R.id.reqmoney_TextView);
		reqmoney_EditText=(EditText)findViewById(R.id.reqmoney_EditText);
		purpose_TextView=(TextView)findViewById(R.id.purpose_TextView);
		purpose_EditText=(EditText)findViewById(R.id.purpose_EditText);
		category=(TextView)findViewById(R.id.category);
		proposer=(TextView)findViewById(R.id.proposer);
		state=(TextView)findViewById(R.id.state);
		listView=(MyListView) findViewById(R.id.listView);
		button=(Button)findViewById(R.id.btn_chat_search);//提交流程按钮		
		
		proname_EditText=(EditText)findViewById(R.id.proname_EditText);		
		button.setVisibility(View.VISIBLE);
		
		approvalResults=(RelativeLayout)findViewById(R.id.approval_results);//审批意见框
		handlelayout=(RelativeLayout)findViewById(R.id.handlelayout);//下一处理人框
		
		nextHandle=(Spinner)findViewById(R.id.nextHandle);
	
		
	}

	/**
	 * Wires the click listeners and the approval list adapter, reads the record id, and starts the
	 * first detail fetch.
	 */
	public void initData(){
		
		topTextView.setText(R.string.costrequestdetail_activity_costrequestdetailtextone);
		
		goBack.setOnClickListener(new OnClickListener() {//返回
			
			@Override
			public void onClick(View v) {
				// Only records whose state is "待提交" or "驳回" can be edited. In edit mode the back
				// icon asks before discarding edits. In detail mode it returns RESULT_OK with flag
				// "success". For any other state it just finishes.
				if (requestInfo != null && (("待提交".equals(requestInfo.get("state")))|| ("驳回".equals(requestInfo.get("state"))))) {					
					if (temp==0) {
						dialog();
					}else if (temp==1) {
						Intent intent1 = new Intent();
						Bundle mExtras = new Bundle();
						intent1.setClass(CostRequestDetailActivity.this, CostRequestListActivity.class);
						mExtras.putString("flag", "success");
						intent1.putExtras(mExtras);
						CostRequestDetailActivity.this.setResult(Activity.RESULT_OK, intent1);
						CostRequestDetailActivity.this.finish();
					}
				}else {
				finish();
				}
			}
		});

		
		button.setOnClickListener(new OnClickListener() {//提交流程
			
			@Override
			public void onClick(View v) {
				// The empty id belongs to the spinner's placeholder entry, so nothing is sent
				// until a real handler is picked.
				if(!"".equals(nextHandleId)){
					submitRequest(nextHandleId);
				}else {
					Toast.makeText(CostRequestDetailActivity.this, R.string.costrequestdetail_activity_costrequestdetailtoastone, Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		// The edit icon and the handler row stay hidden until reflushUI sees an editable state.
		submit.setVisibility(View.GONE);
		handlelayout.setVisibility(View.GONE);
		submit.setBackgroundResource(R.xml.edit_selector);
		submit.setOnClickListener(new OnClickListener() {//修改			
			
			public void onClick(View v) {//保存
				// Entering edit mode swaps the read-only views for editors, hides the submit-flow
				// controls and loads categories. protemp is set to 1 before getCategory, so the
				// reflushUI it triggers leaves the typed text alone.
				if (temp==1) {
					Toast.makeText(CostRequestDetailActivity.this, "进入编辑界面", Toast.LENGTH_SHORT).show();
					submit.setBackgroundResource(R.xml.save_selector);
					
					button.setVisibility(View.GONE);
					handlelayout.setVisibility(View.GONE);
					reqmoney_EditText.setVisibility(View.VISIBLE);
					reqmoney_TextView.setVisibility(View.GONE);
					purpose_EditText.setVisibility(View.VISIBLE);
					purpose_TextView.setVisibility(View.GONE);
					proname_EditText.setVisibility(View.VISIBLE);
					proname.setVisibility(View.GONE);
					category_spinner.setVisibility(View.VISIBLE);
					category.setVisibility(View.GONE);
					
					reqmoney = reqmoney_EditText.getText().toString();
					purpose = purpose_EditText.getText().toString();
					
					temp=0;
					protemp=1;
				
					reqInput1.setVisibility(View.VISIBLE);
					reqInput2.setVisibility(View.VISIBLE);
					reqInput3.setVisibility(View.VISIBLE);			
					reqInput4.setVisibility(View.VISIBLE);
					reqInput5.setVisibility(View.VISIBLE);
				
					getCategory();
					
				}else if (temp==0) {							
					getdata(requestId);		
					handlelayout.setVisibility(View.VISIBLE);
					button.setVisibility(View.VISIBLE);
					reqmoney_EditText.setVisibility(View.GONE);
					reqmoney_TextView.setVisibility(View.VISIBLE);
					purpose_EditText.setVisibility(View.GONE);
					purpose_TextView.setVisibility(View.VISIBLE);
					proname_EditText.setVisibility(View.GONE);
					proname.setVisibility(View.VISIBLE);
					category_spinner.setVisibility(View.GONE);
					category.setVisibility(View.GONE);
					
					reqInput1.setVisibility(View.GONE);
					reqInput2.setVisibility(View.GONE);
					reqInput3.setVisibility(View.GONE);			
					reqInput4.setVisibility(View.GONE);
					reqInput5.setVisibility(View.GONE);
					
					temp=1;		
					protemp=0;
					
				}
			}
		});
		
		listItem=new ArrayList<HashMap<String, String>>();
		
		// Each approval map's "approver", "resOpinion" and "resTime" values fill the matching row
		// views.
		listItemAdapter=new SimpleAdapter(this, listItem, R.layout.approvalresultlayout,
				new String[]{"approver","resOpinion","resTime"},new int[]{R.id.approver,R.id.resOpinion,R.id.resTime});
				
		listView.setAdapter(listItemAdapter);
		listView.setDivider(getResources().getDrawable(R.drawable.line_list));
	
		// A missing or empty id skips the fetch, so the screen stays without data.
		Bundle extras=this.getIntent().getExtras();
		// 获取传过来的费用id
		if (extras != null) {
			requestId=extras.getString("id");
		}
		
		if(requestId!=null&&!"".equals(requestId)){
			getCostRequestById(requestId);
		}
		
		// TYPE_NULL keeps the soft keyboard from opening, so touching the field acts as a project
		// picker. Only ACTION_UP starts the chooser, so one tap opens it once. Returning false
		// lets the EditText still handle the touch.
		proname_EditText.setInputType(InputType.TYPE_NULL);
		proname_EditText.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_UP) {
					Intent intent = new Intent();
					intent.setClass(CostRequestDetailActivity.this, ProjectChooseActivity.class);
					Bundle extras = new Bundle();  
					extras.putString("flag", "AddCostRequest");
					intent.putExtras(extras); 		
					startActivityForResult(intent, REQUESTCODE);
				}				
				return false;
			}
		});
		
	}
	
	/**
	 * 获取费用类型
	 */
	public void getCategory() {
		// Clears the category lists on the main thread, and the worker refills them. Server code
		// 100 is success, 101 maps to -3, 202 to -1 and 505 to 505. Any other code, an empty reply
		// or a JSON parse failure (which leaves code empty) gives GET_CATEGROY_LIST_FAILED.
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		// 传入的用户名
		maps = "";
		categoryList.clear();
		categoryIdList.clear();
		maps += "username=" + Config.USERNAME; 
		
		new Thread( new Runnable() {
			
			@Override
			public void run() {
				String res;
				JSONObject jo = null;
				String code = "";
				Message message = new Message();
				try {
					// 得到返回的数据
					res = NetUtil.HttpPost(Config.GET_COSTTYPE_URL,
							maps, GET_CATEGROY_LIST);
					if (!"".equals(res)) {
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {// 获取费用类型成功
							message.what=GET_CATEGROY_LIST_SUCCESS;
							// Each call refills the cleared category lists from the worker thread.
							// reflushUI reads them only after the handler receives the message.
							JSONArray ja = jo.getJSONArray("categorys");						
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);	
								categoryIdList.add(joo.getString("categoryid"));
								categoryList.add(joo.getString("category"));
							}							
						} else if ("101".equals(code)) {// 获取失败 参数错误
							message.what=-3;
						}else if ("202".equals(code)) {//获取失败session过期
							message.what=-1;
						}else if("505".equals(code)){//505错误
							message.what=505;
						}else {//获取失败
							message.what=GET_CATEGROY_LIST_FAILED;
						}
					}else {
						message.what=GET_CATEGROY_LIST_FAILED;
					}
				} catch (SocketTimeoutException e) {
					// 请求超时
					System.out.println(""+e.getMessage());
					message.what=HTTP_TIMEOUT;
				} catch (ConnectException e) {
					// 网络连接异常
					message.what=NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println(""+e.getMessage());
					message.what=GET_CATEGROY_LIST_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
		
	}
	
	/**
	 * 编辑是返回提示
	 */
	protected void dialog() {
		// Confirming discards the edits and returns RESULT_OK with flag "success"; cancelling only
		// closes the dialog and stays in edit mode.
		AlertDialog.Builder builder = new Builder(this);
		builder.setMessage("是否退出编辑，数据将不保存");
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						Intent intent1 = new Intent();
						Bundle mExtras = new Bundle();
						intent1.setClass(CostRequestDetailActivity.this, CostRequestListActivity.class);
						mExtras.putString("flag", "success");
						intent1.putExtras(mExtras);
						CostRequestDetailActivity.this.setResult(Activity.RESULT_OK, intent1);
						CostRequestDetailActivity.this.finish();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
					}
				});
		builder.create().show();
	}
	
	/**
	 * 根据费用id，查看费用信息
	 * @param requestId
	 */
	public void getCostRequestById(final String requestId){
		
		showProgressDialog(getResources().getText(R.string.string_tip).toString(),
				getResources().getText(R.string.waiting_tip).toString());
		// Values are joined unencoded; for username u1 and id 42 the body is "username=u1&id=42".
		final String req="username="+Config.USERNAME+"&id="+requestId;
		
		new Thread( new Runnable() {
			
			@Override
			public void run() {
				String res;
				JSONObject jo = null;
				String code = "";
				Message message = new Message();
				try {
					// 得到返回的数据
					res = NetUtil.HttpPost(Config.GET_COSTREQUEST_DETAIL_URL,
							req, GET_KNOWLEDGE_LIST);
					if (!"".equals(res)) {				
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {// 用户查看费用信息成功
							message.what=GET_KNOWLEDGE_SUCCESS;
							ArrayList<HashMap<String, String>> records=new ArrayList<HashMap<String, String>>();
							message.obj=records;
							// requestInfo is replaced before the fields are read. If a later
							// getString throws, the outer catch reports GET_KNOWLEDGE_FAILED while
							// requestInfo holds a partly filled map.
							requestInfo=new HashMap<String, String>();
							requestInfo.put("name", jo.getString("name"));
							requestInfo.put("reqmoney", jo.getString("reqmoney"));
							requestInfo.put("purpose", jo.getString("purpose"));
							requestInfo.put("category", jo.getString("category"));//费用类型
							requestInfo.put("proposer", jo.getString("proposer"));//申请人
							requestInfo.put("state", jo.getString("resResult"));//申请单状态
							requestInfo.put("projectid", jo.getString("projectid"));//项目id
							requestInfo.put("categoryid", jo.getString("categoryid"));//费用类型id
							// The approval records and the next handlers each have their own try,
							// so a missing array leaves only that list empty and the load still
							// succeeds.
							try {
								JSONArray ja = jo.getJSONArray("approveRecord");						
								for (int i = 0; i < ja.length(); i++) {
									JSONObject joo = (JSONObject) ja.get(i);
									HashMap<String, String> map=new HashMap<String, String>();
									map.put("approver", joo.getString("approver"));
									map.put("resOpinion", joo.getString("resOpinion"));
									map.put("resTime", joo.getString("resTime"));
									records.add(map);
								}
							}catch (Exception e) {
								System.out.println(""+e.getMessage());
							}
							
							try {
								JSONArray ja = jo.getJSONArray("nextHandles");						
								for (int i = 0; i < ja.length(); i++) {
									JSONObject joo = (JSONObject) ja.get(i);
									nextHandlesIdList.add(joo.getString("id"));
									nextHandlesList.add(joo.getString("name"));
								}
							}catch (Exception e) {
								System.out.println(""+e.getMessage());
							}
							
						} else if ("106".equals(code)) {// 获取费用信息失败
							message.what=-2;
						} else if ("101".equals(code)) {// 获取失败 参数错误
							message.what=-3;
						}else if ("202".equals(code)) {//获取失败session过期
							message.what=-1;
						}else {//获取失败
							message.what=GET_KNOWLEDGE_FAILED;
						}
					}else {
						message.what=GET_KNOWLEDGE_FAILED;
					}
				} catch (SocketTimeoutException e) {
					// 请求超时
					System.out.println(""+e.getMessage());
					message.what=HTTP_TIMEOUT;
				} catch (ConnectException e) {
					// 网络连接异常
					message.what=NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println(""+e.getMessage());
					message.what=GET_KNOWLEDGE_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
		
	}
	
	/**
	 * 提交流程
	 * @param nextHandleId
	 */
	public void submitRequest(final String nextHandleId){
		
		showProgressDialog(getResources().getText(R.string.string_tip).toString(),
				getResources().getText(R.string.waiting_tip).toString());
		// With handler id 7 and record 42 the body is "username=u1&nextHandleId=7&id=42".
		final String req="username="+Config.USERNAME+"&nextHandleId="+nextHandleId+"&id="+requestId;
		
		new Thread( new Runnable() {
			
			@Override
			public void run() {
				String res;
				JSONObject jo = null;
				String code = "";
				Message message = new Message();
				try {
					// 得到返回的数据
					res = NetUtil.HttpPost(Config.SUBMIT_COSTREQUEST_URL,
							req, SUBMIT_REQUEST);
					if (!"".equals(res)) {				
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							// "tip" is read after "code", so a reply without a tip keeps the
							// parsed code and only skips the tips update.
							tips = jo.getString("tip");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {// 提交流程信息成功
							message.what=SUBMIT_REQUEST_SUCCESS;
							
						} else if ("106".equals(code)) {// 获取费用信息失败
							message.what=-2;
						} else if ("101".equals(code)) {// 获取失败 参数错误
							message.what=-3;
						}else if ("202".equals(code)) {//获取失败session过期
							message.what=-1;
						}else if ("707".equals(code)) {
							message.what=OTHER_ERROE;//其他错误
						}else {//获取失败
							message.what=SUBMIT_REQUEST_FAILED;
						}
					}else {
						message.what=SUBMIT_REQUEST_FAILED;
					}
				} catch (SocketTimeoutException e) {
					// 请求超时
					System.out.println(""+e.getMessage());
					message.what=HTTP_TIMEOUT;
				} catch (ConnectException e) {
					// 网络连接异常
					message.what=NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println(""+e.getMessage());
					message.what=SUBMIT_REQUEST_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}
	

	//修改
	public void getdata(final String requestId) {
		// Sends the edited record. Code 100 leads to UPDATE_REQUEST_FALED_2, which refetches the
		// record. Failures use SUBMIT_REQUEST_FAILED, whose case shows a failure toast and redraws
		// from requestInfo.
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		// 传入的用户名
		maps = "";
		maps="username="+Config.USERNAME;

		// Runs on the main thread before the worker starts, so the body holds the editor text as
		// it was at the moment of saving.
		final String data=setdata(requestId);
		// The body ends up as "username=u1&data=" followed by the JSON from setdata, URL-encoded.
		maps+="&data="+NetUtil.encode(data);
		
		new Thread( new Runnable() {
			
			@Override
			public void run() {
				String res;
				JSONObject jo = null;
				String code = "";
				Message message = new Message();
				try {
					// 得到返回的数据
					res = NetUtil.HttpPost(Config.UPDATE_COSTREQUEST_URL,
							maps, GET_KNOWLEDGE_LIST);
					if (!"".equals(res)) {
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							tips =jo.getString("tip");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {// 获取费用信息修改成功
							message.what=UPDATE_REQUEST_FALED_2;
						} else if ("106".equals(code)) {// 获取费用信息修改失败
							message.what=-2;
						} else if ("101".equals(code)) {// 获取失败 参数错误
							message.what=-3;
						}else if ("202".equals(code)) {//获取失败session过期
							message.what=-1;
						}else if ("707".equals(code)) {
							message.what=OTHER_ERROE;//其他错误
						}else {//获取失败
							message.what=SUBMIT_REQUEST_FAILED;
						}
					}else {
						message.what=SUBMIT_REQUEST_FAILED;
					}
				} catch (SocketTimeoutException e) {
					// 请求超时
					System.out.println(""+e.getMessage());
					message.what=HTTP_TIMEOUT;
				} catch (ConnectException e) {
					// 网络连接异常
					message.what=NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println(""+e.getMessage());
					message.what=SUBMIT_REQUEST_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();		
	}

	// 将要修改的信息放入到字条串中
	public String setdata(final String requestId) {
		// Builds the update JSON by hand. For id 42, projectid 7, amount "12.5", categoryId 3 and
		// purpose say "hi", the result is
		// {"feeapplyid":"42","projectid":"7","reqmoney":"12.5","categoryid":"3","purpose":"say
		// \"hi\""}. The id, projectid and categoryId are joined raw, so a null categoryId becomes
		// the text null inside quotes.
		StringBuffer sb = new StringBuffer();
		
		String id=requestId;//费用id
		// An empty projectid means no project was picked in this session, so the record's own
		// project is kept; requestInfo must already be loaded.
		if("".equals(projectid)){
			projectid=requestInfo.get("projectid");
		}
		String s = requestInfo.get("purpose");
		
		sb.append("{");
		sb.append("\"feeapplyid\":\"" + id + "\",");
		sb.append("\"projectid\":\"" + projectid + "\",");
		// 用户输入的内容需要转义，防止破坏JSON结构
		sb.append("\"reqmoney\":" + JSONObject.quote(reqmoney_EditText.getText().toString()) + ",");
		sb.append("\"categoryid\":\"" + categoryId + "\",");
		sb.append("\"purpose\":" + JSONObject.quote(purpose_EditText.getText().toString()));
		
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * 数据刷新
	 */
	private void reflushUI(){
		// In detail refreshes both the read-only views and the editors get server values, so
		// entering edit mode starts from the saved data.
		if(protemp==0){
			proname.setText(requestInfo.get("name"));
			proname_EditText.setText(requestInfo.get("name"));
			reqmoney_TextView.setText(requestInfo.get("reqmoney"));
			reqmoney_EditText.setText(requestInfo.get("reqmoney"));
			purpose_TextView.setText(requestInfo.get("purpose"));
			purpose_EditText.setText(requestInfo.get("purpose"));
			category.setText(requestInfo.get("category"));
			proposer.setText(requestInfo.get("proposer"));
			state.setText(requestInfo.get("state"));
		}	
		
			
		// Editable states show the edit icon; the handler row appears only in detail mode (temp
		// 1).
		if (("待提交".equals(requestInfo.get("state")))|| ("驳回".equals(requestInfo.get("state")))) {
			if (temp!=0) {
				handlelayout.setVisibility(View.VISIBLE);
			}
			submit.setVisibility(View.VISIBLE);	
			if ("待提交".equals(requestInfo.get("state"))) {
				approvalResults.setVisibility(View.GONE);//审批意见框
				listView.setVisibility(View.GONE);
			}else if ("驳回".equals(requestInfo.get("state"))) {
				approvalResults.setVisibility(View.VISIBLE);//审批意见框
				listView.setVisibility(View.VISIBLE);
				if (listItem.size()>0) {
					listItemAdapter.notifyDataSetChanged();
					listView.postInvalidate();
				}				
			}	
			//下一处理人
			nextHandles=new String[nextHandlesList.size()+1];
			nextHandleIds=new String[nextHandlesIdList.size()+1];
			nextHandleIds[0]="";
			nextHandles[0]="请选择下一处理人";
			for(int i=0;i<nextHandlesList.size();i++){
				nextHandles[i+1]=nextHandlesList.get(i);
				nextHandleIds[i+1]=nextHandlesIdList.get(i);
			}
			
			ArrayAdapter<String> adapter=new ArrayAdapter<String>(CostRequestDetailActivity.this,android.R.layout.simple_spinner_item,nextHandles);
			adapter.setDropDownViewResource(R.layout.layout_list_spinner_item);
			nextHandle.setAdapter(adapter);
			
			nextHandle.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view,
						int position, long id) {
					nextHandleId=nextHandleIds[position];
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> view) {
				}
				
			});
			
		}else {
			submit.setVisibility(View.GONE);
			handlelayout.setVisibility(View.GONE);	
			button.setVisibility(View.GONE);
			approvalResults.setVisibility(View.VISIBLE);//审批意见框
			listView.setVisibility(View.VISIBLE);
			if (listItem.size()>0) {
				listItemAdapter.notifyDataSetChanged();
				listView.postInvalidate();
			}
		}
		
		
		//费用类型
		categorys=new String[categoryList.size()];
		categoryIds=new String[categoryIdList.size()];	
			
		for(int i=0;i<categoryList.size();i++){
			categorys[i]=categoryList.get(i);
			categoryIds[i]=categoryIdList.get(i);
		}

		ArrayAdapter<String> adapter=new ArrayAdapter<String>(CostRequestDetailActivity.this,android.R.layout.simple_spinner_item,categorys);
		adapter.setDropDownViewResource(R.layout.layout_list_spinner_item);
		category_spinner.setAdapter(adapter);
		
		category_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				categoryId=categoryIds[position];
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> view) {
			}
			
		});
	
		
		// Preselects the spinner entry whose text matches the record's category shown in the
		// category TextView; if names repeat, the last match is selected.
		if (categoryList != null && categoryList.size() > 0) {
			for (int i = 0; i < categoryList.size(); i++) {
				String categ=category.getText().toString();
				if (categoryList.get(i).equals(categ)) {
					category_spinner.setSelection(i);
				}
			}
		}
		
	}
	
	/**
	 * Closing here keeps the dialog from outliving the visible screen; a later message calls
	 * closeProgressDialog again, which does nothing once pbDialog is null.
	 */
	public void onPause() {
		closeProgressDialog();
		super.onPause();
	}
	
	/**
	 * The hardware back key finishes at once, setting no result and skipping the discard dialog
	 * that the back icon shows in edit mode.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Handles the project chooser: projectid is replaced for setdata, and both name views are
	 * updated only when a non-empty project name comes back.
	 */
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        String projectName="";
          
        switch(requestCode){  
    	case REQUESTCODE:  
            if(resultCode == RESULT_OK){     
                Bundle extras = data.getExtras();                 
                if(extras!=null) {                   
                	projectid=extras.getString("projectid");
                	projectName=extras.getString("projectname");
                	
                	if(projectName!=null&&!"".equals(projectName)){
                		proname_EditText.setText(projectName);
                		proname.setText(projectName);
                	}
                }
                
            }
            
            break;  
        default:  
            break;  
        }  
    } 
	
	/**
	 * Creates a new dialog on each call and stores it in pbDialog; back can cancel it but an
	 * outside touch cannot, and cancelling does not stop the worker thread.
	 */
	protected void showProgressDialog(String title, String message) {
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	/**
	 * Clears the reference after dismissing, so repeated calls from several handler cases do
	 * nothing.
	 */
	protected void closeProgressDialog() {
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

}
