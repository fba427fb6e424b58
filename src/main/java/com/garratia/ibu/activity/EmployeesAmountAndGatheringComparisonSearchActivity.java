/*
 * Collects a filter for a comparison of one of two amounts (department, employees, a year-month
 * and the amount kind) and hands it to the comparison screen as a JSON string built by hand in
 * getData. The department and employee fields are filled only from chooser screens started for a
 * result, and the employee chooser opens only after a department id has come back. The "interface"
 * extra read at the end of initData sets interType, which decides both the search flow and the
 * back flow: 1 starts the comparison screen or goes back to the statistics screen, and 2 returns
 * the filter as this activity's result or reopens the comparison screen with the earlier search
 * result. showPicker opens a date dialog and hides one of its spinner columns.
 */
package com.garratia.ibu.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.view.MyEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EmployeesAmountAndGatheringComparisonSearchActivity extends
		BaseActivity {
	/**
	 * Request codes that let onActivityResult tell the department chooser's answer (101) from the
	 * employee chooser's answer (102).
	 */
	public static final int REQUESTCODE1 = 101;
	public static final int REQUESTCODE2 = 102;
	private ImageView gohome = null;
	private MyEditText chooseDepts;
	private MyEditText chooseEmployees = null;
	private Button starttime = null;
	private Spinner amountorgathering = null;
	private TextView topTextView = null;
	/**
	 * Spinner labels; the selected position p becomes flag p + 1, so the first label sends type 1
	 * and the second sends type 2.
	 */
	private String[] amountandgatherings = { "  合同额", "  回款额" };
	private Button searchButton;
	/**
	 * Stays 1 until the spinner reports a selection, which matches the first label.
	 */
	private int flag = 1;
	/**
	 * An empty string means no department has been chosen yet; the employee field's click handler
	 * checks for it.
	 */
	private String deptId = "";
	private int interType = 1; // 接口标识，1-走查询接口，2-走比较页面返回接口
	/**
	 * Only passed back to the comparison screen when leaving in mode 2; the search button does not
	 * use it.
	 */
	private String searchresult = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout, views and listeners are set up only when Config.USERNAME is non-null;
		// otherwise the activity shows no content and its view fields stay null.
		if (Config.USERNAME != null) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.employees_amount_gathering_comparison_search);
			initView();
			initData();
		}
	}

	public void initView() {
		gohome = (ImageView) findViewById(R.id.leftImage);

		topTextView = (TextView) findViewById(R.id.toptext);
		chooseDepts = (MyEditText) findViewById(R.id.chooseDepts);
		chooseEmployees = (MyEditText) findViewById(R.id.chooseEmployees);
		amountorgathering = (Spinner) findViewById(R.id.amountorgathering);
		starttime = (Button) findViewById(R.id.starttime);
		searchButton = (Button) findViewById(R.id.searchButton);
	}

	public void initData() {
		topTextView.setText("查看范围设置");
		
		// Created here so the employee chooser receives non-null lists even before anything has
		// been picked.
		participantIds = new ArrayList<String>();
		participantNames = new ArrayList<String>();

		gohome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Same routing as the back key in onKeyDown, so the back arrow and the hardware
				// back key lead to the same screen.
				if (interType == 1) {
					intent.setClass(getApplicationContext(),
							DataStatisticsActivity.class);
				} else if (interType == 2) {
					intent.setClass(getApplicationContext(),
							EmployeesAmountAndGatheringComparisonActivity.class);

					Bundle bundle = new Bundle();
					bundle.putString("searchresult", searchresult);
					intent.putExtras(bundle);
				}
				startActivity(intent);
				finish();
			}
		});

		// 添加Spinner显示数据
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.zcy_spinner_item, amountandgatherings); // 新建一个适配器
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// 设置下拉列表展示模式
		amountorgathering.setAdapter(adapter);
		amountorgathering
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view,
							int position, long id) {
						// Position 0 gives flag 1 and position 1 gives flag 2; getData writes this
						// value as "type".
						flag = position + 1;

					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
					}
				});

		// getTime(0) yields the current year followed by "-1", so the field starts at January of
		// this year.
		starttime.setText(getTime(0));

		starttime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPicker(v);
			}
		});

		// TYPE_NULL keeps the keyboard from opening, so the field is filled only from the
		// chooser's result.
		chooseDepts.setInputType(InputType.TYPE_NULL);
		chooseDepts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(EmployeesAmountAndGatheringComparisonSearchActivity.this, DeptChooseActivity.class);
				Bundle bundle = new Bundle();
				// Tells the department chooser which screen is asking; the returned extras
				// "deptId" and "deptName" are read under REQUESTCODE1.
				bundle.putString("flag", "amountAndgathering");
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUESTCODE1);
			}
		});
		
		chooseEmployees.setInputType(InputType.TYPE_NULL);
		chooseEmployees.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The employee chooser is keyed by department, so without a department id only a
				// toast is shown.
				if (!"".equals(deptId)) {
					Intent intent = new Intent();
					intent.setClass(EmployeesAmountAndGatheringComparisonSearchActivity.this, PartnersChooseByDeptIdActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("deptId", deptId);
					// The current picks go to the chooser, and its result replaces both lists in
					// onActivityResult.
					bundle.putStringArrayList("participantIds", participantIds);
					bundle.putStringArrayList("participantNames", participantNames);
					
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUESTCODE2);
				}else{
					Toast.makeText(EmployeesAmountAndGatheringComparisonSearchActivity.this, "请先选择查看部门", Toast.LENGTH_SHORT).show();;
				}
			}
		});
		
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(validateInputData()){
					Intent intent = new Intent(EmployeesAmountAndGatheringComparisonSearchActivity.this, EmployeesAmountAndGatheringComparisonActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("searchresult", getData());
					bundle.putInt("flag", flag);
					intent.putExtras(bundle);
					// Mode 1 opens a new comparison screen; mode 2 hands the same extras back to
					// the caller that started this screen for a result. The screen finishes in
					// both cases.
					if (interType == 1) {
						startActivity(intent);
					} else if (interType == 2) {
						setResult(RESULT_OK, intent);
					}						
					finish();
				}
			}
		});

		// Read after the listeners are attached, which still works because those listeners read
		// interType and searchresult only when clicked. If "interface" is absent, getInt returns 0
		// and neither mode branch runs.
		Bundle bundle1 = getIntent().getExtras();
		if (bundle1 != null) {
			interType = bundle1.getInt("interface");
			try {
				searchresult = bundle1.getString("searchresult");					
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Checks the department first and then the employees, after trimming, and shows a toast only
	 * for the first empty field.
	 */
	private boolean validateInputData() {
		boolean value = false;
		String chooseDept =  chooseDepts.getText().toString().trim();
		String chooseEmployee =  chooseEmployees.getText().toString().trim();
		
		if(chooseDept.length()<1){
			Toast.makeText(this, "请选择要查看的部门", Toast.LENGTH_SHORT).show();
		}else if(chooseEmployee.length()<1){
			Toast.makeText(this, "请选择要查看的员工", Toast.LENGTH_SHORT).show();
		}else{
			value = true;
		}
		
		return value;
	}

	/**
	 * 返回"年-月"格式的时间：传1时为当前年月，否则为当前年的1月
	 * 
	 * @param month 1 表示取当前月
	 * @return 年-月
	 */
	public String getTime(int month) {
		String time = "";

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int monthTime = 1;
		if (month == 1) {
			// Calendar months are zero-based, so 1 is added; the month is not zero-padded, so
			// March gives "-3".
			monthTime = calendar.get(Calendar.MONTH) + 1;
		}
		time = year + "-" + monthTime;

		return time;
	}
	
	private ArrayList<String> participantIds = null;
	private ArrayList<String> participantNames = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			case REQUESTCODE1:
				if (bundle != null) {
					deptId = "";
					// Replaced with whatever the chooser returned for "deptId".
					deptId = bundle.getString("deptId");
					String deptNames = bundle.getString("deptName");
					// The department text changes only when the chooser sent a name, so a result
					// without a name keeps the old label.
					if(deptNames!=null){
						chooseDepts.setText("");
						chooseDepts.setText(deptNames);
					}
				}
				break;
			case REQUESTCODE2:
				if (bundle != null) {
					// The old lists are emptied and then replaced by the lists the chooser
					// returned.
					participantIds.clear();
					participantNames.clear();
					
					participantIds = bundle.getStringArrayList("participantIds");
					participantNames = bundle.getStringArrayList("participantNames");
					System.out.println("size=="+participantNames.size());
					if(participantNames!=null){
						String participantsName = "";
						// Names are joined with ";", and the trailing separator is cut below, so
						// ["A", "B"] becomes "A;B;" and then "A;B".
						for (String string : participantNames) {
							int j=1;
							System.out.println(j+++"---"+string);
							participantsName  += string+";";
						}
						chooseEmployees.setText("");
						if(participantsName!=null&&!"".equals(participantsName)){
							participantsName = participantsName.substring(0, participantsName.length() - 1);
						}
						chooseEmployees.setText(participantsName);
					}
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 获取输入的数据
	 */
	public String getData() {
		// Builds the JSON text by concatenation, and every value is written as a quoted string.
		String startTime = starttime.getText().toString().trim();
		String employeesName = chooseEmployees.getText().toString().trim();
		System.out.println("----"+employeesName);
		String employeesId= "";
		
		if(participantIds!=null){
			// Ids are joined the same way as the names in onActivityResult, so ["7", "9"] gives
			// "7;9", and an empty list gives "".
			for (String string : participantIds) {
				employeesId  += string+";";
			}
			if(employeesId!=null&&!"".equals(employeesId)){
				employeesId = employeesId.substring(0, employeesId.length() - 1);
			}
		}
		
		System.out.println("----"+employeesId);
		
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"type\":" + "\"" + flag + "\",");
		// The button text "Y-M" is split at its first '-', so "Y" becomes year and everything
		// after the dash becomes month. A text without '-' would make indexOf return -1.
		sb.append("\"year\":"
				+ "\""
				+ startTime.substring(0,
						startTime.indexOf("-")) + "\",");
		sb.append("\"month\":"
				+ "\""
				+ startTime.substring(startTime.indexOf("-") + 1,
						startTime.length()) + "\",");
		sb.append("\"deptmentId\":" + "\"" + deptId + "\",");
		sb.append("\"employeeNames\":" + "\"" + (employeesName==null?"":employeesName)+ "\",");
		sb.append("\"employeeIds\":" + "\"" + employeesId + "\"");
		sb.append("}");

		return sb.toString();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the back key itself using the same interType routing as the back arrow, and
		// returns true so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			if (interType == 1) {
				intent.setClass(getApplicationContext(),
						DataStatisticsActivity.class);
			} else if (interType == 2) {
				intent.setClass(getApplicationContext(),
						EmployeesAmountAndGatheringComparisonActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("searchresult", searchresult);
				intent.putExtras(bundle);
			}
			startActivity(intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private Dialog dialog;
	public final int SHOW_DATECHOOSE_DIALOG = 1;

	@Override
	protected Dialog onCreateDialog(int id) {

		// Builds the date dialog when it is requested by id SHOW_DATECHOOSE_DIALOG and starts it
		// on today's date; any other id returns whatever dialog was last stored.
		Calendar calendar = Calendar.getInstance();
		switch (id) {
		case SHOW_DATECHOOSE_DIALOG:
			DatePickerDialog.OnDateSetListener dateListener2 = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker datePicker, int year,
						int month, int dayOfMonth) {
					// DatePicker months are zero-based, so 1 is added to write a 1-based month.
					starttime.setText(year + "-" + (month + 1));

				}
			};
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int dayOfMonth = calendar.get(Calendar.DATE);

			dialog = new DatePickerDialog(this, dateListener2, year,
					month, dayOfMonth);

			break;
		}

		return dialog;
	}

	public void showPicker(View v) {
		String datestr = "";
		datestr = starttime.getText().toString().trim();
		final Calendar c = Calendar.getInstance();
		int year;
		int month;
		int day;
		// Parsing with "yyyy-MM" and formatting back zero-pads the month, for example "Y-3"
		// becomes "Y-03". This lets the fixed substrings [0,4) and [5,7) below read the year and
		// the month.
		if (datestr != null && !datestr.equals("")) {
			// 时间格式
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
			try {
				// datestr 转 date
				Date date1 = df.parse(datestr);
				// date 转回字符串
				datestr = df.format(date1);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			year = Integer.parseInt(datestr.substring(0, 4));
			month = Integer.parseInt(datestr.substring(5, 7));
			// Only the year and month come from the field; the day is always today's day of the
			// month.
			day = c.get(Calendar.DAY_OF_MONTH);
		} else {
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH) + 1;
			day = c.get(Calendar.DAY_OF_MONTH);
		}
		// Here month is 1-based, so month - 1 converts it to the zero-based month the dialog
		// expects.
		dialog = new DatePickerDialog(EmployeesAmountAndGatheringComparisonSearchActivity.this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int year,
							int monthOfYear, int dayOfMonth) {
						// v is the clicked view captured from showPicker's argument; only the
						// starttime button gets its text updated.
						switch (v.getId()) {
						case R.id.starttime:
							starttime.setText(year + "-" + (monthOfYear + 1));
							break;
						default:
							break;
						}
					}
				}, year, month - 1, day);

		dialog.show();
		// The picker is looked up after show(), so the search runs through the dialog's views
		// starting from its decor view.
		DatePicker dp = findDatePicker((ViewGroup) dialog.getWindow()
				.getDecorView());
		if (dp != null) {

			// Build.VERSION.SDK is the API level as a string. Below 11 the spinner columns are
			// direct children of the picker's first child; from 11 on they sit one level deeper,
			// which is why the two branches differ.
			int sysVersion = Integer.parseInt(Build.VERSION.SDK);
			System.out.println("Product Model: " + android.os.Build.MODEL + ","
					+ android.os.Build.VERSION.SDK + ","
					+ android.os.Build.VERSION.RELEASE + "sysVersion===="
					+ sysVersion);

			// 隐藏日期选择器中的"日"列，只保留年和月
			if (sysVersion < 11) {
				int width1 = ((ViewGroup) dp.getChildAt(0)).getChildAt(0)
						.getLayoutParams().width;
				int width2 = ((ViewGroup) dp.getChildAt(0)).getChildAt(2)
						.getLayoutParams().width;
				int width3 = ((ViewGroup) dp.getChildAt(0)).getChildAt(1)
						.getLayoutParams().width;

				Log.w("test", "width1===" + width1 + "width2===" + width2
						+ "width3===" + width3);
				// Compares the layout widths of the first and third columns. If the first is
				// wider, the third is hidden; otherwise the first is hidden.
				if (width1 > width2) {
					((ViewGroup) dp.getChildAt(0)).getChildAt(2)
							.setVisibility(View.GONE);
				} else {
					((ViewGroup) dp.getChildAt(0)).getChildAt(0)
							.setVisibility(View.GONE);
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

				if (width1 > width2) {
					((ViewGroup) ((ViewGroup) dp.getChildAt(0))
							.getChildAt(0)).getChildAt(0).setVisibility(
							View.GONE);
				} else {
					((ViewGroup) ((ViewGroup) dp.getChildAt(0))
							.getChildAt(0)).getChildAt(2).setVisibility(
							View.GONE);
				}
				System.out.println(2);
			}
		}
	}

	/**
	 * Searches depth-first in child order and returns the first DatePicker found, descending into
	 * nested groups; it returns null for a null group or when no picker exists.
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
