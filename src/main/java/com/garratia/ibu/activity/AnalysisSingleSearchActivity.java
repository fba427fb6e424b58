/*
 * Builds a sales-analysis search form: a year spinner, start and end month spinners and, unless
 * the isMonth extra is set, a product field that opens a product picker. onActivityResult puts the
 * picker's result into productId and the field text. The search button checks the month order and
 * the product choice, then passes every choice to the result screen as string extras, along with
 * the isMonth flag.
 */
package com.garratia.ibu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.view.MyEditText;

import java.util.Calendar;

/**
 * 单品/月度销售分析查询条件: 年份、起止月份、产品, 查询后打开AnalysisSingleActivity
 */
public class AnalysisSingleSearchActivity extends BaseActivity {

	/**
	 * Request code for the product picker, matched in onActivityResult.
	 */
	public static final int REQUESTCODE = 100;
	private ImageView gohome = null;
	private TextView topTextView = null;
	private Spinner yearSpinner, startSpinner, endSpinner;
	private MyEditText chooseProduct = null;
	private Button searchButton;
	private boolean isMonth = false;
	/**
	 * Stays empty until a product is picked. The search refuses an empty id unless isMonth is set.
	 */
	private String productId = "";
	private String[] years;
	private String[] months = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is built only when a user name is set; otherwise nothing is inflated or
		// wired.
		if (Config.USERNAME != null) {
			// Must come before setContentView, or requestWindowFeature throws.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_analysis_single_search);
			initView();
			initData();
		}
	}

	public void initView() {
		gohome = (ImageView) findViewById(R.id.leftImage);
		topTextView = (TextView) findViewById(R.id.toptext);
		yearSpinner = (Spinner) findViewById(R.id.sp_analysis_year);
		startSpinner = (Spinner) findViewById(R.id.sp_analysis_start_month);
		endSpinner = (Spinner) findViewById(R.id.sp_analysis_end_month);
		chooseProduct = (MyEditText) findViewById(R.id.et_analysis_product);
		searchButton = (Button) findViewById(R.id.searchButton);
	}

	public void initData() {
		isMonth = getIntent().getBooleanExtra("isMonth", false);
		chooseProduct.setHint("选择产品");
		searchButton.setText("查询");
		topTextView.setText(isMonth ? "月度销售分析" : "单品销售分析");
		gohome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// The current year comes first, followed by the two years before it; the first entry is
		// selected by default.
		years = new String[] { String.valueOf(year), String.valueOf(year - 1), String.valueOf(year - 2) };
		setSpinner(yearSpinner, years);
		setSpinner(startSpinner, months);
		setSpinner(endSpinner, months);
		// 默认从1月到当前月份
		endSpinner.setSelection(c.get(Calendar.MONTH));

		// 月度分析不按产品查询
		if (isMonth) {
			chooseProduct.setVisibility(View.GONE);
		}
		// TYPE_NULL keeps the soft keyboard away, so the field acts as a button that opens the
		// picker.
		chooseProduct.setInputType(InputType.TYPE_NULL);
		chooseProduct.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(AnalysisSingleSearchActivity.this, GoodsChooseActivity.class);
				// Asks the picker for a single product instead of several.
				intent.putExtra("isMulit", false);
				startActivityForResult(intent, REQUESTCODE);
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Spinner positions start at 0, so adding 1 gives the month number; position 2 is
				// month 3.
				int start = startSpinner.getSelectedItemPosition() + 1;
				int end = endSpinner.getSelectedItemPosition() + 1;
				// Equal months pass this check, so a one-month range such as 5 to 5 is allowed.
				if (start > end) {
					Toast.makeText(AnalysisSingleSearchActivity.this, "结束时间必须晚于开始时间", Toast.LENGTH_SHORT).show();
				} else if (!isMonth && productId.length() < 1) {
					Toast.makeText(AnalysisSingleSearchActivity.this, "请选择要查看的产品", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(AnalysisSingleSearchActivity.this, AnalysisSingleActivity.class);
					intent.putExtra("searchYear", yearSpinner.getSelectedItem().toString());
					intent.putExtra("startMonth", String.valueOf(start));
					intent.putExtra("endMonth", String.valueOf(end));
					intent.putExtra("isMonth", isMonth);
					intent.putExtra("selectProductId", productId);
					// Comes from the field text set in onActivityResult, so it is empty for
					// monthly searches.
					intent.putExtra("selectProductName", chooseProduct.getText().toString().trim());
					startActivity(intent);
				}
			}
		});
	}

	private void setSpinner(Spinner spinner, String[] items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(R.layout.layout_list_spinner_item);
		spinner.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 产品选择返回 id 和 name
		if (resultCode == RESULT_OK && requestCode == REQUESTCODE && data != null) {
			Bundle bundle = data.getExtras();
			// A result without an id leaves any earlier choice in place.
			if (bundle != null && bundle.getString("id") != null) {
				productId = bundle.getString("id");
				chooseProduct.setText(bundle.getString("name"));
			}
		}
	}
}
