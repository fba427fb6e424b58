/*
 * Collects the conditions for comparing employees' planned and actual collection amounts: a
 * year-month range, one department and employees from that department. It then passes them on as a
 * JSON-style string built by getData. onCreate runs initView and then initData, which wires the
 * listeners and reads the "interface" and "searchresult" extras into interType and searchresult.
 * The department and employee pickers return through onActivityResult, which keeps deptId,
 * participantIds and participantNames in step with the two text fields. On search,
 * validateInputData gates getData, and interType decides whether the string starts a new
 * comparison screen or is returned as this activity's result.
 */
package com.garratia.ibu.activity;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 
 * 员工计划达成回款额对比--查询页面
 *
 */
public class EmployeesFactAndPlanAmountComparisonSearchActivity extends BaseActivity {
	
	private ImageView gohome = null;
	
	private MyEditText chooseDepts;
	private MyEditText chooseEmployees;

	private Button  starttime;
	private Button  endtime;
	
	private Button  searchButton;
	
	private TextView topTextView=null;
	
	public final int SHOW_DATECHOOSE_DIALOG1=1;
	public final int SHOW_DATECHOOSE_DIALOG2=2;
	
	public static final int REQUESTCODE1=101;//部门选择
	public static final int REQUESTCODE2=102;//参与人选择
	
	private Dialog dialog;
	
	/**
	 * An empty string means no department is chosen yet; the employee field's click handler checks
	 * this before opening the employee picker.
	 */
	private String deptId ="";
	
	private ArrayList<String> participantIds = null;//参与人Ids
	private ArrayList<String> participantNames = null;//参与人
	
	private int interType = 1;//接口类型：1代表数据统计页面进入，2代表从员工回款达成额对比页面进入
	/**
	 * Kept only so that leaving through the home icon or the back key can hand the previous search
	 * string back to the comparison screen when interType is 2.
	 */
	private String  searchresult = "";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a user name, no layout is set and initView and initData never run, so every view
		// field stays null.
		if(Config.USERNAME != null){
			//去掉Activity上面的标题栏
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.employees_fact_plan_amount_comparison_search); 
			initView();
			initData();
		}
	}
	
	public void initView(){
		
		gohome = (ImageView) findViewById(R.id.leftImage);
		topTextView=(TextView) findViewById(R.id.toptext);
		chooseDepts = (MyEditText) this.findViewById(R.id.chooseDepts);
		chooseEmployees =  (MyEditText) this.findViewById(R.id.chooseEmployees);
		starttime = (Button) findViewById(R.id.starttime);
		endtime = (Button) findViewById(R.id.endtime);
		searchButton = (Button) findViewById(R.id.searchButton);
	}

	
	public void initData(){
		topTextView.setText("查看范围设置");
		participantIds = new ArrayList<String>();
		participantNames = new ArrayList<String>();
		
		gohome.setOnClickListener(new OnClickListener() {
			 public void onClick(View v) {
				 Intent intent = new Intent();
				// interType is read at click time, so the value loaded from the extras at the end
				// of initData applies even though this listener is set first.
				if(interType == 1){
					 intent.setClass(getApplicationContext(), DataStatisticsActivity.class);
				 }else if(interType == 2){
					 intent.setClass(getApplicationContext(), EmployeesFactAndPlanAmountComparisonActivity.class);
					 Bundle bundle = new Bundle();
					 bundle.putString("searchresult", searchresult);
					 intent.putExtras(bundle);
				 }
				 startActivity(intent);
				 finish(); 
		  	}
		});
		
		// getTime(0) gives January of the current year and getTime(1) gives the current month,
		// without zero padding; in month 7 the end button shows the year followed by "-7".
		starttime.setText(getTime(0));
		// Both index values end in showPicker, which tells the two buttons apart by view id.
		starttime.setOnClickListener(new DateChooseListener(1));	  
		
		endtime.setText(getTime(1));
		endtime.setOnClickListener(new DateChooseListener(2));	
		
		//查看部门
		chooseDepts.setInputType(InputType.TYPE_NULL); 
		// The input type was just set to TYPE_NULL, so the field takes no typing and acts as a
		// button that opens the department picker.
		chooseDepts.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(EmployeesFactAndPlanAmountComparisonSearchActivity.this, DeptChooseActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("flag", "employeefactAndplan");
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUESTCODE1);
			}
		});
		
		//查看员工
		chooseEmployees.setInputType(InputType.TYPE_NULL); 
		chooseEmployees.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Employees can only be chosen within a department. The current id and name lists
				// go along with the department id, and the picker's answer comes back in
				// onActivityResult under REQUESTCODE2.
				if(!"".equals(deptId)){
					Intent intent = new Intent();
					intent.setClass(EmployeesFactAndPlanAmountComparisonSearchActivity.this, PartnersChooseByDeptIdActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("deptId", deptId);
					bundle.putStringArrayList("participantIds", participantIds);
					bundle.putStringArrayList("participantNames", participantNames);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUESTCODE2);
				}else{
					Toast.makeText(EmployeesFactAndPlanAmountComparisonSearchActivity.this, 
							"请先选择查看部门", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		//搜索
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (validateInputData()) {//检测查询条件符合要求
					
					Intent intent = new Intent(EmployeesFactAndPlanAmountComparisonSearchActivity.this,
							EmployeesFactAndPlanAmountComparisonActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("searchresult", getData());
					intent.putExtras(bundle);
					// With interType 1 a new comparison screen is started. With 2 the string
					// becomes this activity's result for the screen that started it. finish runs
					// in both cases.
					if( interType == 1){
						startActivity(intent);
					}else if( interType  == 2){
						setResult(RESULT_OK, intent);//返回查询条件
					}
					
					finish();
				}
			}
		});
		
		// 获取传入参数
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt returns 0 when the key is absent, and 0 matches neither branch in the
			// click and back handlers.
			this.interType = bundle.getInt("interface");
			try{
				this.searchresult = bundle.getString("searchresult");
			}catch(Exception e){
			}
		}
	}
	
	

	/**
	 * Relies on both buttons holding "year-month" text, as written by getTime and the pickers; the
	 * year is the part before the first '-', and the month is the part after it. Checks run in a
	 * fixed order and only the first failure is shown. For example, start month 5 and end month 3
	 * of the same year trigger the second toast, while equal months pass.
	 */
	private boolean validateInputData() {
		boolean flage = false;
		String starttimeStr = starttime.getText().toString().trim();
		// 结束时间
		String endtimeStr = endtime.getText().toString().trim();
		String deptStr = chooseDepts.getText().toString().trim();
		String empStr = chooseEmployees.getText().toString().trim();
		
		// 如果开始和结束时间不在同一年，则return
		int startime1 = Integer.parseInt(starttimeStr.substring(0, starttimeStr.indexOf("-")));
		int endtime1 = Integer.parseInt(endtimeStr.substring(0, endtimeStr.indexOf("-")));
		
		int startime2 = Integer.parseInt(starttimeStr.substring(starttimeStr.indexOf("-") + 1, starttimeStr.length()));
		int endtime2 = Integer.parseInt(endtimeStr.substring(endtimeStr.indexOf("-") + 1, endtimeStr.length()));
		
		if (startime1 != endtime1) {
			Toast.makeText(this, "开始时间和结束时间必须在同一年", Toast.LENGTH_SHORT).show();
		}else if(startime2 > endtime2){
			Toast.makeText(this, "结束时间必须晚于开始时间", Toast.LENGTH_SHORT).show();
		}else if (deptStr.length() < 1) {	//部门不能为空
			Toast.makeText(this, "请选择要查看的部门", Toast.LENGTH_SHORT).show();
		} else if (empStr.length() < 1) {	//员工不能为空
			Toast.makeText(this, "请选择要查看的员工", Toast.LENGTH_SHORT).show();
		} else {
			flage = true;
		}
		return flage;
	}
	
	/**
	 * 
	 * 拼装时间：flag为1时取当前年月，否则取当前年的1月
	 */
	public String getTime(int flag) {
		  Calendar c = Calendar.getInstance();
		  int mYear = c.get(Calendar.YEAR); 
		   
		  int mMonth = 1;
		  if(flag == 1){
			  // Calendar.MONTH is zero-based, hence the +1; any flag other than 1 leaves the month
			  // at 1.
			  mMonth = c.get(Calendar.MONTH) + 1;
		  }
		
		  String month = mYear +"-"+ mMonth;

		  return month;
	}
	
	/**
	 * 接收部门和员工选择页面的返回值
	 */
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			case REQUESTCODE1:
				if(bundle != null){
					String newDeptId = bundle.getString("deptId");
					// A new or missing department id makes the old employee choice meaningless, so
					// both lists and the employee field are reset. Picking the same department
					// again keeps them.
					if(newDeptId == null || !newDeptId.equals(this.deptId)){
						participantIds = new ArrayList<String>();
						participantNames = new ArrayList<String>();
						chooseEmployees.setText("");
					}
					this.deptId = "";
					this.deptId = newDeptId;
					String deptNames = bundle.getString("deptName");
					// A missing name leaves the department field showing its previous text.
					if(deptNames!=null){
						chooseDepts.setText("");
						chooseDepts.setText(deptNames);
					}
				}
				break;
			case REQUESTCODE2:
				if(bundle != null){
					this.participantIds = bundle.getStringArrayList("participantIds");
					participantNames = bundle.getStringArrayList("participantNames");
					if(participantNames!=null){
						String participantsName = "";
						// Joins names with ';' and then drops the trailing separator: ["A","B"]
						// becomes "A;B;" and then "A;B". An empty list leaves "" and clears the
						// field, while a null list leaves the field untouched.
						for(String participantString:participantNames){
							participantsName=participantsName+participantString+";";
						}
						if(participantsName!=null&&!"".equals(participantsName)){
							participantsName=participantsName.substring(0, participantsName.length()-1);
						}
						chooseEmployees.setText(participantsName);
					
					}
				}
				break;
			}
		}
	}
	
	/**
	 * 
	 * 员工回款达成额对比--查询页面取值
	 **/
	public String getData() {
		// Builds JSON text by plain concatenation, with every value quoted as a string. For start
		// "Y-3", end "Y-6" and ids ["7","9"], it yields year "Y", startMonth "3", endMonth "6" and
		// employeeIds "7;9". Only the start year is sent, since validation requires both ends to
		// share a year.
		StringBuffer buffer = null;
		
		String startTime = starttime.getText().toString().trim();
		String endTime = endtime.getText().toString().trim();
		
		String employeesName = chooseEmployees.getText().toString().trim();
		
		String employeesId = "";
		if(participantIds!=null){
			for(String participantString:participantIds){
				employeesId=employeesId+participantString+";";
			}
			if(employeesId!=null&&!"".equals(employeesId)){
				employeesId=employeesId.substring(0, employeesId.length()-1);
			}
		}
		
		buffer = new StringBuffer();
		buffer.append("{");
		// Values are not escaped, so a name containing a quote would end up inside the text as is.
		buffer.append("\"year"+"\":\"" + startTime.substring(0, startTime.indexOf("-")) + "\",");
		buffer.append("\"startMonth"+"\":\"" + startTime.substring(startTime.indexOf("-") + 1, startTime.length()) + "\",");
		buffer.append("\"endMonth"+"\":\"" + endTime.substring(endTime.indexOf("-") + 1, endTime.length()) + "\",");
		
		buffer.append("\"deptmentId"+"\":\"" + deptId + "\",");
		buffer.append("\"employeeNames"+"\":\"" + (employeesName==null?"":employeesName)+ "\",");
		buffer.append("\"employeeIds"+"\":\"" + employeesId + "\"");
		buffer.append("}");
		Log.e("searchresult-->", buffer.toString());
		return buffer.toString();
	}
	
	/**
	 *键盘点击事件
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event){
		boolean flag=true;
		// The back key repeats the home icon's navigation and returns true, so the default back
		// handling does not also run.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			 Intent intent=new Intent();
			 if(interType == 1){
				 intent.setClass(getApplicationContext(), DataStatisticsActivity.class);
			 }else if(interType == 2){
				 intent.setClass(getApplicationContext(), EmployeesFactAndPlanAmountComparisonActivity.class);
				 Bundle bundle = new Bundle();
				 bundle.putString("searchresult", searchresult);
				 intent.putExtras(bundle);
			 }
			 startActivity(intent);
			 finish();
		}else{
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	
	/**
	 * 选择时间方法
	 * */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Serves the numeric dialog ids 1 and 2. The start dialog opens on day 1 of the current
		// month and the end dialog on today. Both write "year-(month+1)" and share the dialog
		// field with showPicker.
		Calendar c = Calendar.getInstance();
		switch (id) {
		case SHOW_DATECHOOSE_DIALOG1:
			
			OnDateSetListener dateListener1 = new OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
					starttime.setText(year + "-" + (month + 1));
				}
			};
			dialog = new DatePickerDialog(this, dateListener1, c.get(Calendar.YEAR), c.get(Calendar.MONTH),1);
			break;
		case SHOW_DATECHOOSE_DIALOG2:
			
			OnDateSetListener dateListener2 = new OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
					endtime.setText(year + "-" + (month + 1));
				}
			};
			dialog = new DatePickerDialog(this, dateListener2,c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			break;
		}
		return dialog;

	}

	
	public class DateChooseListener implements OnClickListener {
		private int index = 0;

		/**
		 * Both index values behave the same in onClick.
		 */
		private DateChooseListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			if (index ==1) {
				showPicker(v);
			} else if (index == 2) {
				showPicker(v);
			}
		}
	}
	
	/**
	 * 修改时间选择框,只展示年，月不展示日
	 * @param v
	 */
	public void showPicker(View v) {
		// Opens a date dialog seeded from the clicked button's current text, writes the chosen
		// year-month back to that same button, and then tries to hide one column of the picker.
		String datestr = "";
		if(v.getId() ==R.id.starttime){

			datestr = starttime.getText().toString().trim();
		}else{
			datestr = endtime.getText().toString().trim();
		}
		int year = 0;
		int month = 0;
		int day = 0;
		Calendar c =Calendar.getInstance();
		
		if(datestr!=null && !datestr.equals("")){
			
			// Parsing and reformatting pads the month, turning a text with month 3 into a
			// four-digit year, a dash and "03". The fixed offsets 0–4 and 5–7 then pick out year
			// and month. If parsing fails, only a stack trace is printed and the raw text is cut
			// at the same offsets.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM"); 
			try {
				datestr = df.format(df.parse(datestr));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			year = Integer.parseInt(datestr.substring(0, 4));
			month = Integer.parseInt(datestr.substring(5, 7));
			// The day only seeds the picker and is never written back.
			day = c.get(Calendar.DAY_OF_MONTH);

		}else{
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH) + 1;
			day = c.get(Calendar.DAY_OF_MONTH);
		}

		DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
				// v is the clicked button, captured by this listener, so each dialog updates only
				// the button that opened it.
				switch (v.getId()){
				case R.id.starttime:
					starttime.setText(year + "-" + (monthOfYear + 1));
					break;
				case R.id.endtime:
					endtime.setText(year + "-" + (monthOfYear + 1));
					break;
				default:
					break;
					
				}
			}
		};
		// DatePickerDialog months are zero-based, so the one-based month from the text is reduced
		// by one.
		dialog = new DatePickerDialog(this, onDateSetListener, year, month-1, day);
		dialog.show();
    	// The dialog must be shown first so that its decor view holds the DatePicker to search.
    	DatePicker dp = findDatePicker((ViewGroup) dialog.getWindow().getDecorView());
    	
		if (dp != null) {
			int sysVersion = Integer.parseInt(android.os.Build.VERSION.SDK); 
			System.out.println("Product Model: " + android.os.Build.MODEL + "," + android.os.Build.VERSION.SDK + "," + android.os.Build.VERSION.RELEASE +"sysVersion====" + sysVersion);
			// Below API level 11, the picker's first child holds the column views directly, and
			// its children 0 and 2 are compared by layout width. On newer levels the columns sit
			// one level deeper and the comparison is reversed. If neither layout matches, all
			// columns stay visible, and width3 is only logged.
			if(sysVersion < 11){
				int width = ((ViewGroup) dp.getChildAt(0)).getChildAt(0).getLayoutParams().width;
				int width2 = ((ViewGroup) dp.getChildAt(0)).getChildAt(2).getLayoutParams().width;
				int width3 = ((ViewGroup) dp.getChildAt(0)).getChildAt(1).getLayoutParams().width;
				Log.w("test", "width1===" + width + "width2===" + width2 + "width3===" + width3);
				if(width > width2){
					((ViewGroup) dp.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
				}else{
					((ViewGroup) dp.getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
				}
				System.out.println(1);
			}else if(dp.getChildAt(0) instanceof ViewGroup
					&& ((ViewGroup) dp.getChildAt(0)).getChildAt(0) instanceof ViewGroup
					&& ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildCount() > 2){
				int width = ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(0).getLayoutParams().width;
				int width2 = ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).getLayoutParams().width;
				int width3 = ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(1).getLayoutParams().width;
				Log.w("test", "width1===" + width + "width2===" + width2 + "width3===" + width3);
				if(width > width2){
					((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
				}else{
					((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
				}
				System.out.println(2);
			}
			
			
		}
	}

	/**
	 * 获取到DatePicker
	 * @param group
	 * @return
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		// Depth-first search that returns the first DatePicker found in child order, or null when
		// the group is null or contains none.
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
