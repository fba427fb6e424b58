/*
 * Shows an advanced search form for work reports and returns the chosen criteria to the activity
 * that started it. The launching intent supplies tabcurrent (1 daily, 2 weekly, 3 monthly) and a
 * spinner position; only the daily tab shows the project/employee selector and the share option.
 * An employee is picked through MyGroupChooseActivity and a date through a DatePickerDialog. On
 * submit, getData turns the form into a JSON string, which is returned with the employee name
 * under RESULT_OK before the activity finishes.
 */
package com.garratia.ibu.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.view.MyEditText;

import java.util.Calendar;

/**
 * 工作报告高级搜索界面
 * 
 */
public class WorkReportSearchActivity extends BaseActivity {

	private ImageView gohome = null;
	private TextView topTextView = null;
	private Button button1 = null;
	private MyEditText projectName = null;
	private MyEditText chooseEmployees = null;
	/**
	 * Request code for the employee chooser started from the employee field.
	 */
	public static final int REQUESTCODE1 = 101; // 选择员工的请求码

	/**
	 * Set from the chooser result and sent as employeeId; it stays "" if no employee was chosen.
	 */
	private String partnerid = "";
	/**
	 * Static, so it outlives a single instance; onCreate resets it to null so a name from an
	 * earlier search is not returned.
	 */
	public static String partnerName = null;
	/**
	 * 1 daily, 2 weekly, 3 monthly; defaults to 1 when the intent carries no value.
	 */
	private int tabcurrent = 1;
	/**
	 * Set by the spinner: 0 for a project search, 1 for an employee search.
	 */
	private int searchFlag = 0;
	/**
	 * Sent as the "ishare" text; only the radio group shown on the daily tab changes it.
	 */
	private String ishare = "true";
	private Spinner selectway = null;
	private RelativeLayout tabproject;
	private RelativeLayout tabproject2;
	private RelativeLayout rlselect;
	private RelativeLayout tabshare;
	private String[] progresses = { "请选择", "按项目查询", "按员工查询" };
	/**
	 * Spinner index, first read from the intent; getData treats any value up to 1, including the
	 * "请选择" placeholder, as a project search.
	 */
	private int positions = 0;

	private Bundle bundle;
	private Button date;
	// 是否分享
	private RadioGroup isSharerg;
	private RadioButton is_share_true, is_share_flase;

	/**
	 * Zero-padded parts written by getTime and the date dialog; getData reads the date button
	 * text, not these fields.
	 */
	String month;
	String day;
	String year;

	public final int SHOW_DATECHOOSE_DIALOG1 = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no logged-in user, no layout is set and nothing is initialized, so the window stays
		// empty.
		if (Config.USERNAME != null) {
			partnerName = null;
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.workreportsearch);// 高级搜索
			initView();
			initData();
		}
	}

	public void initView() {
		gohome = (ImageView) findViewById(R.id.leftImage);
		topTextView = (TextView) findViewById(R.id.toptext);
		projectName = (MyEditText) findViewById(R.id.projectname);
		chooseEmployees = (MyEditText) findViewById(R.id.chooseEmployees);
		tabproject = (RelativeLayout) findViewById(R.id.tabproject);

		tabproject2 = (RelativeLayout) findViewById(R.id.tabproject2);

		rlselect = (RelativeLayout) findViewById(R.id.rlselect);

		selectway = (Spinner) findViewById(R.id.selectway);

		date = (Button) findViewById(R.id.date);
		tabshare = (RelativeLayout) findViewById(R.id.tabshare);
		isSharerg = (RadioGroup) findViewById(R.id.isSharerg);
		is_share_true = (RadioButton) findViewById(R.id.is_share_true);
		is_share_flase = (RadioButton) findViewById(R.id.is_share_false);
		button1 = (Button) findViewById(R.id.button_update);

	}

	public void initData() {
		topTextView.setText(R.string.searchword);

		gohome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				WorkReportSearchActivity.this.finish();
			}
		});

		// Without extras, tabcurrent stays 1 and positions stays 0, but none of the section
		// visibility below is applied.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			tabcurrent = bundle.getInt("tabcurrent", 1);
			positions = bundle.getInt("position", 0);
			if (tabcurrent == 1) {
				rlselect.setVisibility(View.VISIBLE);
				tabproject.setVisibility(View.VISIBLE);
				tabproject2.setVisibility(View.VISIBLE);
				tabshare.setVisibility(View.VISIBLE);
				is_share_true.setSelected(true);
				isSharerg
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								if (checkedId == is_share_true.getId()) {
									ishare = "true";
								} else if (checkedId == is_share_flase.getId()) {
									ishare = "false";
								}
							}
						});
			} else {
				tabproject2.setVisibility(View.VISIBLE);
				tabproject.setVisibility(View.GONE);
				rlselect.setVisibility(View.GONE);
				tabshare.setVisibility(View.GONE);
			}
		}
		
		
		// TYPE_NULL keeps the keyboard from editing this field, so its text only comes from the
		// chooser result.
		chooseEmployees.setInputType(InputType.TYPE_NULL);				
		chooseEmployees.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Reacts only on ACTION_UP so that one tap opens one chooser. Returning
						// false lets the view still process the touch.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("flag","workreportsearch");
							intent.putExtras(bundle);
							intent.setClass(getApplicationContext(),MyGroupChooseActivity.class);
							startActivityForResult(intent, REQUESTCODE1);
							
						}
						return false;
					}
				});
		// getTime reads tabcurrent, so it must run after tabcurrent is read from the extras; the
		// monthly tab gets "year-month" and the other tabs get "year-month-day".
		date.setText(getTime(2));
		date.setOnClickListener(new DateChooseListener(1));

		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Blocks submission only when an employee is chosen and the date text is empty;
				// the date starts prefilled, so this only happens if that text was cleared.
				if (!"".equals(chooseEmployees.getText().toString().trim()) && "".equals(date.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), "请选择查询日期", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent();
					// The class set on the intent only travels with the result; setResult does not
					// start that activity.
					if (tabcurrent == 1) {
						intent.setClass(getApplicationContext(), DaysheetActivity.class);
						System.out.println("----tabcurrent == 1--->");
					} else if (tabcurrent == 2) {
						intent.setClass(getApplicationContext(),WeeksheetActivity.class);
					} else if (tabcurrent == 3) {
						intent.setClass(getApplicationContext(),MonthsheetActivity.class);
					}
					System.out.println("---->>>>>:partnername:" + partnerName);
					Bundle bundle = new Bundle();
					// "searchresult" carries the getData JSON; partnerName may be null when no
					// employee was chosen.
					bundle.putString("searchresult", getData());
					bundle.putString("partnerName", partnerName);
					intent.putExtras(bundle);
					// The result goes back to the tab host, which forwards it to the list shown in
					// its current tab.
					setResult(RESULT_OK, intent);// 结果返回
					finish();
				}
					
			}
		});

		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, progresses);
		spinnerAdapter
				.setDropDownViewResource(R.layout.layout_list_spinner_item);
		selectway.setAdapter(spinnerAdapter);

		 selectway.setOnItemSelectedListener(new
		 AdapterView.OnItemSelectedListener() {
	
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				positions = position;
				// Positions 0 and 1 both mean a project search (searchFlag 0); position 2 means an
				// employee search (searchFlag 1).
				if (position == 0) {
					tabproject.setVisibility(View.VISIBLE);
					tabproject2.setVisibility(View.GONE);
					searchFlag = 0;
				} else if (position == 1) {
					tabproject.setVisibility(View.VISIBLE);
					tabproject2.setVisibility(View.GONE);
					searchFlag = 0;
				} else if (position == 2) {
					tabproject.setVisibility(View.GONE);
					tabproject2.setVisibility(View.VISIBLE);
					searchFlag = 1;
				}else if(position == 3){
					tabproject.setVisibility(View.GONE);
					tabproject2.setVisibility(View.VISIBLE);
					searchFlag = 2;
				}
				// On the weekly and monthly tabs, the employee row is shown and the project row
				// hidden, whatever option is selected.
				if (tabcurrent != 1) {
					tabproject.setVisibility(View.GONE);
					tabproject2.setVisibility(View.VISIBLE);
				}
			}
	
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		 });
		 // Applies the position from the intent, so visibility and searchFlag follow it once the
		 // listener fires.
		 selectway.setSelection(positions);
	}

	/**
	 * Calendar.MONTH is zero-based, hence the "+1". An index of 1 forces day 1, and any other
	 * index keeps today. The padded fields are stored, but the returned string is unpadded: "Y-M"
	 * on the monthly tab, otherwise "Y-M-D".
	 */
	public String getTime(int index) {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);// 取当前时间
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		if (index == 1) {
			day = 1;
		}
		if (10 > month) {
			this.month = "0" + (month + 1);
		} else {
			this.month = String.valueOf(month + 1);
		}
		if (10 > day) {
			this.day = "0" + day;
		} else {
			this.day = String.valueOf(day);
		}
		this.year = String.valueOf(year);
		if (tabcurrent == 3) {
			return year + "-" + (month + 1);
		} else {
			return year + "-" + (month + 1) + "-" + day;
		}
	}

	/**
	 * Only index 1 opens a dialog; any other index makes the click do nothing.
	 */
	public class DateChooseListener implements View.OnClickListener {
		private int index;

		private DateChooseListener(int index) {
			this.index = index;
		}

		public void onClick(View v) {
			if (index == 1) {
				showDialog(SHOW_DATECHOOSE_DIALOG1);
			}
		}
	}

	/**
	 * Builds the JSON by string concatenation; only the project name has its backslashes and
	 * quotes escaped, and the other values are inserted as they are. Daily and weekly searches
	 * with positions ≤ 1 send the project fields; positions 2 sends an empty projectName. The
	 * monthly branch sends no searchFlag or ishare, and it appends "-01" to the "Y-M" date text,
	 * so "Y-M" becomes "Y-M-01".
	 */
	public String getData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		if (tabcurrent <= 2) {
			if (positions <= 1) {
				// 项目查询，项目名称转义后拼入JSON
				String project = projectName.getText().toString().trim()
						.replace("\\", "\\\\").replace("\"", "\\\"");
				sb.append("\"projectName\":\"" + project + "\",");
				sb.append("\"reportDate\":\"" + date.getText().toString().trim() + "\",");
				sb.append("\"employeeId\":\"" + partnerid + "\",");
				sb.append("\"searchFlag\":\"" + searchFlag + "\",");
				sb.append("\"ishare\":\"" + ishare + "\"");
			}else{
				// 员工查询
				sb.append("\"employeeId\":\"" + partnerid + "\",");
				sb.append("\"reportDate\":\"" + date.getText().toString().trim() + "\",");
				sb.append("\"projectName\":\"" + "" + "\",");
				sb.append("\"searchFlag\":\"" + searchFlag + "\",");
				sb.append("\"ishare\":\"" + ishare + "\"");
			}
		} else {
			// 月报查询（月报只有按员工查询）
			sb.append("\"employeeId\":\"" + partnerid + "\",");
			sb.append("\"reportDate\":\"" + date.getText().toString().trim() + "-01" + "\",");
			sb.append("\"projectName\":\"" + "" + "\"");
		}
		sb.append("}");
		return sb.toString();
	}

	/** 控制返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtn = false;
		// Back finishes without calling setResult, so the caller receives RESULT_CANCELED and
		// ignores the search.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			rtn = true;
		} else {
			rtn = super.onKeyDown(keyCode, event);
		}
		return rtn;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only accepted choices are applied; a cancelled chooser leaves the previous employee
		// selection in place.
		if (resultCode == RESULT_OK) {
			bundle = data.getExtras();
			switch (requestCode) {
			case REQUESTCODE1:
				if (bundle != null) {
					partnerid = bundle.getString("partnerid");
					partnerName = bundle.getString("partnername");
					// Cleared first so that a null name leaves the field empty rather than keeping
					// the old name.
					chooseEmployees.setText("");
					if (null != partnerName) {
						chooseEmployees.setText(partnerName);					
					}
				}
				break;
			}
		}
	}

	/**
	 * 创建日期选择对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// The picker opens on today's date; showDialog reuses this dialog on later calls for the
		// same id.
		Calendar calendar = Calendar.getInstance();
		switch (id) {
		case SHOW_DATECHOOSE_DIALOG1:
			DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker datePicker, int year,
						int month, int day) {
					// Monthly searches keep only the year and month; the picker's zero-based month
					// is shifted by one, so month index 6 is shown as "Y-7".
					if (tabcurrent == 3) {
						date.setText(year + "-" + (month + 1));
						if (10 > month) {
							WorkReportSearchActivity.this.month = "0"
									+ (month + 1);
						} else {
							WorkReportSearchActivity.this.month = String
									.valueOf(month + 1);
						}
					} else {
						if (10 > month) {
							WorkReportSearchActivity.this.month = "0"
									+ (month + 1);
						} else {
							WorkReportSearchActivity.this.month = String
									.valueOf(month + 1);
						}
						if (10 > day) {
							WorkReportSearchActivity.this.day = "0" + day;
						} else {
							WorkReportSearchActivity.this.day = String
									.valueOf(day);
						}
						WorkReportSearchActivity.this.year = String
								.valueOf(year);
						// Same unpadded "Y-M-D" format that getTime returns, matching what getData
						// reads for daily and weekly searches.
						date.setText(year + "-" + (month + 1) + "-" + day);
					}
				}
			};
			dialog = new DatePickerDialog(this, dateListener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			break;
		default:
			break;
		}
		return dialog;
	}

}
