/*
 * Lets the user choose search criteria (a product name, a type from a spinner and a specification
 * text) and returns them to the caller as one JSON string. The type ids and names arrive as extras
 * and get a leading placeholder entry with an empty id; picking a spinner row sets strtypeId. The
 * query button puts getData() into the "searchresult" extra with RESULT_OK and finishes, while
 * back and the home icon finish without a result.
 */
package com.garratia.ibu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.view.MyEditText;

public class GoodsSearchActivity extends BaseActivity {

	private ImageView gohome = null;
	private TextView topTextView = null;
	private MyEditText goodsTypeValue = null;
	private MyEditText goodsNameValue;// 商品名称
	private Button button1 = null;// 查询
	private Spinner goodsStyleValue;
	
	String[] searchwordId = {};
	String[] searchwordTypeName = {};
	public String strtypeId = "";//商品类型id
	String[] oldsearchwordId = {};
	String[] oldsearchwordTypeName = {};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Config.USERNAME != null){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.goodssearch);
			initView();
			initData();
		}
	}

	public void initView() {
		gohome = (ImageView) findViewById(R.id.leftImage);
		topTextView = (TextView) findViewById(R.id.toptext);
		goodsStyleValue = (Spinner) findViewById(R.id.goodsStyleValue);
		goodsNameValue = (MyEditText) findViewById(R.id.goodsNameValue);
		goodsTypeValue = (MyEditText) findViewById(R.id.goodsTypeValue);		
		button1 = (Button) findViewById(R.id.button_update);
	}

	public void initData() {
		topTextView.setText(R.string.searchword);
		gohome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Without extras both arrays stay empty, so the spinner has no rows and strtypeId stays
		// "".
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			oldsearchwordId = bundle.getStringArray("searchwordId");
			oldsearchwordTypeName = bundle
					.getStringArray("searchwordTypeName");
			// 列表尚未加载完成时没有类型数据
			if (oldsearchwordId == null || oldsearchwordTypeName == null) {
				oldsearchwordId = new String[0];
				oldsearchwordTypeName = new String[0];
			}
			// The arrays are one longer than the input so index 0 can hold the placeholder; two
			// types give three rows, and choosing the placeholder sends an empty typeId.
			searchwordId = new String[oldsearchwordId.length + 1];
			searchwordTypeName = new String[oldsearchwordTypeName.length + 1];
			searchwordId[0] = "";
			searchwordTypeName[0] = "请选择";
			for (int i = 0; i < oldsearchwordId.length; i++) {
				searchwordId[i + 1] = oldsearchwordId[i];
				searchwordTypeName[i + 1] = oldsearchwordTypeName[i];
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, searchwordTypeName);
		adapter.setDropDownViewResource(R.layout.layout_list_spinner_item);
		goodsStyleValue.setAdapter(adapter);
		goodsStyleValue
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView,
							View view, int position, long id) {
						// position also indexes searchwordId because both arrays were filled in
						// the same loop.
						strtypeId = searchwordId[position];
					}

					@Override
					public void onNothingSelected(AdapterView<?> view) {
					}
				});

		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(GoodsSearchActivity.this,
						GoodsListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("searchresult", getData());
				intent.putExtras(bundle);
				// GoodsListActivity reads this in onActivityResult under request code 101.
				setResult(RESULT_OK, intent);
				GoodsSearchActivity.this.finish();
			}
		});
	}

	/**
	 * Builds for example {"goodsname":"tea","typeId":"7","specificationModel":""}; the name is
	 * trimmed and the specification is not.
	 */
	public String getData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"goodsname\":" + "\""
				+ MyTools.stringtoJson(goodsNameValue.getText().toString().trim()) + "\",");
		sb.append("\"typeId\":" + "\"" + strtypeId + "\",");
		sb.append("\"specificationModel\":" + "\""
				+ MyTools.stringtoJson(goodsTypeValue.getText().toString()) + "\"");
		sb.append("}");
		return sb.toString();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * Finishing without setResult returns RESULT_CANCELED, so the list screen keeps its current
	 * contents.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
