/*
 * Runs the advanced enterprise payment-collection query screen, where the user picks contacts, a
 * date range and a client name before querying. Tapping the contact field opens the partner
 * chooser with request code 102 and sends the three parallel participant lists; onActivityResult
 * replaces those lists and shows the names joined by semicolons. Each date button opens
 * DateTimePicker, which writes the confirmed yyyy-MM-dd string into dateFrom or dateTo and onto
 * that button. The query button hands the participant names back as this activity's result and
 * closes it. getData and removeSpecialCharacter build and escape JSON-style text from field
 * contents.
 */
package com.brinevo.ibu.menuview.salesdata;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garratia.ibu.R;
import com.garratia.ibu.activity.PartnersChooseActivity;
import com.garratia.ibu.activity.SaleDataListActivity;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.view.MyEditText;
import com.brinevo.ibu.activity.ObjectActivity;
import com.brinevo.ibu.view.TitleBarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class AdvancedEnterpriseSelect_Activity extends ObjectActivity implements View.OnClickListener{
	/**
	 * These three lists run in parallel, so index i in each describes the same participant;
	 * onActivityResult swaps all three for the chooser's lists.
	 */
	public ArrayList<String> participantIds = new ArrayList<String>();
	public ArrayList<String> participantNames = new ArrayList<String>();
	public ArrayList<String> participantPhones = new ArrayList<String>();
	private MyEditText clientelename;
	private Button datefrom,dateto,button_select;
	private MyEditText choosecontact;
	/**
	 * dateFrom and dateTo hold yyyy-MM-dd strings and stay empty until a date is picked; date and
	 * fomatDate are scratch values written by the picker callbacks.
	 */
	private String dateFrom = "",dateTo = "",date,fomatDate;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advancedenterpriseselect);
		// initView must run first, because initAction registers listeners on the view fields that
		// initView assigns.
		initView();
		initAction();
	}

	private void initAction() {
		choosecontact.setOnClickListener(this);
		datefrom.setOnClickListener(this);
		dateto.setOnClickListener(this);
		button_select.setOnClickListener(this);
	}
	private void initView(){
		TitleBarView tbv_title = (TitleBarView) findViewById(R.id.tbv_title);
		tbv_title.setTitle("企业回款高级查询");
		choosecontact = (MyEditText) findViewById(R.id.p_owner);
		button_select=(Button)findViewById(R.id.button_select);
		// The start-date button uses id protectdate, and onClick and the picker callbacks test
		// that id to tell it apart from dateto.
		datefrom=(Button)findViewById(R.id.protectdate);
		dateto=(Button)findViewById(R.id.dateto);
		clientelename=(MyEditText)findViewById(R.id.clientelename);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Sends flag "pcSearch" and the current selection; the chooser's answer returns through
		// onActivityResult under request code 102.
		case R.id.p_owner: {// 选择联系人
			Intent intent = new Intent();
			intent.setClass(this, PartnersChooseActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("flag", "pcSearch");
			bundle.putStringArrayList("participantIds", participantIds);
			bundle.putStringArrayList("participantNames", participantNames);
			bundle.putStringArrayList("participantPhones", participantPhones);
			intent.putExtras(bundle);
			startActivityForResult(intent, 102);
			break;
		}
		// Both date buttons share one dialog, and the button passed in decides whether the pick
		// lands in dateFrom or dateTo.
		case R.id.protectdate://日期选择
			DateTimePicker(datefrom);			
			break;
		case R.id.dateto://日期选择
			DateTimePicker(dateto);			
			break;
		case R.id.button_select:{//进行查询
			String clienteName=clientelename.getText().toString();
			
	    	  // The result intent carries only participantNames under key "username"; setResult
	    	  // with RESULT_OK followed by finish delivers it to whichever activity started this
	    	  // screen for a result.
	    	  Intent intent = new Intent();
	          intent.setClass(getApplicationContext(),SaleDataListActivity.class);
	          intent.putStringArrayListExtra("username", participantNames);
	          setResult(RESULT_OK, intent);
	          finish();	
	          
			break;
		}

		default:
			break;
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any other request code, or a cancelled chooser, leaves the current selection and text
		// unchanged.
		if (resultCode == RESULT_OK && requestCode == 102) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				participantIds.clear();
				participantNames.clear();
				participantPhones.clear();
				// If the returned bundle lacks a key, the list becomes null, which is why the loop
				// below checks participantNames for null.
				participantIds = bundle.getStringArrayList("participantIds");
				participantNames = bundle
						.getStringArrayList("participantNames");
				participantPhones = bundle
						.getStringArrayList("participantPhones");
				String circularizers = "";
				if (participantNames != null && participantNames.size() > 0) {

					// Each name gets a trailing semicolon, so names "Li" and "Wang" become
					// "Li;Wang;".
					for (int i = 0; i < participantNames.size(); i++) {
						circularizers += (participantNames.get(i) + ";");
					}
				}
				// The field is cleared first, so an empty returned selection leaves it blank.
				choosecontact.setText("");

				if (circularizers != null && !"".equals(circularizers)) {
					choosecontact.setText(circularizers);
				}
			}
		}
	}
	 /*
     * 时间选择器方法
     */
	public void DateTimePicker(final TextView showTextView) {

		//取已选的截止日期，未选时用当前时间
		String datestr=dateto.getText().toString().trim();
		// The year and month for the dialog come from the dateto button's text no matter which
		// button was tapped; the day is always today's.
		Calendar c = Calendar.getInstance();
		int year;
		int month;
		int day;
		if (datestr!=null &&!datestr.equals("")) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		    try {
				// Reformatting normalizes the text to yyyy-MM-dd so the fixed offsets below apply,
				// taking characters 0–3 as the year and 5–6 as the month; if parsing fails, the
				// text is kept unchanged.
				datestr = df.format(df.parse(datestr));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		    year = Integer.parseInt(datestr.substring(0,4));			
		    month = Integer.parseInt(datestr.substring(5,7));
			day = c.get(Calendar.DAY_OF_MONTH);
		}else {
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH) + 1;
			day = c.get(Calendar.DAY_OF_MONTH);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 列表项来自自定义布局
		View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.datatiem_dialog, null);
		final DatePicker DatePicker1 = (DatePicker) textEntryView
				.findViewById(R.id.adddaysheet_datapick);
		TimePicker TimePicker1 = (TimePicker) textEntryView
				.findViewById(R.id.adddaysheet_timepick);
		// Only the date is picked, so the time picker is hidden.
		TimePicker1.setVisibility(View.GONE);
		// DatePicker months count from 0, so the 1-based month is decreased by one here and
		// increased again in the callbacks.
		DatePicker1.init(year, month - 1, day,
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Month and day are zero-padded, so month index 2 and day 7 produce
						// "<year>-03-07".
						int month = monthOfYear + 1;
						if (month < 10) {
							date = year + "-0" + month + "-"
									+ (dayOfMonth >= 10 ? dayOfMonth : ("0" + dayOfMonth));
							fomatDate=year + "-0" + month + "-"
									+ (dayOfMonth >= 10 ? dayOfMonth : ("0" + dayOfMonth));
						} else {
							date = year + "-" + month + "-"
									+ (dayOfMonth >= 10 ? dayOfMonth : ("0" + dayOfMonth));
							fomatDate=year + "-" + month + "-"
									+ (dayOfMonth >= 10 ? dayOfMonth : ("0" + dayOfMonth));
						}
						
						// The date field is updated on every change, but the button text is not;
						// only the confirm handler writes the label.
						if (showTextView.getId() == R.id.protectdate ) {
							dateFrom = date;
						} else if(showTextView.getId() == R.id.dateto ) {
							dateTo = date;
						}
					}
				});
		TimePicker1.setIs24HourView(true);
		/*
		 * 给对话框设置标题和自定义布局
		 */
		builder.setTitle("时间选择:");
		builder.setView(textEntryView);
		/*
		 * 添加确定按钮 与 取消按钮
		 */
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					// 按下确定按钮 执行的内容
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// date is read from this dialog's picker, so an unmoved picker still gives its date.
						int m = DatePicker1.getMonth() + 1;
						int d = DatePicker1.getDayOfMonth();
						date = DatePicker1.getYear() + (m < 10 ? "-0" : "-") + m
								+ (d < 10 ? "-0" : "-") + d;
						// The confirm path rebuilds the date with the same padding, stores it in
						// the matching field and shows it on the button.
						if (showTextView.getId() == R.id.protectdate) {
							dateFrom = date;
						} else if (showTextView.getId() == R.id.dateto) {
							dateTo = date;
						}
						showTextView.setText(date);
					}
				});
		// Cancel does nothing itself, so the button label keeps its previous text.
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					// 按下取消按钮 执行的内容
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				});
		
		/*
		 * 创建对话框
		 */
		builder.create().show();
	}
	/**
	 * 封装编辑框内容
	 * 
	 * @return
	 */
	public String getData() {
		// Builds a single-key object of the form {"clientelename":"..."}, with the trimmed client
		// name passed through MyTools.stringtoJson before it is quoted.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"clientelename\":\"" + MyTools.stringtoJson(clientelename.getText().toString().trim()) + "\"");//客户名称
		sb.append("}");
		return sb.toString();
	}

	/** 转义字符串中的双引号、反斜杠、斜杠和控制字符，并把 & 替换为 &amp
	 * @param s
	 * @return
	 */
	public String removeSpecialCharacter(String s) {
	    // The extra 20 characters of capacity leave room for some escapes before the builder must
	    // grow; a null s throws NullPointerException on s.length().
	    StringBuilder sb = new StringBuilder(s.length() + 20);
	    for (int i = 0; i < s.length(); i++) {
	        char ch;
	        // Each character is mapped on its own, so input a/b&c becomes a\/b&ampc.
	        switch (ch = s.charAt(i)) {
	        case '"':
	            sb.append("\\\"");
	            break;
	        case '\\':
	            sb.append("\\\\");
	            break;
	        case '/':
	            sb.append("\\/");
	            break;
	        case '\b':
	            sb.append("\\b");
	            break;
	        case '\f':
	            sb.append("\\f");
	            break;
	        case '\n':
	            sb.append("\\n");
	            break;
	        case '\r':
	            sb.append("\\r");
	            break;
	        case '\t':
	            sb.append("\\t");
	            break;
	        case '&':
	        	System.out.println("+++++++++++");
	            sb.append("&amp");
	            break;
	        default:
	            sb.append(ch);
	        }
	    }
	    return sb.toString();
	}
	
	
}
