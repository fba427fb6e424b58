/*
 * Edits one customer property chosen by the type extra (0 work, 1 grade, 2 ship): a title field
 * plus one editable row per comma-separated option read from IBUCustomerProperty. On save,
 * saveData stores the title and options locally. Then addUpdateProperty shows a progress dialog
 * and posts the property as JSON on a background thread. The thread turns the server's reply code,
 * or any exception, into a message code. The handler then closes the dialog, saves again and
 * returns the type and title to IBUCustomerDefineActivity with RESULT_OK, whatever the outcome.
 */
package com.belvolin.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.uitableview.IListItem;
import com.garratia.ibu.view.uitableview.UITableView;
import com.garratia.ibu.view.uitableview.ViewItem;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IBUCustomerDefineDetailActivity extends BaseActivity implements View.OnClickListener {
	private UITableView mUITableView,mUITableView1;
	private Button btnSave;
	private ImageButton btnBack;
	private GarratiaProgressDialog pbDialog;
	private IBUCustomerProperty customerProperty;
	private TextView tvTitle;
	private EditText etOp1, etOp2, etOp3, etOp4, etOp5, etTitle;
	/**
	 * Comma-joined option names and their keys for the chosen property. strSplit0 and strSplit1
	 * hold them split, and a key is paired with a row by index when the upload is built.
	 */
	private String employees, employeesKeys;
	private String[] strSplit0,strSplit1;
	private SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String title = "";
	/**
	 * Taken once when the activity is created, so the stored update time and the uploaded
	 * createdate both record when the screen opened, not when save was pressed.
	 */
	private String date = dateformat1.format(new Date());
	private int type = 0;
	private static final int GET_PROPERTY_LIST_SUCCESS = 100204;
	private static final int GET_PROPERTY_LIST_FAILED = 100205;
	private static final int GET_PROPERTY_LIST_NODATA = 100206;
	/** 网络连接失败 **/
	private static final int NETWORK_CONNECTION_FAILS = 100103;
	/** HTTP连接超时 **/
	private static final int HTTP_TIMEOUT = 100104;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ibu_customer_define_detail);
        initView();
        initData();
	}

	
	void initView() {
		customerProperty = new IBUCustomerProperty(this);
		tvTitle = (TextView)findViewById(R.id.textView1);
		btnBack = (ImageButton)findViewById(R.id.ibu_cus_defined_back);
		btnSave = (Button)findViewById(R.id.ibu_cus_defined_save);
		mUITableView = (UITableView)findViewById(R.id.utv_detail_function1);
		mUITableView1 = (UITableView)findViewById(R.id.utv_detail_function2);

		
		Bundle extras = getIntent().getExtras();
		// Types other than 0, 1 and 2 match no case, so title stays empty and employees and
		// employeesKeys stay null.
		type = extras.getInt("type", 0);
		switch (type) {
		case 0:
			employees = customerProperty.getWork();
			employeesKeys = customerProperty.getWorkKey();
			title = customerProperty.getWorkTitle();
			break;
		case 1:
			title = customerProperty.getGradeTitle();
			employees = customerProperty.getGrade();
			employeesKeys = customerProperty.getGradekey();
			break;
		case 2:
			title = customerProperty.getShipTitle();
			employees = customerProperty.getShip();
			employeesKeys = customerProperty.getShipKey();
			break;
		}
		tvTitle.setText(title);
 
		mUITableView.setItemHeight(px2dip(IBUCustomerDefineDetailActivity.this, 50));
		LayoutInflater inflater = LayoutInflater.from(this);
		RelativeLayout phoneView = (RelativeLayout) inflater.inflate(R.layout.ibu_setting_item16, null);
		((TextView) phoneView.findViewById(R.id.tv_title)).setText("状态");
		etTitle = ((EditText) phoneView.findViewById(R.id.tv_subtitle));
		etTitle.setText(title);
		ViewItem circleViewItem = new ViewItem(phoneView);
		// Not clickable, because the row only holds the editable title field that is read on save.
		circleViewItem.setClickable(false);
		mUITableView.addViewItem(circleViewItem);
		mUITableView.commit();
				
        mUITableView1.setItemHeight(px2dip(IBUCustomerDefineDetailActivity.this, 50));
	}
	
	void initData() {
		btnBack.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		
		// split drops trailing empty strings, so "a,b," yields two rows, while an empty stored
		// string still yields one empty row. Key i is taken to belong to option i.
		strSplit0 = employees.split("\\,");
		strSplit1 = employeesKeys.split("\\,");
		for (int i = 0; i < strSplit0.length; i++) {
			LayoutInflater inflater = LayoutInflater.from(this);
			RelativeLayout zView = (RelativeLayout) inflater.inflate(R.layout.ibu_setting_item16, null);
			EditText dTitleView = ((EditText) zView.findViewById(R.id.tv_title));
			// The label text is followed by the zero-based row index, so three options are
			// numbered 0, 1 and 2.
			dTitleView.setText("选项" + i);
			EditText mEditTextDefine1 = ((EditText) zView.findViewById(R.id.tv_subtitle));
			mEditTextDefine1.setText(strSplit0[i]);
			ViewItem zViewItem = new ViewItem(zView);
			zViewItem.setClickable(false);
			
			// The row keeps its content field, which saveData and getCusListData read back through
			// getDefineContent.
			zViewItem.setDefineTitle(dTitleView);
			zViewItem.setDefineContent(mEditTextDefine1);
			zViewItem.setUITableView(mUITableView1);
			mUITableView1.addViewItem(zViewItem);
			mUITableView1.commitStep();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibu_cus_defined_back:
			finish();
			break;
		case R.id.ibu_cus_defined_save:
			// The title is read first because saveData stores it and getCusData sends it. Local
			// values are written before the upload starts, so they are kept even if the request
			// fails.
			title = etTitle.getText().toString().trim();
			saveData();
			addUpdateProperty();
			break;
		}
	}
	
	 public int px2dip(Context context, float pxValue) {
	        final float scale = context.getResources().getDisplayMetrics().density;
	        return (int) (pxValue * scale + 0.5f);
    }

	 private Handler mHandler = new Handler(new Handler.Callback() {
		 @Override
	     public boolean handleMessage(Message msg) {
	         switch (msg.what) {
	         // Every code the upload thread can set appears in this list, so the screen always
	         // closes with RESULT_OK, whether or not the server accepted the change.
	         case -1: case -3: case 505: case GET_PROPERTY_LIST_NODATA: case HTTP_TIMEOUT: case NETWORK_CONNECTION_FAILS:
	         case GET_PROPERTY_LIST_FAILED:
	        	 closeProgressDialog();
	        	 // falls through: the local data is kept and the result returned
	         case GET_PROPERTY_LIST_SUCCESS:
	        	 // After an error case has already closed the dialog, this second call finds
	        	 // pbDialog null and does nothing.
	        	 closeProgressDialog();
	        	 saveData();
	        	 Intent intent = new Intent();
				 intent.setClass(IBUCustomerDefineDetailActivity.this, IBUCustomerDefineActivity.class);
				 Bundle bundle=new Bundle();
				 // IBUCustomerDefineActivity reads these two values to choose which row to update
				 // and with what text.
				 bundle.putInt("type", type);
				 bundle.putString("title", title);
				 intent.putExtras(bundle);
				 setResult(RESULT_OK,intent);
				 finish();
				break;
	        }
	        return false;
	 }
	});
	 
	 private void saveData(){
			// Joins the trimmed text of every option row, putting a comma before each item, then
			// drops the first comma. For example, rows "a" and " b " give ",a,b" and then "a,b".
			List<IListItem> mDefine = mUITableView1.getChildList();         
     		if(mDefine.size() > 0) {
     			String employees = "";
     			for (int i = 0; i < mDefine.size(); i++) {
     				IListItem op = mDefine.get(i);
     				String content = op.getDefineContent().getText().toString().trim();
     				employees += ("," + content);
 				}
     			// Skips saving when the joined text is a single comma, which happens with one
     			// empty row; the title and update time are then not saved either. Two empty rows
     			// give ",," and store ",".
     			if (employees.length() > 1) {
     				switch (type) {
     				case 0:
     					customerProperty.saveWorker(employees.length() > 1? employees.substring(1): "");
     					customerProperty.saveWorkerUpdateTime(date);
     					customerProperty.saveWorkerTitle(title);
     					break;
     				case 1:
     					customerProperty.saveGrade(employees.length() > 1? employees.substring(1): "");
     					customerProperty.saveGradeUpdateTime(date);
     					customerProperty.saveGradeTitle(title);
     					break;
     				case 2:
     					customerProperty.saveShip(employees.length() > 1? employees.substring(1): "");
     					customerProperty.saveShipUpdateTime(date);
     					customerProperty.saveShipTitle(title);
     					break;
     				}
				}
 			}
	 }
	 
	/**
	 * Wraps the single property object in a propertylist array, giving {"propertylist":[{...}]}.
	 */
	private String getProData(){
		StringBuffer sb=new StringBuffer();
		sb.append("{");
		sb.append("\"propertylist\":[" 
				+ getCusData() + "]");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * JSONObject.quote adds the quotes and escapes the title and item names. The date is inserted
	 * as is, since its fixed format holds only digits, dashes, colons and a space. Any unexpected
	 * type is sent with the employees key, the same as type 0.
	 */
	private String getCusData(){
		StringBuffer sb=new StringBuffer();
		sb.append("{");
		switch (type) {
		case 0:
			sb.append("\"propertykey\":\"employees\",");
			break;
		case 1:
			sb.append("\"propertykey\":\"customergrade\",");
			break;
		case 2:
			sb.append("\"propertykey\":\"ownership\",");
			break;
		default:
			sb.append("\"propertykey\":\"employees\",");
			break;
		}
		sb.append("\"propertyname\":" + JSONObject.quote(title) + ",");
		sb.append("\"createdate\":\"" + date+ "\",");
		sb.append("\"itemlist\":[" + getCusListData() + "]");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Emits one itemkey/itemname object per row, with commas only between objects. The key is
	 * strSplit1 at the row's index, so there must be at least as many keys as rows; otherwise an
	 * ArrayIndexOutOfBoundsException is thrown, which the upload thread catches as a failure.
	 */
	private String getCusListData(){
		StringBuffer sb=new StringBuffer();
		List<IListItem> mDefine = mUITableView1.getChildList();         
 		if(mDefine.size() > 0) {
 			for (int i = 0; i < mDefine.size(); i ++) {
 				IListItem op = mDefine.get(i);
 				String content = op.getDefineContent().getText().toString().trim();
 				sb.append("{");
 				sb.append("\"itemkey\":\"" + strSplit1[i] + "\",");
 				sb.append("\"itemname\":" + JSONObject.quote(content));
 				if(i < mDefine.size() -1){
 					sb.append("},");
 				} else {
 					sb.append("}");
 				}
 			}
 		}
		return sb.toString();
	}
	 
	 /**
	  * 添加自定义属性
	  */
	 private void addUpdateProperty() {
		// The dialog is shown before the thread starts, and the handler closes it when the
		// thread's message arrives.
		showProgressDialog(getResources().getText(R.string.string_tip).toString(),
				getResources().getText(R.string.waiting_tip).toString());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = "";
				String code = "";
				// The message is obtained up front so each branch below only sets what, and it is
				// sent once at the end.
				Message msg = mHandler.obtainMessage();
				try {
					String DataObject = getProData();
					
					// 上传数据，返回服务端响应结果
					response=NetUtil.NewHttpPost(Config.IBU_CUSTOMEPROPERTY,
							DataObject,Config.USERNAME,1002);
					if(!"".equals(response)){
						try {
							// If parsing throws JSONException, code stays empty and the reply is
							// treated as GET_PROPERTY_LIST_FAILED.
							code = JsonUtils.getObject(response).getString("code");
						} catch (JSONException e) {
							System.out.println(""+e.getMessage());
						}
						// Reply codes map to messages as follows: 100 to success, 101 to -3, 106
						// to no-data, 202 to -1, 505 to 505, and anything else to failure.
						if("100".equals(code)){
							msg.what = GET_PROPERTY_LIST_SUCCESS;
						} else if("101".equals(code)){
							msg.what = -3;
						} else if("106".equals(code)){
							msg.what = GET_PROPERTY_LIST_NODATA;
						} else if("202".equals(code)){
							msg.what = -1;
						} else if("505".equals(code)){
							msg.what = 505;
						}else{
							msg.what = GET_PROPERTY_LIST_FAILED;
						}
					} else{
						msg.what = GET_PROPERTY_LIST_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					msg.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					msg.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println(""+e.getMessage());
					msg.what = GET_PROPERTY_LIST_FAILED;
				}
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * 显示进度对话框
	 */
	protected void showProgressDialog(String title, String message) {
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		// Touches outside the dialog are ignored, but the back key can still cancel it. Cancelling
		// does not stop the upload thread, whose message still closes the screen.
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	/**
	 * 关闭进度对话框
	 */
	protected void closeProgressDialog() {
		// The null check makes repeated calls harmless, so the handler's fall-through can call
		// this twice.
		if (null != pbDialog && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
}
