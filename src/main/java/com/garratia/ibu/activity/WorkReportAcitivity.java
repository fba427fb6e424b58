/*
 * Hosts the daily, weekly and monthly report lists as three tabs, each an embedded activity, under
 * a header with back, search and add buttons. Search and add start their screens with the 1-based
 * current tab index, and their results come back to this host, which hands them to the activity
 * shown in the selected tab. On each tab change, a permission map shared through BaseApplication
 * decides whether the add button is visible; onRefresh lets other code toggle it with the same
 * codes. On destroy the activity unregisters from ExitApplication and clears that shared map and
 * the day contents.
 */
package com.garratia.ibu.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.app.Task;
import com.garratia.ibu.common.util.ExitApplication;
import com.garratia.ibu.common.util.WorkReportUtil;

import java.util.Map;

/**
 * 日报、周报、月报界面
 * 
 */
public class WorkReportAcitivity extends TabActivity implements Task {
	
	public  TabHost reporTabHost;
	TabWidget tabWidget;
	/** 头部元素 */
	private ImageView goBack,search,addNewReport;
	private TextView topTextView;
	String  searchresult = "";

	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView; Android rejects window features requested after content
		// has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_report);
		
		// TabActivity finds the TabHost in the layout just set, so this must follow
		// setContentView.
		reporTabHost=getTabHost();
		tabWidget = reporTabHost.getTabWidget();
		// initView must run first because initData attaches listeners to the header views it looks
		// up.
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().removeActivity(this);
		// Runs after unregistering, so the next instance of this screen starts with no permission
		// map.
		onDestory();
	}

	public void initView() {
		goBack = (ImageView) findViewById(R.id.leftImage);
		search = (ImageView) findViewById(R.id.rightImage);
		addNewReport = (ImageView) findViewById(R.id.rightImage1);
		topTextView = (TextView) findViewById(R.id.toptext);
	}

	public void initData() {
		ExitApplication.getInstance().addActivity(this);
		WorkReportUtil.removeActivity();
		WorkReportUtil.addActivity(this);

		// Each tab indicator is a plain Button with the same selector background, styled the same
		// way for all three tabs.
		Button button1=new Button(this);
		button1.setBackgroundResource(R.xml.tabhost_selector);
		button1.setText("日程");
		button1.setTextSize(20);
		button1.setTextColor(getResources().getColor(R.color.textcolor2));
		Button button2=new Button(this);
		button2.setBackgroundResource(R.xml.tabhost_selector);
		button2.setText("周报");
		button2.setTextSize(20);
		button2.setTextColor(getResources().getColor(R.color.textcolor2));
		Button button3=new Button(this);
		button3.setBackgroundResource(R.xml.tabhost_selector);
		button3.setText("月报");
		button3.setTextSize(20);
		button3.setTextColor(getResources().getColor(R.color.textcolor2));
		 
		// Tab positions 0, 1 and 2 map to the daily, weekly and monthly list activities; the "+1"
		// used below turns these positions into the 1..3 codes the search screen expects.
		reporTabHost.addTab(reporTabHost.newTabSpec("1").setIndicator(button1).setContent(new Intent(WorkReportAcitivity.this, DaysheetActivity.class)));
		reporTabHost.addTab(reporTabHost.newTabSpec("2").setIndicator(button2).setContent(new Intent(WorkReportAcitivity.this, WeeksheetActivity.class)));
		reporTabHost.addTab(reporTabHost.newTabSpec("3").setIndicator(button3).setContent(new Intent(WorkReportAcitivity.this, MonthsheetActivity.class)));

		// Sets the title for tab 0 up front, since the tab-change listener only runs on later
		// switches.
		topTextView.setText(R.string.commission);

		goBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				WorkReportAcitivity.this.finish();
			}
		});

		addNewReport.setBackgroundResource(R.xml.add_selector);
		addNewReport.setOnClickListener(new View.OnClickListener() {// 新建日程(周报或月报)
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(WorkReportAcitivity.this,AddWorkReportActivity.class);
				Bundle bundle = new Bundle();
				// getCurrentTab is 0-based, so the weekly tab (position 1) sends tabcurrent 2.
				bundle.putInt("tabcurrent", reporTabHost.getCurrentTab() + 1);
				intent.putExtras(bundle);
				startActivityForResult(intent, 102);
			}
		});
		
		search.setBackgroundResource(R.xml.search_selector);
		search.setOnClickListener(new View.OnClickListener() { // 搜索界面
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(),WorkReportSearchActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("tabcurrent", reporTabHost.getCurrentTab() + 1);
				intent.putExtras(bundle);
				// Request 101; the result returns to onActivityResult below and is then forwarded
				// to the selected tab.
				WorkReportAcitivity.this.startActivityForResult(intent, 101);
			}
		});
		
		reporTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
		
			@Override
			public void onTabChanged(String tabId) {
				// The map is keyed "day", "week" and "month"; a value of 1 hides the add button
				// and 2 shows it, while a null map, a missing key or any other value leaves its
				// visibility unchanged.
				Map<String, Integer> map = BaseApplication.getInstance().getMap();
				if (reporTabHost.getCurrentTab() == 0) {
					topTextView.setText(R.string.commission);
					if(map!=null&&map.get("day")!=null){
						if (map.get("day")==1) {// 不可以创建信息
							addNewReport.setVisibility(View.INVISIBLE);
						} else if (map.get("day")==2) { // 可以创建信息
							addNewReport.setVisibility(Button.VISIBLE);
						}
					}
				} else if (reporTabHost.getCurrentTab() == 1) {
					topTextView.setText(R.string.commission_week);
					if(map!=null&&map.get("week")!=null){
						if (map.get("week")==1) {// 不可以创建信息
							addNewReport.setVisibility(View.INVISIBLE);
						} else if (map.get("week")==2) { // 可以创建信息
							addNewReport.setVisibility(Button.VISIBLE);
						}
					}
				} else if (reporTabHost.getCurrentTab() == 2) {
					topTextView.setText(R.string.commission_month);
					if(map!=null&&map.get("month")!=null){
						if (map.get("month")==1) {// 不可以创建信息
							addNewReport.setVisibility(View.INVISIBLE);
						} else if (map.get("month")==2) { // 可以创建信息
							addNewReport.setVisibility(Button.VISIBLE);
						}
					}
				}
			}
		});
	}

	/**
	 * tab页调用startActivityForResult返回处理，
	 * 结果转交给当前tab中显示的Activity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both requests (101 and 102) are started by this host, so their results arrive here. They
		// are passed on to the selected tab's activity only if it implements the listener;
		// otherwise no tab receives them.
		Activity activity = getLocalActivityManager().getCurrentActivity();
		if (activity instanceof OnTabActivityResultListener) {
			OnTabActivityResultListener listener = (OnTabActivityResultListener) activity;
			listener.onTabActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 提供onActivityResult的结果回调函数
	 * 由TabHost包含的Activity实现
	 */
	public interface OnTabActivityResultListener {
		/**
		 * Implemented by the tab activities to receive results forwarded from the host.
		 */
		public void onTabActivityResult(int requestCode, int resultCode, Intent intent);
	}

	public void onRefresh(int showOrHide) {
		// Uses the same codes as the permission map: 1 hides the add button, 2 shows it, and any
		// other value does nothing.
		switch (showOrHide) {
		case 1:
			addNewReport.setVisibility(Button.INVISIBLE) ;

			break;
		case 2:
			addNewReport.setVisibility(Button.VISIBLE) ;

			break;

		default:
			break;
		}
	}

	/**
	 * Distinct from onDestroy and called by it; nulls the permission map and day contents held in
	 * BaseApplication.
	 */
	protected void onDestory() {
		BaseApplication.getInstance().setMap(null);
		BaseApplication.getInstance().setmDayContents(null);
	}

}
