/*
 * Presents a search form for sale chances and returns the chosen criteria to the calling screen as
 * a JSON string. The form has three text fields, a status spinner, a progress spinner and two date
 * buttons. onCreate builds the screen only when Config.USERNAME is set, then initView looks up the
 * widgets before initData fills the spinners, sets both date buttons to today and wires the
 * listeners. Tapping the owner field opens PartnersChooseActivity with request code 101, and
 * onActivityResult stores the chosen participant lists and shows their names. Each date button
 * opens DateTimePicker, whose confirm button records dateFrom or dateTo, and the update button
 * sends getData back with RESULT_OK and finishes.
 */
package com.garratia.ibu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.view.MyEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SaleChanceSearchActivity extends BaseActivity {
	
	private ImageView gohome=null;
	private TextView topTextView=null;
	private MyEditText personWho=null;
	private MyEditText projectName;
	private MyEditText clientName;
	private Button button1=null;
	private Spinner projectstate,projectschedule;
	/**
	 * Status choices; getData sends the selected text unchanged, and index 0 stands for all
	 * statuses.
	 */
	String [] searchwordStatus={"全部","进行中","完成","关闭"};
	
	/**
	 * Progress choices; getData strips the last character from every entry except index 0.
	 */
	String [] searchwordProgress={"全部","10%","20%","40%","60%","80%","90%","100%"};
	public final int SHOW_DATECHOOSE_DIALOG1 = 1;
	public final int SHOW_DATECHOOSE_DIALOG2 = 2;
	/**
	 * Latest formatted date string, shared by initData, the picker's change listener and the
	 * confirm button; the confirm button rebuilds it from the picker before using it.
	 */
	private String date ;
	private Button datefrom, dateto = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no user name set, no layout is inflated and initView and initData are skipped, so
		// every widget field stays null.
		if (Config.USERNAME!=null) {
			// requestWindowFeature has to be called before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.salechancesearch);
			// initView must run first because initData dereferences every widget field it assigns.
			initView();
			initData();
		}
	}

	public void initView(){
		gohome=(ImageView) findViewById(R.id.leftImage);
		topTextView=(TextView) findViewById(R.id.toptext);		
		projectName=(MyEditText) findViewById(R.id.projectName);
		clientName=(MyEditText) findViewById(R.id.clientname);
		personWho=(MyEditText) findViewById(R.id.projectowner);
		projectstate=(Spinner) findViewById(R.id.projectstate);
		projectschedule=(Spinner) findViewById(R.id.projectschedule);
		button1=(Button) findViewById(R.id.button_update);
		// The start-date button has id protectdate; relativeOnClickListener and the dialog's
		// confirm button both tell the two date buttons apart by this id.
		datefrom = (Button) findViewById(R.id.protectdate);
		dateto = (Button) findViewById(R.id.dateto);
	}
	public void initData() {
		topTextView.setText(R.string.searchword);
		gohome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();				
			}	
		});
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.zcy_spinner_item,searchwordStatus);
		adapter.setDropDownViewResource(R.layout.layout_list_spinner_item);
		projectstate.setAdapter(adapter);
		// The listeners do nothing; getData reads each spinner's current selection only when the
		// search is submitted.
		projectstate.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}			
		});

		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,R.layout.zcy_spinner_item,searchwordProgress);
		adapter2.setDropDownViewResource(R.layout.layout_list_spinner_item);;
		projectschedule.setAdapter(adapter2);
		projectschedule.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {		
			}			
		});
		button1.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// The intent is only handed back through setResult to the activity that started
				// this one for a result; naming SaleChanceMainActivity as its class does not
				// launch that activity.
				Intent intent=new Intent(SaleChanceSearchActivity.this,SaleChanceMainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("searchresult", getData());
				intent.putExtras(bundle);
				SaleChanceSearchActivity.this.setResult(RESULT_OK, intent);
				finish();			
			}
		});
		// Formats today as yyyy-MM-dd with zero padding: a Calendar month of 2 becomes 3 and gives
		// "-03", and day 5 gives "-05".
		Calendar c = Calendar.getInstance();//可以对每个时间域单独修改
        int getYear = c.get(Calendar.YEAR);
        int getMonth = c.get(Calendar.MONTH)+1; 
        int getDay = c.get(Calendar.DAY_OF_MONTH);
        if (getMonth<10) {
			date = getYear+"-0"+getMonth+"-"+(getDay>=10?getDay : "0"+getDay);
		}else {
			date = getYear+"-"+getMonth+"-"+(getDay>=10?getDay : "0"+getDay);
		}
        dateto.setText(date);
        datefrom.setText(date);
		// Both date buttons share one listener that dispatches on the view id.
		dateto.setOnClickListener(relativeOnClickListener);
        datefrom.setOnClickListener(relativeOnClickListener);
        personWho.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(SaleChanceSearchActivity.this, PartnersChooseActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("flag", "scSearch");
				// The current selections are passed so the chooser can start from them; all three
				// lists are empty until a first choice comes back.
				bundle.putStringArrayList("participantIds", participantIds);
				bundle.putStringArrayList("participantNames", participantNames);
				bundle.putStringArrayList("participantPhones", participantPhones);
				intent.putExtras(bundle);
				startActivityForResult(intent, 101);
			}
		});
	}
	  
	/**
	 * Participants returned by the chooser, kept as three parallel lists and sent back to it on
	 * the next open.
	 */
	private ArrayList<String> participantIds = new ArrayList<String>();;
	private ArrayList<String> participantNames = new ArrayList<String>();;
	private ArrayList<String> participantPhones = new ArrayList<String>();;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 回调发送成员
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 101, the partner chooser, is handled; any other result
		// leaves the lists and owner field unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == 101) {
				Bundle bundle = data.getExtras();
				if (bundle != null ) {
					participantIds.clear();
					participantNames.clear();
					participantPhones.clear();
					// After clearing, the fields are pointed at the bundle's lists rather than
					// refilled.
					participantIds = bundle.getStringArrayList("participantIds");
					participantNames = bundle.getStringArrayList("participantNames");
					participantPhones = bundle.getStringArrayList("participantPhones");
					// Joins the names with a comma after each one, so names A and B give "A,B,"; a
					// missing or empty list leaves the string "".
					String circularizers = "";
					if (participantNames != null && participantNames.size() > 0) {
						for (int i = 0; i < participantNames.size(); i++) {
							circularizers = circularizers + participantNames.get(i) + ",";
						}
					}
					// Blanking the field first means an empty selection also removes previously
					// shown names.
					personWho.setText("");
					if (circularizers != null && !"".equals(circularizers)) {
						personWho.setText(circularizers);
					}
				}
			}
		}
	}
	
	/**
	 * Builds the search JSON returned to the caller. Progress items other than index 0 lose their
	 * last character, so "40%" is sent as "40", while "全部" is sent whole. The two dates come from
	 * dateFrom and dateTo, which stay "" until a date is confirmed in the picker, even
	 * though the buttons show today's date.
	 */
	public String getData(){
		// For this ArrayAdapter the item id equals the position, so id 0 is "全部", which has no
		// percent sign to strip.
		int SchetimeIdInt=(int) this.projectschedule.getSelectedItemId();
		String projectschedu="";
		if (SchetimeIdInt==0) {
			projectschedu=projectschedule.getSelectedItem().toString();
		}else {
			projectschedu=projectschedule.getSelectedItem().toString().substring(0,
					projectschedule.getSelectedItem().toString().length()-1);
		}
		// Text field values pass through MyTools.stringtoJson before being quoted; spinner values
		// and dates are written as they are.
		StringBuffer jsonItem = new StringBuffer();
		jsonItem.append("{");
		jsonItem.append("\"name\":"+"\""+MyTools.stringtoJson(this.projectName.getText().toString().trim())+"\",");
		jsonItem.append("\"projectstate\":"+"\""+this.projectstate.getSelectedItem().toString()+"\",");
		jsonItem.append("\"projectprocess\":"+"\""+projectschedu+"\",");
		jsonItem.append("\"ownername\":"+"\""+MyTools.stringtoJson(this.personWho.getText().toString().trim())+"\",");
		jsonItem.append("\"clientele\":"+"\""+MyTools.stringtoJson(this.clientName.getText().toString().trim())+"\",");
		jsonItem.append("\"updateDateA\":"+"\""+this.dateFrom+"\",");
		jsonItem.append("\"updateDateB\":"+"\""+this.dateTo+"\"");
		jsonItem.append("}");
		return jsonItem.toString();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Routes clicks: the protectdate button edits the start date, and any other view using this
	 * listener edits the end date.
	 */
	View.OnClickListener relativeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.protectdate) {
				DateTimePicker(datefrom);
			} else {
				DateTimePicker(dateto);
			}
		}
	};
	
	/**
	 * Confirmed start and end dates, set only by the picker's confirm button and independent of
	 * the text the buttons show.
	 */
	private String dateFrom="",dateTo ="";
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and consumes the key without calling setResult.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}		
	}
	//选择日期 
	public void DateTimePicker(final TextView showTextView) {
        // The initial date comes from the text of the button that opened the picker. The substrings
        // assume the "yyyy-MM-dd" layout: positions 0-4 hold the year, 5-7 the month, 8-10 the day.
        String datestr = showTextView.getText().toString().trim();
        int year, month, day;
        Calendar c = Calendar.getInstance();//可以对每个时间域单独修改
        // Parsing and reformatting zero-pads the fields, so text typed as yyyy-M-d becomes
        // yyyy-MM-dd before the fixed substrings are taken; if parsing fails the text is used as
        // it was. Empty text falls back to today.
        if (datestr!=null && !datestr.equals("")) {
	        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			try {
				datestr = df.format(df.parse(datestr));
			} catch (ParseException e) {
				e.printStackTrace();
			}
	        year = Integer.parseInt(datestr.substring(0, 4));
	        month = Integer.parseInt(datestr.substring(5, 7));
	        day = Integer.parseInt(datestr.substring(8, 10));
        }else {
        	year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH)+1;
            day = c.get(Calendar.DAY_OF_MONTH);
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View textEntryView = LayoutInflater.from(this).inflate(R.layout.datatiem_dialog, null);
        final DatePicker DatePicker1 = (DatePicker)textEntryView.findViewById(R.id.adddaysheet_datapick);
        final TimePicker TimePicker1 = (TimePicker)textEntryView.findViewById(R.id.adddaysheet_timepick);
        // Only the date picker is shown; the time picker stays hidden, so its 24-hour setting has
        // no visible effect.
        TimePicker1.setVisibility(View.GONE);
        // DatePicker months are zero-based, so the one-based month is passed as month-1 and the
        // listener adds 1 back.
        DatePicker1.init(year, month-1, day, new DatePicker.OnDateChangedListener() {
        	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        		if ((monthOfYear+1)<10) {
        			date = year+"-0"+(monthOfYear+1)+"-"+(dayOfMonth>=10?dayOfMonth : "0"+dayOfMonth);
				}else {
					date = year+"-"+(monthOfYear+1)+"-"+(dayOfMonth>=10?dayOfMonth : "0"+dayOfMonth);
				}
        	}
        });
        TimePicker1.setIs24HourView(true);
        builder.setTitle("时间选择:");
        builder.setView(textEntryView);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// date is read from this dialog's picker, so an unmoved picker still gives its date.
            	int m = DatePicker1.getMonth() + 1;
            	int d = DatePicker1.getDayOfMonth();
            	date = DatePicker1.getYear() + (m < 10 ? "-0" : "-") + m + (d < 10 ? "-0" : "-") + d;
            	// The button id picks the field to record; a view with neither id only gets its
            	// text changed.
            	if (showTextView.getId() == R.id.protectdate) {
            		dateFrom = date;
            	} else if (showTextView.getId() == R.id.dateto) {
            		dateTo = date;
            	}
            	showTextView.setText(date);
            }
        });
        // Cancel leaves both buttons and the recorded dates unchanged, though date may already
        // hold a value set by the change listener.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                
            }
        });
        // The dialog does not block; the chosen date is applied only in the confirm callback.
        builder.create().show();
        }
}
