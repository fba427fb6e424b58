/*
 * Shows three one-row tables, each holding the current title of one customer property from
 * IBUCustomerProperty: work, grade and ship. Tapping a row opens IBUCustomerDefineDetailActivity
 * with type 0, 1 or 2. When that screen returns RESULT_OK, onActivityResult reads the type and the
 * new title, and the handler writes the title into the matching text view. The back and save
 * buttons both set RESULT_OK with an intent naming IBUMainActivity, then close the screen.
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
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolin.activity.IBUMainActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.view.uitableview.UITableView;
import com.garratia.ibu.view.uitableview.ViewItem;

public class IBUCustomerDefineActivity extends BaseActivity implements View.OnClickListener {
	private UITableView mUITableView, mUITableView1, mUITableView2;
	private Button btnSave;
	private ImageButton btnBack;
	private TextView tvEmp,tvLevel,tvNature;
	private String title;
	/**
	 * Passed with all three detail launches. onActivityResult does not compare it and acts on
	 * resultCode alone.
	 */
	private static final int REQUESTCODE = 102;
	private IBUCustomerProperty customerProperty;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ibu_customer_define);
        
        initView();
        initData();
	}

	
	/**
	 * Each table gets its own listener so a click shows which property was tapped. The subtitle
	 * views are kept in fields so the handler can replace their text later.
	 */
	void initView() {
		customerProperty = new IBUCustomerProperty(this);
		mUITableView = (UITableView)findViewById(R.id.utv_detail_function1);
		mUITableView1 = (UITableView)findViewById(R.id.utv_detail_function2);
		mUITableView2 = (UITableView)findViewById(R.id.utv_detail_function3);
		btnBack = (ImageButton)findViewById(R.id.ibu_cus_define_back);
		btnSave = (Button)findViewById(R.id.ibu_cus_define_save);
		
		//员工属性
 		UITableViewClickListener listener = new UITableViewClickListener();
 		mUITableView.setClickListener(listener);
 		// px2dip scales 50 by the screen density, so at density 2.0 the row height passed is 100.
 		mUITableView.setItemHeight(px2dip(IBUCustomerDefineActivity.this, 50));
 		LayoutInflater inflater = LayoutInflater.from(this);
 		RelativeLayout birthView2 = (RelativeLayout) inflater.inflate(R.layout.ibu_setting_item15, null);
 		((TextView) birthView2.findViewById(R.id.tv_title)).setText("状态");
 		tvEmp = ((TextView) birthView2.findViewById(R.id.tv_subtitle));
 		tvEmp.setText(customerProperty.getWorkTitle());
 		ViewItem birthViewItem2 = new ViewItem(birthView2);
 		mUITableView.addViewItem(birthViewItem2);
 		mUITableView.commit();
 		
 		//级别属性
 		UITableViewClickListener1 listener1 = new UITableViewClickListener1();
 		mUITableView1.setClickListener(listener1);
 		mUITableView1.setItemHeight(px2dip(IBUCustomerDefineActivity.this, 50));
 		RelativeLayout birthV = (RelativeLayout) inflater.inflate(R.layout.ibu_setting_item15, null);
 		((TextView) birthV.findViewById(R.id.tv_title)).setText("状态");
 		tvLevel = ((TextView) birthV.findViewById(R.id.tv_subtitle));
 		tvLevel.setText(customerProperty.getGradeTitle());
 		ViewItem birthViewItem3 = new ViewItem(birthV);
 		mUITableView1.addViewItem(birthViewItem3);
 		mUITableView1.commit();
 	
 		//归属状态
 		UITableViewClickListener2 listener2 = new UITableViewClickListener2();
 		mUITableView2.setClickListener(listener2);
 		mUITableView2.setItemHeight(px2dip(IBUCustomerDefineActivity.this, 50));
 		RelativeLayout compant = (RelativeLayout) inflater.inflate(R.layout.ibu_setting_item15, null);
 		((TextView) compant.findViewById(R.id.tv_title)).setText("状态");
 		tvNature = ((TextView) compant.findViewById(R.id.tv_subtitle));
 		tvNature.setText(customerProperty.getShipTitle());
 		ViewItem vi1 = new ViewItem(compant);
 		mUITableView2.addViewItem(vi1);
 		mUITableView2.commit();
	}
	
	void initData() {
		btnBack.setOnClickListener(this);
		btnSave.setOnClickListener(this);
	}
	
	/**
	 * Created on the activity's thread, so the text views are updated there. msg.what carries the
	 * type returned by the detail screen, and title holds the text stored by onActivityResult just
	 * before sending. A type outside 0 to 2 changes nothing.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				tvEmp.setText(title);
				break;
			case 1:
				tvLevel.setText(title);
				break;
			case 2:
				tvNature.setText(title);
				break;
			}
			// Returning false also runs the Handler's own handleMessage, which is not overridden
			// here.
			return false;
		}
	});  

	@Override
	public void onClick(View v) {
		// Back and save take the same path and store nothing here; edits are saved by the detail
		// screen before it returns.
		switch (v.getId()) {
		case R.id.ibu_cus_define_back:
			Intent intent = new Intent();
			intent.setClass(this, IBUMainActivity.class);
			setResult(RESULT_OK,intent);
			finish();
			break;
		case R.id.ibu_cus_define_save:
			Intent _intent = new Intent();
			_intent.setClass(this, IBUMainActivity.class);
			setResult(RESULT_OK,_intent);
			finish();
			break;
		}
	}
	
    /**
     * Multiplies the value by the display density and adds 0.5 before truncating, which rounds
     * positive input to the nearest whole number. For example, 50 at density 1.5 gives 75.5, then
     * 75.
     */
    public int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue * scale + 0.5f);
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// The detail screen sets RESULT_OK after its upload ends, whether the upload succeeded or
    	// failed, and passes the type and title. Its back button sets no result, so that path is
    	// skipped here. A missing type reads as 0.
    	if(resultCode==RESULT_OK){
    		Bundle bundle=data.getExtras(); //data为B中回传的Intent   
    		int type = bundle.getInt("type", 0);
    		title = bundle.getString("title");
    		// The update is routed through the handler, with what set to the type, so 0, 1 and 2
    		// select the work, grade and ship rows.
    		Message msg = mHandler.obtainMessage();
    		msg.what = type;
    		msg.sendToTarget();
    	}
    }

	
	 /**
	  * Each table holds a single row, so only index 0 does anything. The three listeners differ
	  * only in the type they send (0, 1 or 2), which the detail screen uses to choose the property
	  * to edit.
	  */
	 private class UITableViewClickListener implements UITableView.ClickListener {
			@Override
			public void onClick(int index) {
				switch (index) {
				case 0:
					Intent intent = new Intent();
					intent.setClass(IBUCustomerDefineActivity.this, IBUCustomerDefineDetailActivity.class);
					Bundle bundle=new Bundle();
					bundle.putInt("type", 0);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUESTCODE);
					break;
				}
			}
	 }
	 
	 private class UITableViewClickListener1 implements UITableView.ClickListener {
			@Override
			public void onClick(int index) {
				switch (index) {
				case 0:
					Intent intent = new Intent();
					intent.setClass(IBUCustomerDefineActivity.this, IBUCustomerDefineDetailActivity.class);
					Bundle bundle=new Bundle();
					bundle.putInt("type", 1);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUESTCODE);
					break;
				}
			}
	 }
	 
	 private class UITableViewClickListener2 implements UITableView.ClickListener {
			@Override
			public void onClick(int index) {
				switch (index) {
				case 0:
					Intent intent = new Intent();
					intent.setClass(IBUCustomerDefineActivity.this, IBUCustomerDefineDetailActivity.class);
					Bundle bundle=new Bundle();
					bundle.putInt("type", 2);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUESTCODE);
					break;
				}
			}
	 }
}
