/*
 * Shows a request search form with a name field and a status spinner. On confirm, it returns the
 * filters to the starting activity as one JSON string under "searchresult", with RESULT_OK. The
 * views are found and wired only when Config.USERNAME is set, and initView must run before
 * initData, which uses the views it finds.
 */
package com.garratia.ibu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.view.MyEditText;

import java.util.Calendar;

/**
 * 申请审批单查询
 * 
 */
public class PolicyRequestSearchActivity extends BaseActivity {
	private ImageView gohome = null;
	private MyEditText projcetName = null;
	private Button button1 = null;
	private TextView topTextView = null;
	// 申请状态
	private Spinner applicationStatus = null;

	/**
	 * These are the status choices. getData sends the selected label text itself, not its
	 * position, and the spinner shows the first entry by default.
	 */
	String[] searchwordApply = { "全部", "待提交", "待审批", "同意", "驳回" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a user name, no layout is set and the form stays empty.
		if (Config.USERNAME != null) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 除去标题
			setContentView(R.layout.requestsearch);
			initView();
			initData();
		}
	}

	public void initView() {
		this.gohome = (ImageView) this.findViewById(R.id.leftImage);
		this.topTextView = (TextView) this.findViewById(R.id.toptext);
		projcetName = (MyEditText) this.findViewById(R.id.projectName);
		applicationStatus = (Spinner) this.findViewById(R.id.applicationstatus);
		button1 = (Button) this.findViewById(R.id.button_update);
	}

	public void initData() {
		this.topTextView.setText(R.string.searchword);
		gohome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});

		ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, searchwordApply);
		adapter4.setDropDownViewResource(R.layout.layout_list_spinner_item);
		applicationStatus.setAdapter(adapter4);

		applicationStatus
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView,
							View view, int position, long id) {

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// setResult returns this intent to the caller; PolicyRequestListActivity is named
				// in it but not started here.
				Intent intent = new Intent(PolicyRequestSearchActivity.this,
						PolicyRequestListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("searchresult", getData());
				intent.putExtras(bundle);// 将bundle写入到intent中
				PolicyRequestSearchActivity.this.setResult(Activity.RESULT_OK,
						intent);// 返回数据
				finish();// 结束当前activity
			}
		});

	}

	/**
	 * Returns today as year-month-day without zero padding, or the first of this month when index
	 * is 1. For example, month 3, day 17 gives Y-3-17, or Y-3-1.
	 */
	public String getTime(int index) {
		Calendar ca = Calendar.getInstance();

		int year = ca.get(Calendar.YEAR);// 获取年份
		int month = ca.get(Calendar.MONTH);// 获取月份
		int day = ca.get(Calendar.DATE);// 获取日

		int dd = day;
		if (index == 1) {
			dd = 1;
		}
		return year + "-" + (month + 1) + "-" + dd;
	}

	/**
	 * Produces {"name":"...","applicationstate":"..."} from the trimmed name, escaped by
	 * MyTools.stringtoJson, and the chosen status label, which is inserted as it is.
	 */
	public String getData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"name\":\""
				+ MyTools.stringtoJson(projcetName.getText().toString().trim())
				+ "\",");
		sb.append("\"applicationstate\":\""
				+ applicationStatus.getSelectedItem().toString() + "\"");
		sb.append("}");
		return sb.toString();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back closes the form without a result and consumes the key; other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
