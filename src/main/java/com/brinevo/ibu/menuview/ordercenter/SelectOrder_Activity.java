/*
 * Collects order query filters and returns the server's reply to the activity that launched it.
 * The filters are two date pickers, a state spinner and text fields for keyword, owner, remark and
 * the bounds of the unpaid amount. Pressing the query button runs selectData, which fills a
 * SelectOrderRequestModel, serializes it with Gson and posts it on a worker thread. The worker
 * sets requestRes and sends message 200. The handler then either calls setResult and finishes, or
 * shows a network toast when the reply is empty.
 */
package com.brinevo.ibu.menuview.ordercenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.google.gson.Gson;
import com.belvolin.activity.IBUMainActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.NetUtil;
import com.brinevo.ibu.utils.ToastUtils;
import com.brinevo.ibu.view.OrderFormView2;
import com.brinevo.ibu.view.TitleBarView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SelectOrder_Activity extends FragmentActivity implements View.OnClickListener {
	private Button bt_select; // 执行查询按钮
	private OrderFormView2 ddmx; // 订单明细
	private OrderFormView2 gsr; // 归属人
	private Button startdate; // 开始日期
	private Button enddate; // 结束日期
	private OrderFormView2 min; // 未回款范围最小值
	private OrderFormView2 max; // 未回款范围最大值
	private OrderFormView2 ddbz; // 订单备注
	private Spinner sp_state;
	private Gson gson;
	private String requestRes;
	private TitleBarView titleBarView;
	/**
	 * Stays empty until the spinner reaches position 1 or 2; going back to position 0 keeps the
	 * previous value, because onItemSelected sets it only for those two positions.
	 */
	private String choosestate = "";
	/**
	 * Built by selectData and read by the worker thread.
	 */
	String map = "";

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				// An empty requestRes comes from the catch block in selectData; any other text is
				// passed back as the result.
				if (requestRes.length() > 0) {
					Intent intent = new Intent();
					intent.setClass(SelectOrder_Activity.this,
							IBUMainActivity.class);
					intent.putExtra("result", requestRes);
					// The reply goes back to the caller under the "result" extra; the class set on
					// the intent starts nothing, because the intent is only handed to setResult.
					setResult(RESULT_OK,intent);
					finish();
				} else {
					ToastUtils.show(SelectOrder_Activity.this, "请检查网络连接", 0);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectorder);
		gson = new Gson();
		initView();
		initAction();
	}

	private void initAction() {
		// Position 0 is only a prompt and maps to no state.
		String[] choosedata = new String[] { "请选择状态", "已提交", "已取消" };

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.zcy_spinner_item, choosedata);

		adapter.setDropDownViewResource(R.layout.layout_list_spinner_item);

		sp_state.setAdapter(adapter);

		sp_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Position 1 sends state "1" and position 2 sends state "3".
				if (1 == position) {
					choosestate = "1"; // 已提交
				} else if (2 == position) {
					choosestate = "3"; // 已取消
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		bt_select.setOnClickListener(this);
		startdate.setOnClickListener(this);
		enddate.setOnClickListener(this);
	}

	private void initView() {
		titleBarView = (TitleBarView) findViewById(R.id.tbv_title);
		titleBarView.setTitle("订单查询范围");
		ddmx = (OrderFormView2) findViewById(R.id.ddmx);
		gsr = (OrderFormView2) findViewById(R.id.gsr);
		ddbz = (OrderFormView2) findViewById(R.id.ddbz);
		min = (OrderFormView2) findViewById(R.id.min);
		max = (OrderFormView2) findViewById(R.id.max);
		bt_select = (Button) findViewById(R.id.bt_select);
		sp_state = (Spinner) findViewById(R.id.projectstate);
		startdate = (Button) findViewById(R.id.startdate);
		enddate = (Button) findViewById(R.id.enddate);

		// Both buttons show today's date, but start and end stay null until a date is picked, so
		// these first dates are never sent.
		startdate.setText(getYMD());
		enddate.setText(getYMD());

		ddmx.setHintContent("请输入订单关键字");
		gsr.setHintContent("请输入归属人姓名");
		ddbz.setHintContent("请输入订单备注关键字");
		min.setHintContent("未回款最小值");
		max.setHintContent("未回款最大值");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.startdate:
			// The picker always opens at the current date, whatever the button shows.
			new SlideDateTimePicker.Builder(getSupportFragmentManager())
					.setListener(listener).setInitialDate(new Date()).build()
					.show();
			break;
		case R.id.enddate:
			new SlideDateTimePicker.Builder(getSupportFragmentManager())
					.setListener(listener2).setInitialDate(new Date()).build()
					.show();
			break;
		case R.id.bt_select:
			selectData();
			break;
		default:
			break;
		}
	}

	private SlideDateTimeListener listener = new SlideDateTimeListener() {
		@Override
		public void onDateTimeSet(Date date) {
			startdate.setText(mFormatter.format(date));
			// The stored value keeps the trailing space from mFormatter.
			start = mFormatter.format(date);
		}

		@Override
		public void onDateTimeCancel() {
		}
	};

	private SlideDateTimeListener listener2 = new SlideDateTimeListener() {
		@Override
		public void onDateTimeSet(Date date) {
			enddate.setText(mFormatter.format(date));
			end = mFormatter.format(date);
		}

		@Override
		public void onDateTimeCancel() {
		}
	};

	/**
	 * The pattern ends with a space, so every formatted date ends with one, and month and day are
	 * zero-padded, unlike getYMD.
	 */
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd ");

	public String start;
	public String end;

	/**
	 * 执行查询
	 */
	private void selectData() {
		SelectOrderRequestModel sorm = new SelectOrderRequestModel();
		// Any other value, including the initial empty string, leaves stateFlag null.
		if (choosestate.equals("1") || choosestate.equals("3")) {
			sorm.stateFlag = choosestate;
		}
		// A query always asks for the first page.
		sorm.currentpage = "1";
		if (!TextUtils.isEmpty(gsr.getContent())) {
			sorm.ownerName = gsr.getContent();
		}
		if (!TextUtils.isEmpty(max.getContent())) {
			// The field labelled maximum fills notReceipt, and the one labelled minimum fills
			// endNotReceipt, as coded below.
			sorm.notReceipt = max.getContent();
		}
		if (!TextUtils.isEmpty(start)) {
			sorm.startDate = start;
		}
		if (!TextUtils.isEmpty(end)) {
			sorm.endDate = end;
		}
		if (!TextUtils.isEmpty(min.getContent())) {
			sorm.endNotReceipt = min.getContent();
		}
		if (!TextUtils.isEmpty(ddbz.getContent())) {
			sorm.notes = ddbz.getContent();
		}
		if (!TextUtils.isEmpty(ddmx.getContent())) {
			sorm.title = ddmx.getContent();
		}
		// By default Gson leaves out null fields, so any criterion that was not set is missing
		// from the JSON.
		String toJson = gson.toJson(sorm);
		map = "username=" + Config.USERNAME;
		// Only the JSON part goes through NetUtil.encode; the username is added as it is.
		map += "&data=" + NetUtil.encode(toJson);
		// The request runs on a worker thread. If it throws, an empty result is posted so the
		// network toast is shown.
		new Thread() {
			// requestRes is written here and read by the handler after message 200.
			public void run() {
				try {
					requestRes = NetUtil.HttpPost(Config.GETALLPRODUCTORDERLIST,
							map, 10012);
					Log.i("TAGS", requestRes);
					Message message = new Message();
					message.what = 200;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					requestRes = "";
					handler.sendEmptyMessage(200);
				}
			};
		}.start();
	}

	/**
	 * Its field names become the JSON keys of the request data.
	 */
	public class SelectOrderRequestModel {
		public String ownerName;
		public String notes;
		public String title;
		public String startDate;
		public String endDate;
		public String notReceipt;
		public String endNotReceipt;
		public String stateFlag;
		public String currentpage;
	}

	/**
	 * Calendar.MONTH counts from zero, hence the +1; there is no zero padding, so March 5 gives
	 * yyyy-3-5.
	 */
	public String getYMD() {
		Calendar now = Calendar.getInstance();
		String year = now.get(Calendar.YEAR) + "";
		String month = (now.get(Calendar.MONTH) + 1) + "";
		String day = now.get(Calendar.DAY_OF_MONTH) + "";
		return year + "-" + month + "-" + day;
	}
}
