/*
 * Collects client, owner and project name filters and returns them as one JSON string under the
 * searchresult key to the screen that started it. SaleDataListActivity receives it under request
 * 101 and sends it to its search URL. Leaving by back or the home icon sets no result, so the list
 * ignores it.
 */
package com.garratia.ibu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.view.MyEditText;

public class SaleDataListSearchActivity extends BaseActivity {

	private ImageView gohome = null;
	private TextView topTextView = null;
	private Button button1 = null;
	private MyEditText projectname = null;
	private MyEditText projectowner;
	private MyEditText clientname;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a user name no layout is set and no listeners are attached.
		if (Config.USERNAME != null) {
			// The title bar must be turned off before setContentView, or Android rejects the
			// request.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.saledatapersonalsearch);
			initView();
			initData();
		}
		
	}

	/*
	 * 初始化视图
	 */
	public void initView() {
		gohome = (ImageView) findViewById(R.id.leftImage);
		topTextView = (TextView) findViewById(R.id.toptext);
		clientname = (MyEditText) findViewById(R.id.clientname);

		projectowner = (MyEditText) findViewById(R.id.projectowner);

		projectname = (MyEditText) findViewById(R.id.projectname);
		button1 = (Button) findViewById(R.id.button_update);

	}

	/*
	 * 初始化数据
	 */
	public void initData() {
		topTextView.setText(R.string.searchword);
		gohome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The intent only carries the result back; the list activity named here is not
				// started by it.
				Intent i = new Intent(
						SaleDataListSearchActivity.this,
						SaleDataListActivity.class);
				Bundle b = new Bundle();
				b.putString("searchresult", getData());
				i.putExtras(b);
				// The list screen reads the "searchresult" key under request code 101.
				setResult(RESULT_OK, i);
				finish();
			}
		});
	}

	/**
	 * Each field is trimmed and passed through MyTools.stringtoJson before being placed in quotes;
	 * the three keys are always present, so an empty field is sent as an empty string.
	 */
	public String getData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"customername\":\""+MyTools.stringtoJson(clientname.getText().toString().trim())
				+ "\",");
		sb.append("\"ownername\":\""
				+ MyTools.stringtoJson(projectowner.getText().toString().trim()) + "\",");
		sb.append("\"projectname\":\"" + MyTools.stringtoJson(projectname.getText().toString().trim())
				+ "\"");
		sb.append("}");
		return sb.toString();

	}

	public void onPause() {
		super.onPause();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
