/*
 * Shows one sales record's contract figures, product lines and receipt history, and lets the user
 * add a receipt through a dialog pinned to the bottom of the screen. onCreate reads the record id
 * and categry from the intent extras, and getSaleDataDetail posts that id to the server on a
 * worker thread. Both network requests report back through myHandler on the main thread. The
 * handler closes the progress dialog and then refreshes the screen, shows a toast, returns a
 * result, or moves to LoginActivity. The fields map, proMap, projectProducts and tips are written
 * on worker threads and read later on the main thread. The add-receipt dialog reads proMap when it
 * is built, so it needs a load to have succeeded first.
 */
package com.garratia.ibu.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.adapter.GatheringAdapter;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.ProjectProduct;
import com.garratia.ibu.model.Receipt;
import com.garratia.ibu.view.MyListView;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleDataDetailActivity extends BaseActivity{
	//判断类型
		public static final int GET_SALEDATADATAIL_LIST=1001;
		/**
		 * ADD_RECEIPT is passed to NetUtil.HttpPost as its third argument for the receipt request,
		 * just as GET_SALEDATADATAIL_LIST is for the load. OTHER_ERROE is the handler code used
		 * when the receipt request returns code "707".
		 */
		public static final int ADD_RECEIPT=1002;
		public static final int OTHER_ERROE=1003;
		//接口返回结果
		public static final int GET_SALEDATADATAIL_LIST_SUCCESS=100101;//成功
		public static final int GET_SALEDATADATAIL_LIST_FAILED=100102;//失败
		public static final int HTTP_TIMEOUT=100104;//连接超时
		public static final int NETWORK_CONNECTION_FAILS=100103;//网络无法连接
		public static final int ADD_RECEIPT_SUCCESS=100201;//成功
		public static final int ADD_RECEIPT_FAILED =100202; //失败
		/**
		 * Both fields are static, so their values outlive this instance and are shared by every
		 * instance. They change only when the launching intent carries extras. reflushUI shows the
		 * add button only when categry is 1.
		 */
		private static  String requestId="";
		private static  int categry=1;
	private ImageView gohome,selected=null;
	private Button addAccounts=null;
	private TextView contractdetail=null;
	private RelativeLayout contract,gathering=null;
	private LinearLayout tabContractAmount,tabGatheringAmount=null;
	private MyListView listView,goodslistView=null;
	String data="";
	//加载进度
	private GarratiaProgressDialog pbDialog;
	private ArrayList<ProjectProduct> projectProducts = new ArrayList<ProjectProduct>();
	ArrayList<Receipt> listItem;
	GatheringAdapter listItemAdapter;
	private updateProgressDialogs updateProgressDialog;
	ArrayList<HashMap<String, String>> goodsItem;
	SimpleAdapter goodsAdapter;
	/**
	 * 合同信息控件
	 * */
	private TextView projectName,customerName,contractAmount,contractNo,offamount;
	/**
	 * Request body as a key=value string joined by '&'. Both requests reuse this one field and
	 * rebuild it from empty before each post.
	 */
	public String map;
	/***
	 * 标题
	 */
	private TextView topTextView;
	/**
	 * Null until the first successful load. Each success builds a new map holding the contract
	 * figures as strings.
	 */
	private HashMap<String, String> proMap=null;
	/**
	 * Filled from the "tip" field of the receipt response and shown by the OTHER_ERROE case.
	 */
	String tips=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no user name, no layout is inflated and no load starts, so the window stays blank.
		if (Config.USERNAME != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.saledatadetail);
			initView();
			initData();
		}
	}
	
	private void initView(){
		gohome =(ImageView)findViewById(R.id.leftImage);
		selected =(ImageView)findViewById(R.id.selected);
		addAccounts =(Button)findViewById(R.id.addAccounts);
		listView =(MyListView)findViewById(R.id.listView);
		goodslistView =(MyListView)findViewById(R.id.goodslistView);
		topTextView = (TextView) findViewById(R.id.toptext);
		projectName =(TextView)findViewById(R.id.proname);//项目名称
		customerName=(TextView)findViewById(R.id.customerName);//客户名称
		contractAmount=(TextView)findViewById(R.id.contractAmount);//合同金额
		contractdetail=(TextView)findViewById(R.id.contractdetail);//已回款额
		offamount =(TextView)findViewById(R.id.offamount);//已抵消额
		contractNo=(TextView)findViewById(R.id.contractNo);//付款进度
		contract=(RelativeLayout)findViewById(R.id.contract);
		gathering=(RelativeLayout)findViewById(R.id.gathering);
		tabContractAmount=(LinearLayout)findViewById(R.id.tabContractAmount);
		tabGatheringAmount=(LinearLayout)findViewById(R.id.tabGatheringAmount);

	}
	
	private void initData(){
		topTextView.setText(R.string.sklrdetile);
		gohome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addAccounts.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			 updateProgressDialog = new updateProgressDialogs(SaleDataDetailActivity.this);
			 updateProgressDialog.setDisplay();
		}
		});
		// The two tab headers toggle which panel is visible. The selected image swaps its
		// background to mark the active tab.
		contract.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tabContractAmount.setVisibility(View.VISIBLE);
				tabGatheringAmount.setVisibility(View.GONE);
				selected.setBackgroundResource(R.drawable.approval1);
			}
		});
		gathering.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tabContractAmount.setVisibility(View.GONE);
				tabGatheringAmount.setVisibility(View.VISIBLE);
				selected.setBackgroundResource(R.drawable.approval2);
			}
		});
		listItem = new ArrayList<Receipt>();
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			requestId=bundle.getString("id");
			categry= bundle.getInt("categry");				
		}
		// The load starts before the adapters below exist. This works because its result arrives
		// through myHandler on the main thread, which cannot run until initData returns.
		if(requestId!=null && !"".equals(requestId))
			getSaleDataDetail(requestId);
		
		listItemAdapter= new GatheringAdapter(this,R.layout.layout_list_item7,listItem);
		listView.setAdapter(listItemAdapter);
		listView.setDivider(null);
		
		goodsItem = new ArrayList<HashMap<String, String>>();
		// The key and id arrays pair by position, so "goodsname" goes to R.id.goodsname, "count"
		// to R.id.count, and so on. The "id" key that addGoodsInfo also stores has no view.
		goodsAdapter = new SimpleAdapter(this, goodsItem, R.layout.layout_list_item15,
   	             new String[]{"goodsname","model","price","discount","count","totalprice","remark"}, 
   	             new int[]{R.id.goodsname,R.id.goodsmodel,R.id.price,R.id.discount,R.id.count,R.id.totalprice,R.id.remark});
		goodslistView.setAdapter(goodsAdapter);
		goodslistView.setDivider(null);

		
	}
	
	public  void getSaleDataDetail(final String requestId){
		showProgressDialog(getResources().getText(R.string.string_tip).toString(),getResources().getText(R.string.waiting_tip).toString());
		map="";
		map=map+"username="+Config.USERNAME;
		map=map+"&id="+requestId;
		// The request runs off the main thread and fills proMap, projectProducts and a new receipt
		// list. The handler applies them only on GET_SALEDATADATAIL_LIST_SUCCESS.
		new Thread(new Runnable() {
			public void run() {			
				String status = "";
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(Config.GET_SALEDATA_INFO_URL,
							map,GET_SALEDATADATAIL_LIST);
					// An empty response counts as a failed load.
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							 jo = JsonUtils.getObject(res);
							 status = jo.getString("code");
						} catch (JSONException e) {
							System.out.println(e.getMessage()+"");			
						}
						
						// If the response did not parse, status stays "" and the chain falls to
						// GET_SALEDATADATAIL_LIST_FAILED. A missing key below throws a
						// JSONException, which the outer catch also turns into a failure.
						if ("100".equals(status)){
							String projectname=jo.getString("projectname");
							proMap = new HashMap<String, String>();
							proMap.put("projectname", projectname==null?"":projectname);
							proMap.put("customername", jo.getString("customername"));//客户名称
							proMap.put("contractamount", jo.getString("projectamount"));//合同金额
							proMap.put("contractNode", jo.getString("contractnode"));//付款进度
							proMap.put("offamount", jo.getString("offamount"));//抵消额
							proMap.put("contractdetail", jo.getString("contractdetail"));//已回款额
							proMap.put("createDate", jo.getString("createDate"));
							// Products are refilled in the shared field on this thread. Receipts
							// go into a new list carried by message.obj, so listItem itself is
							// only changed on the main thread.
							projectProducts.clear();
							JSONArray ja = jo.getJSONArray("projectProductList");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject)ja.get(i);
								ProjectProduct obj = new ProjectProduct();
								obj.setName(joo.getString("productname"));//商品名称
								obj.setModel(joo.getString("specificationmodel"));//规格型号
								obj.setNum(joo.getString("productnum"));//数量
								obj.setDiscount(joo.getString("discount"));//打折
								obj.setPrice(joo.getString("unitPrice"));//单价
								obj.setTotalPrice(joo.getString("price"));//总价
								obj.setRemark(joo.getString("notes"));//备注
								projectProducts.add(obj);	
								}	
							ArrayList<Receipt> receipts = new ArrayList<Receipt>();
							JSONArray receiptArray = jo.getJSONArray("receiptList");
						for (int i=0;i<receiptArray.length();i++){
							JSONObject receiptObj=(JSONObject)receiptArray.get(i);
							Receipt obj= new Receipt();
							obj.setReceiptdate(receiptObj.getString("receiptdate"));//回款日期
							obj.setReceiptdetail(receiptObj.getString("receiptdetail"));//回款额
							obj.setReceiptnote(receiptObj.getString("receivablenote"));//备注
							// The list starts empty, so inserting at i keeps the server's
							// order.
							receipts.add(i, obj);
							
						}
							message.obj = receipts;
							message.what = GET_SALEDATADATAIL_LIST_SUCCESS;
						}else if ("101".equals(status)) {
							message.what = -3;

						} else if ("106".equals(status)) {
							message.what = -2;
						}else if ("202".equals(status)) {
							message.what = -1;
						}else if ("505".equals(status)) {
							message.what = 505;
						} else {
							message.what = GET_SALEDATADATAIL_LIST_FAILED;
						}
						
					} else {
						message.what = GET_SALEDATADATAIL_LIST_FAILED;
					}
				} catch (SocketTimeoutException e1) {
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				}catch (Exception e) {
		 			System.out.println(e.getMessage()+"");
					message.what =GET_SALEDATADATAIL_LIST_FAILED;
				}
				// Every path sends exactly one message, so the progress dialog is always closed by
				// the handler.
				myHandler.sendMessage(message);					
				}		
		}).start();
	}
	/**
	 * Created with no looper argument while the activity is built, so messages are handled on the
	 * main thread.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {				
				// When a user name is set this shows a parameter-error toast. Otherwise it opens
				// LoginActivity and closes this screen.
				case -3:
					closeProgressDialog();
					if (Config.USERNAME != null && !"".equals(Config.USERNAME)){
						Toast.makeText(getApplication(), R.string.get_list_pramater_error,Toast.LENGTH_SHORT).show();
					}else {
						Intent intent=new Intent();
						intent.setClass(getApplicationContext(), LoginActivity.class);
						SaleDataDetailActivity.this.startActivity(intent);
						SaleDataDetailActivity.this.finish();
					}  break;
				case -2:
					closeProgressDialog();
					Toast.makeText(getApplication(),
							R.string.get_list_no_data,Toast.LENGTH_SHORT).show();	
					break;
				// Shows a session toast, then replaces this screen with LoginActivity. Case 505
				// does the same with a different message.
				case -1:
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
					Intent intent=new Intent();
					intent.setClass(SaleDataDetailActivity.this, LoginActivity.class);
					SaleDataDetailActivity.this.startActivity(intent);
					SaleDataDetailActivity.this.finish();
					break;
				case 505:
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
					Intent intent1=new Intent();
					intent1.setClass(getApplicationContext(), LoginActivity.class);
					SaleDataDetailActivity.this.startActivity(intent1);
					SaleDataDetailActivity.this.finish();
					break;
				// Shows the server's tip text, which only updateSaleData sets.
				case OTHER_ERROE:
					closeProgressDialog();
					Toast.makeText(SaleDataDetailActivity.this,tips,Toast.LENGTH_SHORT).show();
					break;
				// The cast holds because message.obj is only set, to the receipt list, together
				// with this code.
				case GET_SALEDATADATAIL_LIST_SUCCESS:
					closeProgressDialog();
					listItem.clear();
					listItem.addAll((ArrayList<Receipt>) msg.obj);
					listItemAdapter.notifyDataSetChanged();
					reflushUI();
					break;
					
				case GET_SALEDATADATAIL_LIST_FAILED:
					closeProgressDialog();
					Toast.makeText(SaleDataDetailActivity.this,
							R.string.get_listfailure, Toast.LENGTH_SHORT).show();	
					break;
				case NETWORK_CONNECTION_FAILS:
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
					break;
				case HTTP_TIMEOUT:
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
					break;
				// Hands RESULT_OK with the extra flag "success" back to the activity that started
				// this one, then closes.
				case ADD_RECEIPT_SUCCESS:
					closeProgressDialog();
					updateProgressDialog.cancel();
					Toast.makeText(
							SaleDataDetailActivity.this,
							R.string.success,
							Toast.LENGTH_SHORT).show();	
					Intent intent2=new Intent();
					intent2.setClass(SaleDataDetailActivity.this, SaleDataListActivity.class);
					Bundle bundle1=new Bundle();
					bundle1.putString("flag","success");
					intent2.putExtras(bundle1);
					setResult(RESULT_OK,intent2);
					SaleDataDetailActivity.this.finish();
					break;
				// After a failed add, the details are reloaded using the static requestId.
				case ADD_RECEIPT_FAILED:
					closeProgressDialog();
					updateProgressDialog.cancel();
					Toast.makeText(SaleDataDetailActivity.this,
							R.string.failure, Toast.LENGTH_SHORT).show();	
					getSaleDataDetail(requestId);

					break;
			}
		}
	};
	/**
	 * Each call creates a new dialog and replaces pbDialog. The back key can cancel it, but a
	 * touch outside it cannot.
	 */
	protected void showProgressDialog(String title,String message) {
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
			
	}
	/**
	 * pbDialog is cleared after dismissal, so a second call does nothing.
	 */
	protected void closeProgressDialog() {

		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}

	}
	
	/**
	 * Empty amounts become "0" before they are shown and parsed. Example: amount 1000, received
	 * 600 and offset 300 give 1000 > 900, so the add button shows when categry is 1. With received
	 * 700 the test is 1000 > 1000, which is false, so the button hides. Text that is not numeric
	 * makes parseDouble throw.
	 */
	public void reflushUI(){
		String contractAmountStr = proMap.get("contractamount").equals("") ? "0" : proMap.get("contractamount");
		String contractdetailStr= proMap.get("contractdetail").equals("") ? "0" : proMap.get("contractdetail");
		String offamountStr= proMap.get("offamount").equals("") ? "0" : proMap.get("offamount");
		projectName.setText(proMap.get("projectname"));
		customerName.setText(proMap.get("customername"));
		contractNo.setText(proMap.get("contractNode"));
		contractAmount.setText(contractAmountStr);
		contractdetail.setText(contractdetailStr);
		offamount.setText(offamountStr);
		double amount = Double.parseDouble(contractAmountStr);
		double detail = Double.parseDouble(contractdetailStr);
		double offamount =Double.parseDouble(offamountStr);
		if(categry==1 && amount>detail + offamount){
			addAccounts.setVisibility(View.VISIBLE);
		}else{
			addAccounts.setVisibility(View.GONE);
		}
		if(listItem.size()>0){
		listItemAdapter.notifyDataSetChanged();
		listView.postInvalidate();
		}
		// Rebuilds the goods rows only when the last load produced at least one product. Otherwise
		// the previous rows stay.
		if(projectProducts!= null && projectProducts.size()>0){
			addGoodsInfo();
		}
	}

	/**
	 * Copies each ProjectProduct into a map under the keys bound in initData, in list order, then
	 * tells the adapter.
	 */
	public void addGoodsInfo(){
		goodsItem.clear();
		for(int i=0;i<projectProducts.size();i++){
			HashMap<String, String> map = new HashMap<String, String>();
			 map.put("id", projectProducts.get(i).getId());
             map.put("goodsname", projectProducts.get(i).getName());
             map.put("model", projectProducts.get(i).getModel());
             map.put("price", projectProducts.get(i).getPrice());
             map.put("discount", projectProducts.get(i).getDiscount());
             map.put("count", projectProducts.get(i).getNum());
             map.put("totalprice", projectProducts.get(i).getTotalPrice());
             map.put("remark", projectProducts.get(i).getRemark());
             goodsItem.add(map);
		}
		goodsAdapter.notifyDataSetChanged();
		goodslistView.postInvalidate();
	}
	/**
	 * 获得屏幕高度
	 */

	public int getDisplayHeight() {

		// Returns the default display's height in pixels, which setProperty uses to place the
		// dialog.
		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.e("--getDisplayHeight--", dm.heightPixels + "");
		return dm.heightPixels;

	}
	
	/**
	 * Dialog for entering one receipt: a date chosen through a picker, an amount and a remark.
	 * setDisplay builds and shows it. The update button checks the input against proMap's figures
	 * and then calls updateSaleData. The dialog is constructed only from the add button, which
	 * reflushUI shows only after a successful load.
	 */
	class updateProgressDialogs extends Dialog{
		public static final int SHOW_DATECHOOSE_DIALOG1 =1;
		private Window window=null;
		private EditText receiptdate=null;
		private EditText receiptdetail=null;
		private EditText  remark=null;
		private Button update=null;
		private Button	cancel=null;
		private String date="";
		/**
		 * Read once at construction, so proMap must already be non-null here.
		 */
		private String projectname=proMap.get("projectname");
		//日期
		private Calendar dateAndTime=Calendar.getInstance(Locale.CHINA);
		/**
		 * Calendar months count from zero, hence the +1. Month and day are not zero-padded, so
		 * monthOfYear 2 with day 5 ends the text in "-3-5".
		 */
		DatePickerDialog.OnDateSetListener datedialog=new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				dateAndTime.set(Calendar.YEAR, year);
				dateAndTime.set(Calendar.MONTH, monthOfYear);
				dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				int getYear = dateAndTime.get(Calendar.YEAR);       //获取年
		        int getMonth = dateAndTime.get(Calendar.MONTH)+1;   //获取月份，0表示1月份
	            int getDay = dateAndTime.get(Calendar.DAY_OF_MONTH);  //获取日
	            date =getYear+"-"+getMonth+"-"+getDay;
				dateto_Button.setText(date);			
			}
		};
		public updateProgressDialogs(Context context) {
			super(context);
		}
		/**
		 * Must run before show. requestWindowFeature has to come before setContentView.
		 */
		public void setDisplay(){
			requestWindowFeature(Window.FEATURE_NO_TITLE);	
			setContentView(R.layout.layout_addreceipt_dialog);
			receiptdate=(EditText)findViewById(R.id.receiptdate);
			receiptdetail=(EditText)findViewById(R.id.receiptdetail);
			remark=(EditText)findViewById(R.id.remark);
			update= (Button) findViewById(R.id.update);
			cancel=(Button)findViewById(R.id.cancel);
			dateto_Button=(Button)findViewById(R.id.dateto_Button);
			// The button's starting text comes from a separate Calendar. Both it and dateAndTime
			// begin at today.
			Calendar c=Calendar.getInstance();
			int getYear=c.get(Calendar.YEAR);       //获取年
	        int getMonth=c.get(Calendar.MONTH)+1;   //获取月份，0表示1月份
            int getDay=c.get(Calendar.DAY_OF_MONTH);  //获取日
            date=getYear+"-"+getMonth+"-"+getDay;
            dateto_Button.setText(date);
			dateto_Button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new DatePickerDialog(SaleDataDetailActivity.this,
							datedialog, dateAndTime.get(Calendar.YEAR),
							dateAndTime.get(Calendar.MONTH),
							dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
				}
			});

			// Checks run in this order: empty date or amount, amount not numeric, total over the
			// contract amount, date before the creation date. Only input that passes all four is
			// submitted.
			update.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The check runs once per tap, on release;
					// returning false passes the event on to the button.
					if (event.getAction()==MotionEvent.ACTION_UP) {							
						String strreceiptdate=dateto_Button.getText().toString();
						String strreceiptdetail=receiptdetail.getText().toString();
						if (strreceiptdate.trim().equals("")|| strreceiptdetail.trim().equals("")) {
							Toast.makeText(SaleDataDetailActivity.this,"回款金额不能为空", Toast.LENGTH_SHORT).show();
	                    }else{
							// An amount that is not a number is refused before it is parsed.
							try {
								Double.parseDouble(strreceiptdetail);
							} catch (NumberFormatException e) {
								Toast.makeText(SaleDataDetailActivity.this,"回款金额格式不正确", Toast.LENGTH_SHORT).show();
								return false;
							}
							double strreceipt =Double.parseDouble(strreceiptdetail);							
							double contractAmount= Double.parseDouble(proMap.get("contractamount").equals("") ? "0" : proMap.get("contractamount"));
							double offamount= Double.parseDouble(proMap.get("offamount").equals("") ? "0" : proMap.get("offamount"));
							double contractdetail= Double.parseDouble(proMap.get("contractdetail").equals("") ? "0" : proMap.get("contractdetail"));
							 // Example: contract 1000, received 600, offset 300, entry 150 gives
							 // count 1050 > 1000, which is refused. An entry of 100 gives 1000,
							 // which is not greater, so it passes.
							 double count =contractdetail+offamount+strreceipt;
							 String[] projectnames = projectname.split("销");
							 projectname=projectnames[0];
							 projectname = projectname.replaceAll("(?:年|月|日)" ,"-"); 
							 // If createDate does not parse as yyyy-MM-dd, createdate keeps the
							 // time of the tap.
							 Date createdate= new Date();
						     SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						     String strCreatedate=proMap.get("createDate");
						        try {
									 createdate =sdf.parse(strCreatedate);
								} catch (ParseException e) {
									e.printStackTrace();
								}
					            Date dateAndtime =dateAndTime.getTime();
							if(count > contractAmount){
								Toast.makeText(SaleDataDetailActivity.this,"已回款额超出合同金额，请重新填写回款额", Toast.LENGTH_SHORT).show();;

							}else if(dateAndtime.before(createdate)){
								Toast.makeText(SaleDataDetailActivity.this,"所选日期不能小于创建日期", Toast.LENGTH_SHORT).show();
							}
						 else{
							// The dialog closes before the post begins. Results then come only as
							// toasts and handler actions.
							cancel();
							updateSaleData(requestId);
						 }	
						}
						
	                }
					return false;
				}});
			// Closes the dialog on the first touch event, which is ACTION_DOWN, without waiting
			// for release.
			cancel.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					updateProgressDialogs.this.cancel();
					return false;
				}
			});
			// Shows today's date in year-month-day form. The submitted date comes from
			// dateto_Button, not from this field.
			receiptdate.setText(getTime());
			setProperty();
			show();
		}
		public String getTime(){
			 Calendar calendar = Calendar.getInstance();
			 int year = calendar.get(Calendar.YEAR);// 当前年份
			 int month = calendar.get(Calendar.MONTH);// 当前月份
			 int dayofmonth = calendar.get(Calendar.DAY_OF_MONTH);// 日
			 return year+"-"+(month + 1)+"-"+dayofmonth;
		}
		 
		/**
		 * The dialog spans the full screen width and is anchored to the bottom. Its height is the
		 * screen height divided by 2.3, so 1920 pixels gives 834. y is then (1920 - 834) / 2 =
		 * 543, measured from the bottom edge because of Gravity.BOTTOM.
		 */
		public void setProperty(){
			window=getWindow();
			WindowManager.LayoutParams wl=window.getAttributes();
			wl.x=0;
			wl.gravity=Gravity.BOTTOM;
			wl.width=getWindowManager().getDefaultDisplay().getWidth();
			wl.height=(int)(getWindowManager().getDefaultDisplay().getHeight()/2.3);
			wl.y=(getDisplayHeight()-wl.height)/2;
			window.setAttributes(wl);
		}
		/**
		 * Posts the record id with the URL-encoded JSON from getUpdateData. Response codes map as
		 * in the load, with "707" added for OTHER_ERROE and every other failure becoming
		 * ADD_RECEIPT_FAILED.
		 */
		public void updateSaleData(final String projectId){
			showProgressDialog(getResources().getText(R.string.string_tip).toString(),
					getResources().getText(R.string.waiting_tip).toString());
			map="";
			map=map+"username="+Config.USERNAME;
			map=map+"&id="+projectId;
			map=map+"&data="+NetUtil.encode(getUpdateData());
			new Thread(new Runnable() {
				public void run(){
					String status = "";
					Message message = new Message();
					try {
						String res = NetUtil.HttpPost(Config.GET_SALEDATA_INFO_NEW_RECEIPT_URL,
								map,ADD_RECEIPT);
						if (!"".equals(res)) {
							JSONObject jo = null;
							try {
								 jo = JsonUtils.getObject(res);
								 // code is read before tip. If "tip" is missing, the JSONException
								 // is caught, status keeps its value and tips keeps its old text.
								 status = jo.getString("code");
								 tips = jo.getString("tip");
							} catch (JSONException e) {
								System.out.println(e.getMessage()+"");			
							}
							if ("100".equals(status)) {
								message.what = ADD_RECEIPT_SUCCESS;
							} else if ("101".equals(status)) {
								message.what = -3;

							} else if ("106".equals(status)) {
								message.what = -2;
							}else if ("202".equals(status)) {
								message.what = -1;
							}else if ("505".equals(status)) {
								message.what = 505;
							}else if ("707".equals(status)) {
								message.what = OTHER_ERROE;
							} else {
								message.what = ADD_RECEIPT_FAILED;
							}
							
						} else {
							message.what = ADD_RECEIPT_FAILED;
						}	
					}catch (SocketTimeoutException e1) {
						message.what = HTTP_TIMEOUT;
					} catch (ConnectException e) {
						message.what = NETWORK_CONNECTION_FAILS;
					}catch (Exception e) {
			 			System.out.println(e.getMessage()+"");
						message.what =ADD_RECEIPT_FAILED;
					}
					myHandler.sendMessage(message);
				}			
			}).start();
		}
		/**
		 * Builds the JSON text by hand. Only the remark goes through MyTools.stringtoJson. The
		 * date and amount are inserted as typed, after trimming.
		 */
		private String getUpdateData() {
			StringBuffer sb= new StringBuffer();
			sb.append("{");				
			// The date comes from dateto_Button, the same text checked for being non-empty.
			sb.append("\"receiptdate\":\"" + dateto_Button.getText().toString().trim()+"\",");
			sb.append("\"receiptdetail\":\"" +receiptdetail.getText().toString().trim()+"\",");
			sb.append("\"remark\":\"" +MyTools.stringtoJson(remark.getText().toString().trim())+"\"");
			sb.append("}");
			return sb.toString();
		}
	}
	/**
	 * Outer-class field that is set in setDisplay and read by the date listener, the submit check
	 * and getUpdateData.
	 */
	private Button dateto_Button;

}
