/*
 * Builds a search form whose start and end months are shown as "year-month" text on two buttons
 * and whose departments are picked on a separate screen, defaulting to January through the current
 * month. On search it checks that both months are in the same year, that the start month is not
 * after the end month, and that a department is chosen, then packs the values into a JSON string
 * under "searchresult". The interType read from the launching intent decides whether that string
 * opens the result screen or is handed back as this activity's result. Back navigation also
 * follows interType, returning the earlier searchresult when it is 2. Month picking uses a
 * DatePickerDialog with one column hidden by walking its view tree.
 */
package com.garratia.ibu.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.view.MyEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DeptFactAndPlanAmountComparisonSearchActivity extends BaseActivity {

	/**
	 * 跳转到选择部门界面的requetcode
	 */
	public static final int REQUESTCODE = 100;
	/**
	 * 回退图片
	 */
	private ImageView gohome = null;
	/**
	 * 选择部门输入框
	 */
	private MyEditText chooseDepts = null;
	/**
	 * 结束月份
	 */
	private Button endtime = null;
	/**
	 * 开始月份
	 */
	private Button starttime = null;
	/**
	 * 查询按钮
	 */
	private Button searchButton;
	/**
	 * 顶部文字
	 */
	private TextView topTextView = null;
	/**
	 * 部门id串
	 */
	private String deptIds = "";
	/**
	 * 接口类型,1为从数据统计界面进入,2为从查询结果界面进入
	 */
	private int interType = 1;
	/**
	 * 选择参数后的查询结果,通过此界面加载显示该结果数据
	 */
	private String searchresult = "";
	/**
	 * 日期选择对话框
	 */
	private Dialog dialog = null;
	/**
	 * 开始日期选择对话框
	 */
	public final int SHOW_DATECHOOSE_DIALOG1 = 1;
	/**
	 * 结束日期选择对话框
	 */
	public final int SHOW_DATECHOOSE_DIALOG2 = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout and listeners are only set up when a user name is present, so otherwise the
		// activity stays empty; requestWindowFeature must run before setContentView or the
		// platform throws.
		if (Config.USERNAME != null) {
			// 去除标题栏
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dept_fact_plan_amount_comparison_search);

			initView();// 初始化控件
			initData();// 初始化加载数据
		}
	}

	/**
	 * 加载控件
	 */
	public void initView() {
		gohome = (ImageView) findViewById(R.id.leftImage);
		topTextView  = (TextView) findViewById(R.id.toptext);
		chooseDepts = (MyEditText) findViewById(R.id.chooseDepts);
		starttime = (Button) findViewById(R.id.starttime);
		endtime = (Button) findViewById(R.id.endtime);
		searchButton = (Button) findViewById(R.id.searchButton);
	}

	/**
	 * 方法的作用: 初始化加载数据
	 */
	public void initData() {
		// 设置头部中间文字
		topTextView.setText("查看范围设置");
		// 返回上一界面
		gohome.setOnClickListener(new View.OnClickListener() {
			// interType is read when the click happens, not when the listener is built, so the
			// value loaded at the end of initData applies here.
			public void onClick(View v) {
				Intent intent = new Intent();
				if (interType == 1) {
					intent.setClass(getApplicationContext(),
							DataStatisticsActivity.class);
				} else if (interType == 2) {
					intent.setClass(getApplicationContext(),
							DeptFactAndPlanAmountComparisonActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("searchresult", searchresult);
					intent.putExtras(bundle);
				}
				startActivity(intent);
				finish();
			}

		});
		
		// 默认开始日期为年初
		starttime.setText(getTime(0));
		// Both month buttons share one listener class; showPicker tells them apart by the clicked
		// view's id, not by the index passed here.
		starttime.setOnClickListener(new DateChooseListener(
				SHOW_DATECHOOSE_DIALOG1));

		// 默认结束日期为当前月份
		endtime.setText(getTime(1));
		endtime.setOnClickListener(new DateChooseListener(
				SHOW_DATECHOOSE_DIALOG2));

		// 部门选择(跳到部门选择界面)
		chooseDepts.setInputType(InputType.TYPE_NULL);

		// The input type is set to none above, so no keyboard opens and a tap only launches the
		// department chooser, whose reply arrives in onActivityResult under REQUESTCODE.
		chooseDepts.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DeptFactAndPlanAmountComparisonSearchActivity.this,
						DeptChooseActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("flag", "deptfactAndplan");
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUESTCODE);
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 验证输入的数据是否合理
				if (validateInputData()) {
					Intent intent = new Intent(
							DeptFactAndPlanAmountComparisonSearchActivity.this,
							DeptFactAndPlanAmountComparisonActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("searchresult", getData());
					intent.putExtras(bundle);
					// With interType 1 the result screen is started fresh; with 2 the same intent
					// becomes this activity's result so the caller can read the new parameters.
					if (interType == 1)
						startActivity(intent);
					else if (interType == 2)
						setResult(RESULT_OK, intent);
					finish();
				}
			}

		});

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt returns 0 when the key is absent, which matches neither navigation branch.
			interType = bundle.getInt("interface");
			try {
				searchresult = bundle.getString("searchresult");
			} catch (Exception e) {
			}
		}

	}
	
	/**
	 * 验证输入的数据是否合理
	 * 
	 * @return
	 */
	private boolean validateInputData() {
		boolean matchFlag = false;
		String startTimeStr = starttime.getText().toString().trim();
		String endTimeStr = endtime.getText().toString().trim();
		String deptSelectStr = chooseDepts.getText().toString().trim();
		// Each text is split at the first "-", so "Y-3" gives year Y and month 3 as integers.
		int startYear = Integer.parseInt(startTimeStr.substring(0,
				startTimeStr.indexOf("-")));
		int endYear = Integer
				.parseInt(endTimeStr.substring(0, endTimeStr.indexOf("-")));
		int startMonth = Integer.parseInt(startTimeStr.substring(
				startTimeStr.indexOf("-") + 1, startTimeStr.length()));
		int endMonth = Integer.parseInt(endTimeStr.substring(
				endTimeStr.indexOf("-") + 1, endTimeStr.length()));
		// getData sends only the start year, so a range spanning two years is rejected here.
		// Example: start "Y-2", end "Y-5" with a department chosen passes; start "Y-6", end "Y-5"
		// fails with the second toast.
		if (startYear != endYear) {
			Toast.makeText(
					DeptFactAndPlanAmountComparisonSearchActivity.this,
					"开始时间和结束时间必须在同一年", Toast.LENGTH_SHORT).show();
		} else if (startMonth > endMonth) {
			Toast.makeText(
					DeptFactAndPlanAmountComparisonSearchActivity.this, "结束时间必须晚于开始时间",
					Toast.LENGTH_SHORT).show();
		} else if (deptSelectStr.length() < 1) {
			Toast.makeText(DeptFactAndPlanAmountComparisonSearchActivity.this,
					"请选择要查看的部门", Toast.LENGTH_SHORT).show();
		} else{
			matchFlag = true;
		}
		return matchFlag;
	}

	/**
	 * 方法的作用:
	 * 获取日期。若参数为1，则返回当前年月，否则返回当年1月 日期以字符串返回(例：如2010-12)
	 * 
	 * @param span
	 * @return
	 */
	public String getTime(int span) {
		Calendar col = Calendar.getInstance();
		int year = col.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so March reads as 2 and the +1 gives 3; any span other
		// than 1 keeps month 1, giving "Y-1".
		int month = 1;
		if (span == 1)
			month = col.get(Calendar.MONTH) + 1;
		return year + "-" + month;
	}

	/**
	 * 方法的作用: 监听Acitvity跳转回来
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			case REQUESTCODE:
				if (bundle != null) {
					// deptIds holds the ids that getData sends, while the field shows the names;
					// both come from the same reply so they stay paired.
					deptIds = "";
					deptIds = bundle.getString("deptId");
					String deptNames = bundle.getString("deptName");
					if (deptNames != null) {
						// 部门选择框值清空
						chooseDepts.setText("");
						// 部门选择框值设置
						chooseDepts.setText(deptNames);
					}
				}
				break;
			}
		}
	}

	/**
	 * 获取查询参数，以Json字符串返回
	 * 
	 * @return
	 */
	public String getData() {
		String starttimeText = starttime.getText().toString().trim();
		String endtimeText = endtime.getText().toString().trim();
		String deptName = chooseDepts.getText().toString().trim();
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		// The year comes from the start time alone, relying on validateInputData having required
		// both months to share it. Output looks like
		// {"year":"Y","startMonth":"1","endMonth":"5","deptName":"...","deptId":"..."}; values are
		// inserted without escaping.
		sb.append("\"year\":\""
				+ starttimeText.substring(0, starttimeText.indexOf("-")) + "\",");
		sb.append("\"startMonth\":\""
				+ starttimeText.substring(starttimeText.indexOf("-") + 1,
						starttimeText.length()) + "\",");
		sb.append("\"endMonth\":\""
				+ endtimeText.substring(endtimeText.indexOf("-") + 1,
						endtimeText.length()) + "\",");
		sb.append("\"deptName\":\""
				+ (deptName == null ? "" : deptName) + "\",");
		sb.append("\"deptId\":\"" + deptIds + "\"");
		sb.append("}");
		return sb.toString();
	}

	@Override
	public boolean onKeyDown(int index, KeyEvent keyevent) {
		// Returning true consumes the back key so the default finish is skipped in favour of the
		// explicit navigation below.
		boolean flag = true;
		if (index == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			if (interType == 1) {
				intent.setClass(getApplicationContext(),
						DataStatisticsActivity.class);
			} else if (interType == 2) {
				intent.setClass(getApplicationContext(),
						DeptFactAndPlanAmountComparisonActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("searchresult", searchresult);
				intent.putExtras(bundle);
			}

			startActivity(intent);
			finish();
		} else {
			flag = super.onKeyDown(index, keyevent);
		}
		return flag;
	}

	/**
	 * 方法的作用:日期选择对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Calendar c = Calendar.getInstance();
		switch (id) {
		// Managed-dialog callback keyed by the two dialog ids; each listener writes the picked
		// month back as "year-month" with the zero-based month shifted by one.
		case SHOW_DATECHOOSE_DIALOG1:
			DatePickerDialog.OnDateSetListener dateListener1 = new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					starttime.setText(year + "-" + (monthOfYear + 1));
				}
			};

			// The start picker opens on day 1 of the current month, the end picker on today's
			// date.
			dialog = new DatePickerDialog(this, dateListener1, c.get(Calendar.YEAR),
					c.get(Calendar.MONTH), 1);

			break;
		case SHOW_DATECHOOSE_DIALOG2:
			DatePickerDialog.OnDateSetListener dateListener2 = new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					endtime.setText(year + "-" + (monthOfYear + 1));
				}
			};

			dialog = new DatePickerDialog(this, dateListener2, c.get(Calendar.YEAR),
					c.get(Calendar.MONTH), c.get(Calendar.DATE));
			break;
		}
		return dialog;

	}

	/**
	 * 日期选择类(选择日期只显示年和月)
	 */

	public class DateChooseListener implements View.OnClickListener {
		/**用于记录开始日期控件和结束日期控件*/
		private int index;
		
		/**
		 * index records which dialog id the listener was built for.
		 */
		private DateChooseListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			if (index == SHOW_DATECHOOSE_DIALOG1) {
				showPicker(v);
			} else if (index == SHOW_DATECHOOSE_DIALOG2) {
				showPicker(v);
			}
		}
	}
	

	/**
	 * 弹出只显示年月的日期选择框
	 * 
	 * @param v
	 */
	public void showPicker(View v) {
		String datestr;
		if (v.getId() == R.id.starttime) {
			datestr = starttime.getText().toString().trim();
		}else {
			datestr = endtime.getText().toString().trim();
		}
		Calendar c = Calendar.getInstance();

		int year = 0;
		int month = 0;
		int date = 0;
		if (datestr == null || datestr.equals("")) {
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH) + 1;
			date = c.get(Calendar.DAY_OF_MONTH);
		} else {
			// Parsing and reformatting with "yyyy-MM" pads the month, turning "Y-3" into "Y-03",
			// so the fixed substrings below read a two-digit month at positions 5–7 after a
			// four-digit year.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
			Date d = null;
			try {
				d = df.parse(datestr);
				datestr = df.format(d);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			year = Integer.parseInt(datestr.substring(0, 4));
			month = Integer.parseInt(datestr.substring(5, 7));
			// The day is taken from today since the button text carries no day.
			date = c.get(Calendar.DAY_OF_MONTH);
		}
		dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				switch (v.getId()) {
				case R.id.starttime:
					starttime.setText(year + "-" + (monthOfYear + 1));
					break;
				case R.id.endtime:
					endtime.setText(year + "-" + (monthOfYear + 1));
					break;
				}
			}
		}, year, month - 1, date);
		// The dialog must be shown before its decor view holds the DatePicker that the search
		// below looks for.
		dialog.show();
		DatePicker dp = findDatePicker((ViewGroup) dialog.getWindow()
				.getDecorView());
		if (dp != null) {

			System.out.println("Product Model: " + android.os.Build.MODEL + ","
					+ android.os.Build.VERSION.SDK + ","
					+ android.os.Build.VERSION.RELEASE + "sysVersion====" + Integer.parseInt(android.os.Build.VERSION.SDK));
			int sysVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
			// The spinner columns sit one ViewGroup deeper from SDK level 11 onward, so each
			// branch walks a different depth to reach the three children.
			if (sysVersion < 11) {

				int width1 = ((ViewGroup) dp.getChildAt(0)).getChildAt(0)
						.getLayoutParams().width;
				int width2 = ((ViewGroup) dp.getChildAt(0)).getChildAt(2)
						.getLayoutParams().width;

				int width3 = ((ViewGroup) dp.getChildAt(0)).getChildAt(1)
						.getLayoutParams().width;

				Log.w("test", "width1===" + width1 + "width2===" + width2
						+ "width3===" + width3);

				// The widths of the first and third columns are compared and one of those two is
				// hidden, leaving two visible columns.
				if (width1 > width2) {
					((ViewGroup) dp.getChildAt(0)).getChildAt(2).setVisibility(
							View.GONE);
				} else {
					((ViewGroup) dp.getChildAt(0)).getChildAt(0).setVisibility(
							View.GONE);
				}

				System.out.println(1);
			} else {

				int width1 = ((ViewGroup) ((ViewGroup) dp.getChildAt(0))
						.getChildAt(0)).getChildAt(0).getLayoutParams().width;
				int width2 = ((ViewGroup) ((ViewGroup) dp.getChildAt(0))
						.getChildAt(0)).getChildAt(2).getLayoutParams().width;

				int width3 = ((ViewGroup) ((ViewGroup) dp.getChildAt(0))
						.getChildAt(0)).getChildAt(1).getLayoutParams().width;

				Log.w("test", "width1===" + width1 + "width2===" + width2
						+ "width3===" + width3);

				// In this layout the choice is inverted: the first column is hidden when it is
				// wider, otherwise the third.
				if (width1 > width2) {
					((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
							.getChildAt(0).setVisibility(View.GONE);
				} else {
					((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
							.getChildAt(2).setVisibility(View.GONE);
				}
				System.out.println(2);
			}

		}
	}

	/**
	 * Depth-first search of the view tree that returns the first DatePicker found, or null when
	 * the group is null or contains none.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);

				if (child instanceof DatePicker) {
					return (DatePicker) child;

				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}

			}
		}
		return null;
	}
}
