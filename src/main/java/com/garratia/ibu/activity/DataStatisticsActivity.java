/*
 * Shows a sales-analysis menu and opens the matching search screen when a row is tapped. Every row
 * sends its clicks to this activity's onClick, which chooses the target by view id. The four
 * comparison entries pass "interface" = 1 in a Bundle and finish this menu once the next screen
 * starts. The top-customer entry and the two report entries leave the menu on the back stack. The
 * daily and monthly reports open the same screen and differ only in the boolean "isMonth". Setup
 * runs only when Config.USERNAME is non-null.
 */
package com.garratia.ibu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;

public class DataStatisticsActivity extends BaseActivity implements View.OnClickListener{
	
    private ImageView goBack=null;
	/**
	 * 标题
	 */
	private TextView topTextView = null;
	
	//客户
	private RelativeLayout topcustomer;
	/**
	 * Only employee_amounts_plan has an explicit null initializer, but the other fields start as
	 * null too and are all assigned in initView.
	 */
	private RelativeLayout depts_com,depts_amounts_plan,employee_amounts_com,
	employee_amounts_plan=null,anaySingle,anayMonth;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With no user name, no layout is set and initView and initData are skipped.
        if(Config.USERNAME != null)
        {
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.datastatistics);
	        initView();
	        initData();
        }
    }
    private void initView(){
    	goBack = (ImageView)findViewById(R.id.leftImage);
    	topTextView = (TextView)findViewById(R.id.toptext);
    	topcustomer = (RelativeLayout)findViewById(R.id.topcustomer);
    	depts_com = (RelativeLayout)findViewById(R.id.depts_com);
    	depts_amounts_plan = (RelativeLayout)findViewById(R.id.depts_amounts_plan);
    	employee_amounts_com = (RelativeLayout)findViewById(R.id.employee_amounts_com);
    	employee_amounts_plan = (RelativeLayout)findViewById(R.id.employee_amounts_plan);
    	anaySingle = (RelativeLayout)findViewById(R.id.employee_amounts_single);
    	anayMonth = (RelativeLayout)findViewById(R.id.employee_amounts_month);
    }
    private void initData(){
    	 topTextView.setText("销售分析");
         goBack.setOnClickListener(new View.OnClickListener()
         {
             public void onClick(View v)
             {
                 finish();
             }
         });
         
         // A single listener serves every menu row, and onClick tells them apart by view id.
         topcustomer.setOnClickListener(this);
         depts_com.setOnClickListener(this);
         depts_amounts_plan.setOnClickListener(this);
         employee_amounts_com.setOnClickListener(this);
         employee_amounts_plan.setOnClickListener(this);
         anaySingle.setOnClickListener(this);
         anayMonth.setOnClickListener(this);
    }
    @Override
	public void onClick(View v) {
    	// A fresh Intent and Bundle are made on each click; the Bundle is attached only in the
    	// cases that call putExtras.
    	Intent intent = new Intent();
    	Bundle bundle = new Bundle();
		switch (v.getId())
		{
		case R.id.topcustomer://顾客（客户）
			intent.setClass(this, TopCustomerActivity.class);
			startActivity(intent);
			break;
		case R.id.depts_com://部门销售额与回款额对比
			intent.setClass(this, DeptsAmountAndGatheringComparisonSearchActivity.class);
			// Each of the four comparison screens receives the same value, 1, under the key
			// "interface".
			bundle.putInt("interface", 1);
			intent.putExtras(bundle);
			startActivity(intent);
			// Finishing right after the start removes this menu from the stack, so backing out of
			// the comparison screen skips past it.
			finish();
			break;
		case R.id.depts_amounts_plan://部门实际与计划金额对比
			intent.setClass(this, DeptFactAndPlanAmountComparisonSearchActivity.class);
			bundle.putInt("interface", 1);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			break;
		case R.id.employee_amounts_com://员工销售额与回款额对比
			intent.setClass(this, EmployeesAmountAndGatheringComparisonSearchActivity.class);
			bundle.putInt("interface", 1);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			break;
		case R.id.employee_amounts_plan://员工实际与计划金额对比
			intent.setClass(this, EmployeesFactAndPlanAmountComparisonSearchActivity.class);
			bundle.putInt("interface", 1);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			break;
		case R.id.employee_amounts_single://员工单日销售报表
			intent.setClass(this, AnalysisSingleSearchActivity.class);
			// Here the flag goes onto the Intent itself, not the Bundle; false selects the
			// single-day report and true, below, the monthly one.
			intent.putExtra("isMonth", false);
			startActivity(intent);
			break;
		case R.id.employee_amounts_month://员工月销售报表
			intent.setClass(this, AnalysisSingleSearchActivity.class);
			intent.putExtra("isMonth", true);
			startActivity(intent);
			break;
		// Views without a case, such as the back image, which has its own listener, do nothing
		// here.
		default:
			break;
		}
	}
}
