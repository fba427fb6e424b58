/*
 * Collects client search filters and returns them to the activity that started this one. onCreate
 * builds the views only when Config.USERNAME is set, and initData then wires them. The two date
 * buttons open a date dialog that updates the shared date and either dateFrom or dateTo. The owner
 * field opens a partner chooser, and its result refills the participant lists. The confirm button
 * packs the keyword, dates, project text, ids and names into a RESULT_OK intent and finishes.
 */
package com.garratia.ibu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belvolin.activity.IBUMainActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.view.MyEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class PersonClienteleSearchActivity extends BaseActivity {
	private ImageView gohome=null;
	private TextView topTextView=null;
	private MyEditText clientelename=null;
	private Button button1=null;
	private Button datefrom;
	private Button dateto=null;
	private MyEditText owner;
	private MyEditText cusPro;
	
	private ArrayList<String> participantIds=new ArrayList<String>();//选择过滤的ID
	private ArrayList<String> participantNames=new ArrayList<String>();//选择过滤的Name
	private ArrayList<String> participantPhones=new ArrayList<String>();
	/**
	 * These date filters go back to the caller. They stay empty until a picker value changes, so
	 * an untouched form returns empty dates even though both buttons show today.
	 */
	private String dateFrom="";
	private String dateTo="";
	/**
	 * Shared yyyy-MM-dd text: set to today in initData, to the button's text when a dialog opens,
	 * and to each date picked.
	 */
	String date;
	public String strtypeId;
    String fomatDate;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a user name, no layout or listener is set and the screen stays empty.
		if (Config.USERNAME != null) {
			// Android requires the no-title feature to be requested before setContentView, or it
			// throws.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 除去标题
			setContentView(R.layout.personclientelesearch);
			initView();
			initData();
		}
	}

	public void initView() {
		this.gohome=(ImageView) this.findViewById(R.id.leftImage);
		this.topTextView=(TextView) this.findViewById(R.id.toptext);
		this.clientelename=(MyEditText) this.findViewById(R.id.clientelename);
		this.button1=(Button) this.findViewById(R.id.button_update);
		this.datefrom=(Button) this.findViewById(R.id.protectdate);
		this.dateto=(Button) this.findViewById(R.id.dateto);
		this.owner=(MyEditText) this.findViewById(R.id.p_owner);
		this.cusPro=(MyEditText) this.findViewById(R.id.clientelepro);
	}

	public void initData() {
		this.topTextView.setText(R.string.searchword);
		gohome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// setResult only hands this intent back to the starting activity; IBUMainActivity
				// is named in it but not launched.
				Intent intent = new Intent(PersonClienteleSearchActivity.this,
						IBUMainActivity.class);
				Bundle bundle = new Bundle();
				String keyword = clientelename.getText().toString();
				// The keyword goes through removeSpecialCharacter, so a name such as a/b arrives
				// as a\/b.
				bundle.putString("searchresult", removeSpecialCharacter(keyword));
				bundle.putString("startDate", dateFrom);
				bundle.putString("endDate", dateTo);
				bundle.putString("cusPro", cusPro.getText().toString());
				// These are the lists last set by onActivityResult, and they are empty until the
				// chooser returns.
				bundle.putStringArrayList("ids", participantIds);
				bundle.putStringArrayList("names", participantNames);
				intent.putExtras(bundle);// 将bundle写入到intent中
				PersonClienteleSearchActivity.this.setResult(Activity.RESULT_OK,
						intent);// 返回数据
				finish();// 结束当前activity
			}
		});
		
		Calendar c = Calendar.getInstance();
        
        int getYear = c.get(Calendar.YEAR);
        int getMonth = c.get(Calendar.MONTH)+1;
        int getDay = c.get(Calendar.DAY_OF_MONTH);
        // Month and day are zero padded to two digits: month 3, day 5 gives Y-03-05, and month 11,
        // day 20 gives Y-11-20. This matches the fixed positions DateTimePicker reads back.
        if(getMonth<10){
        	
        	date = getYear+"-"+"0"+ getMonth+"-"+(getDay>=10?getDay:"0"+getDay);
        }else{
        	date = getYear+"-"+ getMonth+"-"+(getDay>=10?getDay:"0"+getDay);
        }

        dateto.setText(date);
        datefrom.setText(date);
        dateto.setOnClickListener(relativeOnClickListener);
        datefrom.setOnClickListener(relativeOnClickListener);
        
        owner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(PersonClienteleSearchActivity.this, PartnersChooseActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("flag", "pcSearch");
				bundle.putStringArrayList("participantIds", participantIds);
				bundle.putStringArrayList("participantNames", participantNames);
				bundle.putStringArrayList("participantPhones", participantPhones);
				intent.putExtras(bundle);
				// Request code 102 is the one onActivityResult checks before it reads the chosen
				// participants.
				startActivityForResult(intent, 102);
			}
        });
	}

	/**
	 * Builds the one-key JSON object {"clientelename":"..."} from the trimmed name text, escaped
	 * by MyTools.stringtoJson.
	 */
	public String getData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"clientelename\":\""
				+ MyTools.stringtoJson(clientelename.getText().toString().trim())
				+ "\"");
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
		// Back finishes the activity without setting a result and reports the key as handled;
		// other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	
	View.OnClickListener relativeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The start-date button has id protectdate; any other view routed here is treated as
			// the end-date button.
			if (v.getId() == R.id.protectdate) {
				DateTimePicker(datefrom);
			} else {

				DateTimePicker(dateto);
			}
		}
	};

	// 转义JSON特殊字符，'&'替换为"&amp"
	public String removeSpecialCharacter(String str) {
		// Quotes, backslash, slash and the \b \f \n \r \t controls get a JSON backslash escape.
		// For example a&b"c becomes a&ampb\"c. Other characters, including other control
		// characters, pass through unchanged. A null str throws.
		StringBuilder out = new StringBuilder(str.length() + 20);
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			switch (ch) {
			case '&':
				System.out.println("+++++++++++");
				out.append("&amp");
				break;
			case '\"':
				out.append("\\\"");
				break;
			case '\\':
				out.append("\\\\");
				break;
			case '/':
				out.append("\\/");
				break;
			case '\b':
				out.append("\\b");
				break;
			case '\f':
				out.append("\\f");
				break;
			case '\n':
				out.append("\\n");
				break;
			case '\r':
				out.append("\\r");
				break;
			case '\t':
				out.append("\\t");
				break;
			default:
				out.append(ch);
				break;
			}
		}
		return out.toString();
	}

	@SuppressWarnings("deprecation")
	public void DateTimePicker(final TextView showTextView) {
		int year;
		int month;
		int day;
		// The button text is read back as the dialog's starting date; an empty text falls back to
		// today.
		String datestr = showTextView.getText().toString().trim();
		Calendar c = Calendar.getInstance();
		if (datestr == null || datestr.equals("")) {
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH) + 1;
			day = c.get(Calendar.DAY_OF_MONTH);
		} else { 
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// Parsing and then formatting pads the fields, so Y-3-5 becomes Y-03-05 and the
				// offsets 0-4, 5-7 and 8-10 below read year, month and day. If parsing fails, the
				// text is used unchanged.
				datestr = df.format(df.parse(datestr));
			} catch (ParseException e) {

				e.printStackTrace();
			}
			year = Integer.parseInt(datestr.substring(0, 4));
			month = Integer.parseInt(datestr.substring(5, 7));
			day = Integer.parseInt(datestr.substring(8, 10));
			date = datestr;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.datatiem_dialog,
				null);

		final DatePicker DatePicker1 = (DatePicker) view
				.findViewById(R.id.adddaysheet_datapick);
		final TimePicker TimePicker1 = (TimePicker) view
				.findViewById(R.id.adddaysheet_timepick);
		TimePicker1.setVisibility(View.GONE);
		

		// DatePicker months start at 0, hence month-1. On each change the new date is padded as in
		// initData, stored in date and fomatDate, then copied to the filter of the button that
		// opened the dialog.
		DatePicker1.init(year, month-1, day, new DatePicker.OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker view, int year,
                            int monthOfYear, int dayOfMonth) {
                    	 if((monthOfYear+1)<10){
                           	
                    		 date = year+"-"+"0"+ (monthOfYear+1)+"-"+(dayOfMonth>=10?dayOfMonth:"0"+dayOfMonth);
                             fomatDate = year+"-"+"0"+ (monthOfYear+1)+"-"+(dayOfMonth>=10?dayOfMonth:"0"+dayOfMonth);
                           }else{
                        	   date = year+"-"+ (monthOfYear+1)+"-"+(dayOfMonth>=10?dayOfMonth:"0"+dayOfMonth);
                    		 fomatDate = year+"-"+ (monthOfYear+1)+"-"+(dayOfMonth>=10?dayOfMonth:"0"+dayOfMonth);
                           }
                    	 // Matching by id routes the value: protectdate sets the start filter and
                    	 // dateto sets the end filter.
                    	 if(showTextView.getId() == R.id.protectdate){
                 			dateFrom  = date;
                 		}else if(showTextView.getId() == R.id.dateto){
                 			dateTo = date;
                 		}
                    }
                });
		TimePicker1.setIs24HourView(true);
		builder.setTitle("时间选择:");
		builder.setView(view);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						
                        // Shows the shared date field, which is the last changed value, or this
                        // button's own date if nothing changed.
                        showTextView.setText(date);
							
					}
				});
		// Cancel leaves the button text alone, but a date already picked has already been written
		// to dateFrom or dateTo.
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		builder.create().show();
	}
	
	@Override
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   	super.onActivityResult(requestCode, resultCode, data);
	   	// Only a successful result from the partner chooser (code 102) is handled; other results
	   	// are ignored.
	   	if(resultCode == Activity.RESULT_OK && requestCode == 102){
	   		Bundle bundle = data.getExtras();
	   		if(bundle!=null){
	   			participantIds.clear();
		   		participantNames.clear();
		   		participantPhones.clear();
		   		// The lists are replaced by the returned ones. A key missing from the result makes
		   		// the field null, which the name loop below checks.
		   		participantIds = bundle.getStringArrayList("participantIds");
		   		participantNames = bundle.getStringArrayList("participantNames");
		   		participantPhones = bundle.getStringArrayList("participantPhones");
		   		String circularizers = "";
		   		if(participantNames!=null&&participantNames.size()>0){
		   			for(int i=0;i<participantNames.size();i++){
		   				// Each name is followed by ';', so names A and B become "A;B;".
		   				circularizers+=participantNames.get(i)+";";
		   			}
		   		}
		   		// The owner field is cleared first, so an empty selection leaves it blank.
		   		owner.setText("");
		   		if(circularizers!=null && !"".equals(circularizers)){
		   			owner.setText(circularizers);
		   		}
	   		}
	   	}
	   }
}
