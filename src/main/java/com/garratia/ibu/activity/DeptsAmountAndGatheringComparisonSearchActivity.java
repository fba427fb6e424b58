/*
 * Builds the search-filter screen for comparing departments' monthly contract amounts with
 * received payments: a month range within one year, a figure type, and a department set. onCreate
 * stops after super when Config.USERNAME is null; otherwise it sets the layout, and initView binds
 * the widgets before initData wires the listeners and reads the caller's extras. interType, taken
 * from the "interface" extra, decides whether a valid search starts
 * DeptsAmountAndGatheringComparisonActivity or hands the result back with setResult, and where
 * back navigation goes. Departments come back through onActivityResult into deptIds/deptNames, and
 * getData turns the form into a JSON string. The date buttons hold "year-month" text, which
 * showPicker parses to seed a DatePickerDialog before hiding one of its columns.
 */
package com.garratia.ibu.activity;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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

/**
 * 
 * 部门月合同额与到款额比较查询条件设置界面
 * 
 */
public class DeptsAmountAndGatheringComparisonSearchActivity extends BaseActivity {
    /**
     * 返回按钮
     */
    private ImageView gohome = null;
    
    /**
     * Read-only field showing the chosen department names joined by ";"; validateInputData treats
     * non-empty text here as a department having been chosen.
     */
    private MyEditText chooseDepts = null;
    /**
     * 开始时间
     */
    private Button starttime;
    /**
     * 结束时间
     */
    private Button endtime = null;
    /**
     * 合同额与到款额类型选择下拉列表框
     */
    private Spinner amountorgathering = null;
    
    
    private TextView topTextView=null;
    
    /**
     * 部门选择请求码
     */
    public static final int REQUESTCODE = 0x64;
    
    /**
     * 合同额与到款额类型数据源
     */
    private String[] amountandgatherings = {"  合同额","  回款额"};
    private Button searchButton;
    /**
     * Figure type, set by the spinner as position + 1, so "合同额" gives 1 and "回款额" gives 2; sent
     * both as the "flag" extra and as "type" in the JSON.
     */
    private int type = 1;
    /**
     * Entry mode from the "interface" extra: 1 means search starts the result screen and back goes
     * to DataStatisticsActivity; 2 means search returns via setResult and back reopens the
     * comparison screen with the previous query.
     */
    private int interType = 1;
    /**
     * Previous query string handed in by the caller, passed back unchanged when the user navigates
     * back in mode 2.
     */
    private String searchresult = "";
    
    /**
     * Selected department ids, replaced wholesale by onActivityResult and sent to
     * DeptsChooseActivity so it can show the current selection.
     */
    private ArrayList<String> deptIds = new ArrayList<String>();
    
    private ArrayList<String> deptNames = new ArrayList<String>();
    /**
     * Most recent date dialog, built by showPicker or onCreateDialog.
     */
    private Dialog dialog;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a user name only super runs, so no layout is set and initView/initData never
        // run.
        if(Config.USERNAME == null) {
            return;
        }else {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.depts_amount_gathering_comparison_search);
            initView();
            initData();
        }
    }
    
    /**
     * 初始化视图
     */
    public void initView() {
        // Must run after setContentView, since findViewById searches the layout set there.
        gohome = (ImageView) this.findViewById(R.id.leftImage);
        topTextView=(TextView) findViewById(R.id.toptext);
        chooseDepts = (MyEditText) this.findViewById(R.id.chooseDepts);
        amountorgathering = (Spinner) this.findViewById(R.id.amountorgathering);
        starttime = (Button) this.findViewById(R.id.starttime);
        endtime = (Button) this.findViewById(R.id.endtime);
        searchButton = (Button) this.findViewById(R.id.searchButton);
    }
    
    /**
     * 初始化填充数据
     */
    public void initData() {
        topTextView.setText("查看范围设置");
        gohome.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                //返回上一界面
                Intent intent = new Intent();
                // Same navigation as the back key in onKeyDown; mode 2 carries searchresult so the
                // result screen can show the earlier query.
                if(interType == 1){
                    intent.setClass(getApplicationContext(), DataStatisticsActivity.class);
                }else if(interType == 2){
                    intent.setClass(getApplicationContext(), DeptsAmountAndGatheringComparisonActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("searchresult", searchresult);
                    intent.putExtras(bundle);
                }
                startActivity(intent);
                finish();
            }
        });
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.zcy_spinner_item,amountandgatherings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        amountorgathering.setAdapter(adapter);
        amountorgathering.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position,long arg3) {
                // Spinner position 0 or 1 maps to type 1 or 2.
                type = position + 1;
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Defaults give January through the current month of this year, e.g. "2024-1" to "2024-7".
        starttime.setText(getTime(0));
        starttime.setOnClickListener(new DateChooseListener(1));
        endtime.setText(getTime(1));
        endtime.setOnClickListener(new DateChooseListener(2));
        // TYPE_NULL keeps the keyboard from opening, so the text changes only through the
        // department chooser result.
        chooseDepts.setInputType(InputType.TYPE_NULL);
        chooseDepts.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(DeptsAmountAndGatheringComparisonSearchActivity.this, DeptsChooseActivity.class);
				Bundle bundle=new Bundle();
				// The chooser is told which caller it serves and gets the current ids and names to
				// preselect.
				bundle.putString("flag", "TopCustomer");
				bundle.putStringArrayList("deptIds", deptIds);
				bundle.putStringArrayList("deptNames", deptNames);
				intent.putExtras(bundle);
        		startActivityForResult(intent, REQUESTCODE);
			}
		});
        //查询按钮
        searchButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
            	if(validateInputData()) {
            		Intent intent = new Intent(DeptsAmountAndGatheringComparisonSearchActivity.this,DeptsAmountAndGatheringComparisonActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("searchresult", getData());
                    bundle.putInt("flag", type);
                    intent.putExtras(bundle);
                    // In mode 2 the caller receives the extras in its onActivityResult once finish
                    // returns control.
                    if(interType == 1){
                        startActivity(intent);
                    }else if(interType == 2){
                        DeptsAmountAndGatheringComparisonSearchActivity.this.setResult(RESULT_OK,intent);
                    }
                    finish();
            	}
            }
        });
        
        // Listeners read interType and searchresult when clicked, so assigning them here after
        // wiring still takes effect.
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null){
            interType = bundle.getInt("interface");
            try {
                searchresult = bundle.getString("searchresult");
            } catch (Exception e) {}
        }
    }
    
    /**
     * 输入验证
     */
    private boolean validateInputData() {
		// Each date is split at its first "-", e.g. "2024-3" gives year 2024 and month 3. Checks
		// run in order (same year, start month not after end month, department text present) and
		// only the first failure shows a toast.
		boolean result = false;
		String st = starttime.getText().toString().trim();
		String et = endtime.getText().toString().trim();
		String departId=chooseDepts.getText().toString().trim();
		int syear1 = Integer.parseInt(st.substring(0, st.indexOf("-")));
		int eyear1 = Integer.parseInt(et.substring(0, et.indexOf("-")));
		int smonth = Integer.parseInt(st.substring(st.indexOf("-")+1, st.length()));
		int emonth = Integer.parseInt(et.substring(et.indexOf("-")+1, et.length()));
		
		if(syear1 != eyear1){
			Toast.makeText(DeptsAmountAndGatheringComparisonSearchActivity.this, "开始时间和结束时间必须在同一年",
					Toast.LENGTH_SHORT).show();
		}else if(smonth > emonth){
			Toast.makeText(DeptsAmountAndGatheringComparisonSearchActivity.this, "结束时间必须不小于开始时间",
					Toast.LENGTH_SHORT).show();
		}else if(departId.length()<1){
			Toast.makeText(DeptsAmountAndGatheringComparisonSearchActivity.this, "请选择要查看的部门",
					Toast.LENGTH_SHORT).show();
		}else{
			result=true;
		}
		return result;
    }
    
    /**
     * 默认查询时间
     */
    public String getTime(int k) {
        // k == 1 gives the current month (Calendar months are 0-based, hence + 1); any other k
        // gives month 1, e.g. "2024-1".
        String str = "";
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = 1;
        if(k == 1){
           month = (calendar.get(Calendar.MONTH)+1); //Calendar.MONTH从0开始，到11
        }else{
            month = 1;
        }
        str = year+"-"+month;
        return str;
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful returns are handled. Both lists are replaced by the returned ones, and
		// the names are joined with ";", e.g. ["A","B"] becomes "A;B"; if no names list comes back
		// the field stays empty.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			case REQUESTCODE:
				if (bundle != null) {
					deptIds.clear();
					deptNames.clear();
					deptIds = bundle.getStringArrayList("deptIds");
					deptNames = bundle.getStringArrayList("deptNames");
					chooseDepts.setText("");
					if (deptNames != null) {
						String deptsName="";
						for(int i=0;i<deptNames.size();i++){
							deptsName+=deptNames.get(i);
							if(i!=deptNames.size()-1){
								deptsName+=";";
							}
						}
						chooseDepts.setText(deptsName);
					}
				}
				break;
			}
		}
	}
	
    /**
     * 生成JSON格式的数据
     */
    public String getData() {
        // Only the start date supplies the year, which validation has already matched to the end
        // date. Example: type 1, "2024-1" to "2024-6", names "A;B", ids ["3","5"] yields
        // {"type":"1","year":"2024","startMonth":"1","endMonth":"6","deptNames":"A;B","deptIds":"3;5"}.
        String st = starttime.getText().toString().trim();
        String et = endtime.getText().toString().trim();
        String departsName = chooseDepts.getText().toString().trim();
        String departsId="";
        if (deptIds == null) {
		} else {
			for (String str : deptIds) {
				departsId += str + ";";
			}
			// Removes the single trailing separator, e.g. "3;5;" becomes "3;5"; an empty id list
			// leaves "".
			if (!"".equals(departsId) && departsId.indexOf(";") != -1
					&& departsId.lastIndexOf(";") == departsId.length() - 1) {
				departsId = departsId.substring(0, departsId.length() - 1);
			}
		}
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"type\":\"" + type + "\",");
        sb.append("\"year\":\"" + st.substring(0, st.indexOf("-")) + "\",");
        sb.append("\"startMonth\":\"" + st.substring(st.indexOf("-")+1, st.length()) + "\",");
        sb.append("\"endMonth\":\"" + et.substring(et.indexOf("-")+1, et.length()) + "\",");
        sb.append("\"deptNames\":\"" + (departsName==null?"":departsName) + "\",");
		sb.append("\"deptIds\":\"" + departsId + "\"");
		sb.append("}");
        return sb.toString();
    }
    
    /**
     * The back key follows the same route as the back arrow and reports the key as handled; every
     * other key goes to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandler = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回上一界面
            Intent intent = new Intent();
            if(interType == 1){
                intent.setClass(getApplicationContext(), DataStatisticsActivity.class);
            }else if(interType == 2){
                intent.setClass(getApplicationContext(), DeptsAmountAndGatheringComparisonActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("searchresult", searchresult);
                intent.putExtras(bundle);
            }
            startActivity(intent);
            finish();
        } else {
            isHandler = super.onKeyDown(keyCode, event);
        }
        return isHandler;
    }
    
    /**
     * 时间选择框控件监听器
     * 
     */
    public class DateChooseListener implements OnClickListener {
        /**
         * Button marker, 1 for start and 2 for end; both branches call showPicker, which picks the
         * target button by view id.
         */
        private int k = 1;
        
        private DateChooseListener(int k) {
            this.k = k;
        }
        
        public void onClick(View v) {
            if (k == 1) {
                showPicker(v);
            } else if(k == 2){
                showPicker(v);
            }
        }
    }

    /**
     * Dialog ids for onCreateDialog: 1 for the start button, 2 for the end button.
     */
    public final int SHOW_DATECHOOSE_DIALOG1 = 1;
    public final int SHOW_DATECHOOSE_DIALOG2 = 2;
    @Override
	protected Dialog onCreateDialog(int id) {
		// Id 1 seeds the picker with the current year and month on day 1, and id 2 with today.
		// Both write "year-month" using month + 1 because DatePicker months are 0-based. Any other
		// id returns whatever dialog already holds.
		Calendar calendar = Calendar.getInstance();
		OnDateSetListener dateListener = null;
		switch (id) {
		case SHOW_DATECHOOSE_DIALOG1:
			dateListener = new OnDateSetListener() {
				public void onDateSet(DatePicker arg0, int year, int month,
						int day) {
					starttime.setText(year + "-" + (month + 1));
				}
			};
			dialog = new DatePickerDialog(DeptsAmountAndGatheringComparisonSearchActivity.this, dateListener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
			break;
		case SHOW_DATECHOOSE_DIALOG2:
			dateListener = new OnDateSetListener() {
				public void onDateSet(DatePicker arg0, int year, int month,
						int day) {
					endtime.setText(year + "-" + (month + 1));
				}
			};
			dialog = new DatePickerDialog(DeptsAmountAndGatheringComparisonSearchActivity.this, dateListener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
							.get(Calendar.DAY_OF_MONTH));
			break;
		}
		return dialog;
	}
    
    
	/**
	 * The button text is normalised with the "yyyy-MM" pattern, e.g. "2024-3" becomes "2024-03",
	 * so fixed substrings 0-4 and 5-7 give year 2024 and month 3. The day comes from today, and
	 * month - 1 is passed because the picker counts months from 0.
	 */
	public void showPicker(final View v) {
		String datestr = "";
		if (v.getId() == R.id.starttime) {
			datestr = starttime.getText().toString().trim();
		} else {
			datestr = endtime.getText().toString().trim();
		}

		int year = 0;
		int month = 0;
		int day = 0;
		Calendar c = null;
		if (datestr == null || datestr.equals("")) {
			c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH) + 1;
			day = c.get(Calendar.DAY_OF_MONTH);
		} else {
			try {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
				String date = df.format(df.parse(datestr));
				datestr = date;
			} catch (ParseException e) {
				e.printStackTrace();
			}
			year = Integer.parseInt(datestr.substring(0, 4));
			month = Integer.parseInt(datestr.substring(5, 7));
			c = Calendar.getInstance();
			day = c.get(Calendar.DAY_OF_MONTH);
		}

		dialog = new DatePickerDialog(
				DeptsAmountAndGatheringComparisonSearchActivity.this,
				new DatePickerDialog.OnDateSetListener() {// 绑定监听器
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// The clicked button's id, captured from v, decides which button receives
						// the new "year-month" text.
						switch (v.getId()) {
						case R.id.starttime:
							starttime.setText(year + "-"
									+ (monthOfYear + 1));
							break;

						case R.id.endtime:
							endtime.setText(year + "-"
									+ (monthOfYear + 1));
							break;
						default:
							break;
						}
					}
				}, year, month - 1, day);// 设置初始日期
		// The dialog is shown before the search so its decor view exists to be walked.
		dialog.show();
		DatePicker dp = findDatePicker((ViewGroup) dialog
				.getWindow().getDecorView());
		if (dp != null) {
			// Below API 11 the children of dp's first child are treated as the picker columns;
			// from 11 on, the code goes one level deeper for them.
			int sysVersion = Integer.parseInt(VERSION.SDK);
			System.out.println("Product Model: " + Build.MODEL+","+VERSION.SDK+","+VERSION.RELEASE+ "sysVersion===="+sysVersion);
			if(sysVersion<11){
				int width1 = ((ViewGroup) dp.getChildAt(0)).getChildAt(0)
						.getLayoutParams().width;
				int width2 = ((ViewGroup) dp.getChildAt(0)).getChildAt(2)
						.getLayoutParams().width;
				int width3 = ((ViewGroup) dp.getChildAt(0)).getChildAt(1)
						.getLayoutParams().width;
				Log.w("test", "width1===" + width1 + "width2===" + width2
						+ "width3===" + width3);
				// Compares the layout widths of columns 0 and 2 and hides column 2 if column 0 is
				// wider, otherwise column 0; width3 is only logged.
				if (width1 > width2) {
					((ViewGroup) dp.getChildAt(0)).getChildAt(2).setVisibility(
							View.GONE);
				} else {
					((ViewGroup) dp.getChildAt(0)).getChildAt(0).setVisibility(
							View.GONE);
				}
				
				System.out.println(1);
			}else{
				int width1 = ((ViewGroup) ((ViewGroup) dp.getChildAt(0))
						.getChildAt(0)).getChildAt(0).getLayoutParams().width;
				int width2 = ((ViewGroup) ((ViewGroup) dp.getChildAt(0))
						.getChildAt(0)).getChildAt(2).getLayoutParams().width;
				int width3 = ((ViewGroup) ((ViewGroup) dp.getChildAt(0))
						.getChildAt(0)).getChildAt(1).getLayoutParams().width;
				Log.w("test", "width1===" + width1 + "width2===" + width2
						+ "width3===" + width3);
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
	 * Depth-first search that returns the first DatePicker found, or null when group is null or
	 * holds none.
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
