/*
 * Collects the filters for a search of past customer-care messages (recipient, keyword, start date
 * and end date) and hands them back to the calling activity as one JSON string. initView binds the
 * widgets and initData then wires their listeners, so the two must run in that order. Each date
 * button opens a managed DatePickerDialog through showDialog, and the picker's callback writes a
 * "year-month-day" string into that button. The confirm button checks that the start date is not
 * after the end date, then sets RESULT_OK with the string from getData and finishes. All of this
 * setup runs only when Config.USERNAME is non-null.
 */
package com.garratia.ibu.activity;

import android.app.DatePickerDialog;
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
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.view.MyEditText;

import java.util.Calendar;

/**
 * 历史客户关怀-查询
 */
public class CustomerCareHistorySearchActivity extends BaseActivity
{
    /**
     * 返回用户点击
     */
    private ImageView gohome = null;
    /**
     * 标题
     */
    private TextView topTextView = null;
    /**
     * 收件人
     */
    private MyEditText Addressee;
    /**
     * 关键字
     */
    private MyEditText Keyword;
    /**
     * 开始时间
     */
    private Button starttime;
    /**
     *  结束时间
     */
    private Button endtime;
    /**
     * 确认
     */
    private Button button1 = null;

    public String strtypeId;

    /**
     * These ids go to showDialog and are matched in onCreateDialog, so they must stay distinct.
     * Android builds a managed dialog once per id and then reuses it, so each picker's starting
     * date is fixed when it is first opened.
     */
    public final int SHOW_DATECHOOSE_DIALOG1 = 1;
    public final int SHOW_DATECHOOSE_DIALOG2 = 2;
    /**
     * 日期选择监听类，当点击日期框的时候，触发日期选择对话框
     *
     */
    public class DateChooseListener implements View.OnClickListener
    {
        /**
         * A value of 1 opens the start-date picker and 2 opens the end-date picker; any other
         * value makes the click do nothing.
         */
        private int index = 0;
        private DateChooseListener(int index)
        {
            this.index = index;
        }
        @Override
        public void onClick(View v)
        {
            if (index == 1)
            {
                showDialog(SHOW_DATECHOOSE_DIALOG1);
            }
            else if(index ==2)
            {
                showDialog(SHOW_DATECHOOSE_DIALOG2);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // With no user name set, no layout is inflated and every view field stays null, so the
        // screen stays blank.
        if(Config.USERNAME != null)
        {
            // requestWindowFeature has to be called before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.customercaresearch);
            initView();
            initData();
        }
    }
    
    public void initView()
    {
        gohome = (ImageView) findViewById(R.id.leftImage);
        topTextView = (TextView) findViewById(R.id.toptext);
        Addressee = (MyEditText) findViewById(R.id.addressee);
        Keyword = (MyEditText) findViewById(R.id.keyword);
        starttime = (Button) findViewById(R.id.starttime);
        endtime = (Button) findViewById(R.id.endtime);
        button1 = (Button) findViewById(R.id.okbutton);
    }

    public void initData()
    {
        topTextView.setText(R.string.searchword);
        gohome.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish(); 
            }
        });

        starttime.setOnClickListener(new DateChooseListener(1));
        endtime.setOnClickListener(new DateChooseListener(2));

        button1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When validation fails, validateInputData has already shown a toast and the
                // screen stays open so the user can correct it.
                if(validateInputData())
                {
                    Intent intent = new Intent(CustomerCareHistorySearchActivity.this,
                            CustomerCareHistoryListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("searchresult", getData());
                    intent.putExtras(bundle);
                    // The result is set before finish so it reaches the caller; the only payload
                    // is the JSON string under "searchresult".
                    setResult(RESULT_OK, intent);
                    finish();  
                }
               
            }  
        });
    }
    
    /**
     * Returns the first day of the current month when index is 1, and today otherwise, with no
     * zero padding. For example, when Calendar gives month 2 and day 15, it returns year-3-1 or
     * year-3-15.
     */
    public String getTime(int index)
    {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        if(index == 1)
        {
            return year + "-" + (month + 1) + "-" + 1;
        }
        else
        {
            return year + "-" + (month + 1) + "-" + day;
        }
    }
    
    /**
     * The JSON is built by concatenation. The two text fields are trimmed and passed through
     * MyTools.stringtoJson, while the dates are inserted exactly as their buttons currently show
     * them.
     */
    public String getData()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"receiverName\":\"" + MyTools.stringtoJson(Addressee.getText().toString().trim()) + "\",");
        sb.append("\"content\":\"" + MyTools.stringtoJson(Keyword.getText().toString().trim()) + "\",");
        sb.append("\"startsendTime\":\"" + starttime.getText() + "\",");
        sb.append("\"endsendTime\":\"" + endtime.getText() + "\"");
        sb.append("}");
        return sb.toString();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back finishes without calling setResult, so the caller receives RESULT_CANCELED and
            // no search data.
            finish();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog=null;
        // Both pickers start on the date this dialog is first created, because later openings
        // reuse the cached dialog.
        Calendar c=Calendar.getInstance();
        switch(id)
        {
            case SHOW_DATECHOOSE_DIALOG1:
                DatePickerDialog.OnDateSetListener dateListener1=new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth)
                    {
                        // Calendar月份是从0开始,所以month要加1
                        starttime.setText(year + "-"+ (month+1)+"-"+dayOfMonth);
                    }
                };

                dialog=new DatePickerDialog(
                        this,
                        dateListener1,
                        c.get(Calendar.YEAR),// 传入年份
                        c.get(Calendar.MONTH),// 传入月份
                        c.get(Calendar.DAY_OF_MONTH)// 传入天数
                );
                break;
            case SHOW_DATECHOOSE_DIALOG2:
                DatePickerDialog.OnDateSetListener dateListener2=new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month,
                                          int dayOfMonth)
                    {
                        // Calendar月份是从0开始,所以month要加1
                        endtime.setText(year + "-"+ (month+1)+"-"+dayOfMonth);
                    }
                };
                dialog=new DatePickerDialog(this,
                        dateListener2,
                        c.get(Calendar.YEAR),// 传入年份
                        c.get(Calendar.MONTH),// 传入月份
                        c.get(Calendar.DAY_OF_MONTH)// 传入天数
                );
                break;
            default:
                // An unknown id leaves dialog null, and null is returned.
                break;
        }
        return dialog;
    }

    /**
     * 验证日期是否有效
     * @return
     */
    private boolean validateInputData()
    {
        boolean result = true;
        String starttimeStr = starttime.getText().toString().trim();
        String endtimeStr = endtime.getText().toString().trim();
        // Dates are compared only when both are filled in, so a blank start or end date always
        // passes.
        if (starttimeStr.length() > 0 && endtimeStr.length() > 0)
        {
            int flag = MyTools.dayCompare(starttimeStr,endtimeStr);
            // A positive dayCompare result means the start is after the end and is rejected; a
            // result of 0, meaning the same day, is accepted.
            if (flag > 0)
            {
                result = false;
                Toast.makeText(this, "开始时间必须小于等于结束时间", Toast.LENGTH_SHORT).show();
            }
        }
        return result;
    }
}
