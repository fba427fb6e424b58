/*
 * Collects sales-plan search filters and returns them to the caller as a JSON string. The screen
 * has department and employee text fields and two date buttons, and both dates start at the first
 * day of the current month. Each date button calls showDialog with 1 or 2, and onCreateDialog
 * builds the matching DatePickerDialog that rewrites the button text. The update button packs the
 * values from getData into the "searchresult" extra and finishes with RESULT_OK. The back key or
 * the back image finish without a result, so the caller receives RESULT_CANCELED.
 */
package com.garratia.ibu.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.view.MyEditText;

import java.util.Calendar;

import org.json.JSONObject;

public class SalePlanSearchActivity extends BaseActivity {
	public String strtypeId;        
	private MyEditText department;
	private MyEditText Officelerk ;
	private Button starttime ;
	private Button endtime;
	/**
	 * Month numbers from 1 to 12, set only when the user picks a start or end date.
	 */
	int monthstart;
	int monthend;
	private ImageView gohome = null;
	private TextView topTextView = null;
	private Button button1 = null;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	public final int SHOW_DATECHOOSE_DIALOG1 = 1;
	public final int SHOW_DATECHOOSE_DIALOG2 = 2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Config.USERNAME!=null){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.saleplansearch);
			initView();
			initData();
		}
	}
	public void initView() {
		gohome = (ImageView) findViewById(R.id.leftImage);
		topTextView = (TextView) findViewById(R.id.toptext);
		department = (MyEditText) findViewById(R.id.department);
		Officelerk = (MyEditText) findViewById(R.id.Officelerk);
		starttime = (Button) findViewById(R.id.starttime);
		endtime = (Button) findViewById(R.id.endtime);
		button1 = (Button) findViewById(R.id.button_update);
	}
	public void initData() {
		topTextView.setText(R.string.searchword);
		gohome.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	finish();                                      
	        }
	    });
		// getTime ignores its index, so both buttons start on the same date.
		starttime.setText(getTime(1));
		starttime.setOnClickListener(new DateChooseListener(1));   
		endtime.setText(getTime(2));
		endtime.setOnClickListener(new DateChooseListener(2));
		button1.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	Intent intent = new Intent(SalePlanSearchActivity.this, SalePlanActivity.class);
		  		Bundle bundle = new Bundle();
				 bundle.putString("searchresult", getData());
				 intent.putExtras(bundle);
				// setResult must come before finish so the caller sees the search string.
				setResult(Activity.RESULT_OK, intent);  
				finish();                                     
	        }
	    });
		
		
	}
	public String getTime(int index){
		
		java.util.Calendar calendar=java.util.Calendar.getInstance();
		
		int year=calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so March is 2 and becomes 3 here.
		int month=calendar.get(Calendar.MONTH)+1;
		String strgetMonth=String.valueOf(month);
		// Pads single-digit months: 3 becomes "03", so March gives "YYYY-03-01".
		if(10>month)
			strgetMonth="0"+strgetMonth;
		return year + "-" + strgetMonth+"-"+"01";
		
	}
	/**
	 * Name fields go through JSONObject.quote, which escapes quotes and backslashes. Dates are
	 * inserted raw because the button texts hold only digits and dashes. Example result:
	 * {"departmentname":"Sales","employeename":"","starttime":"YYYY-03-01","endtime":"YYYY-03-01"}.
	 */
	public String getData(){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"departmentname\":"+JSONObject.quote(department.getText().toString().trim())+",");
		sb.append("\"employeename\":"+JSONObject.quote(Officelerk.getText().toString().trim())+",");
		sb.append("\"starttime\":\""+starttime.getText().toString().trim()+"\",");
		sb.append("\"endtime\":\""+endtime.getText().toString().trim()+"\"");
		sb.append("}");
		return sb.toString();
	}
	
	 /**
	 * onPause 方法
	 */
	public void onPause(){
		super.onPause();
	}
			
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Maps a button to dialog id 1 or 2; any other index does nothing.
	 */
	public class DateChooseListener implements View.OnClickListener{
		private int index;
		private DateChooseListener( int index){
			this.index = index;
		}
		public void onClick(View v) {
			
			if (index ==1){
				showDialog(1);		 
			}
			else if(index ==2){
				showDialog(2);
			}
		}	
	}
	/**
	 * Activity calls this only the first time an id is shown and then reuses the dialog, so the
	 * picker starts on the date of that first opening.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Calendar calendar = Calendar.getInstance();
		switch (id) {
			case SHOW_DATECHOOSE_DIALOG1: {

				OnDateSetListener dateListener = new  OnDateSetListener() {		
					public void onDateSet(DatePicker datePicker, int year, int month,
							int dayOfMonth) {
						// The month is padded but the day is not: month 3, day 5 gives "...-03-5".
						String strgetMonth=String.valueOf(month+1);
						if(10>month+1)
							strgetMonth="0"+strgetMonth;
						monthstart=Integer.valueOf(strgetMonth);
						starttime.setText(year + "-" + strgetMonth+"-"+dayOfMonth);
						

					}
				};
				dialog = new DatePickerDialog(this, dateListener,
						calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
								.get(Calendar.DAY_OF_MONTH));
			}
			break;
			case SHOW_DATECHOOSE_DIALOG2: {
				OnDateSetListener dateListener = new OnDateSetListener() {
					
					public void onDateSet(DatePicker datePicker, int year, int month,
							int dayOfMonth) {
						
						String strgetMonth=String.valueOf(month+1);
						if(10>month+1)
							strgetMonth="0"+strgetMonth;
						endtime.setText(year + "-" + strgetMonth+"-"+ dayOfMonth);
						monthend=Integer.valueOf(strgetMonth);
					}
				};
				dialog = new DatePickerDialog(this, dateListener,
						calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
								.get(Calendar.DAY_OF_MONTH));
			}
			break;
		}
		// Returns null for any id other than 1 or 2.
		return dialog;

     }
}
