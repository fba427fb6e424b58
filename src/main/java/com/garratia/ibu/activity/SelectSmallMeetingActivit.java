/*
 * Collects a theme and a sponsor for a meeting search and hands them back to the calling activity
 * as a JSON string. The confirm button builds the string with getData, puts it in the
 * "searchresult" extra of the result intent with RESULT_OK, and finishes. The back icon and the
 * back key finish without setting a result.
 */
package com.garratia.ibu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.view.MyEditText;

/**
 * 高级查询
 */
public class SelectSmallMeetingActivit extends BaseActivity {

	private ImageView gohome = null;
	private TextView topTextView = null;
	private MyEditText Theme;
	private MyEditText Sponsor = null;
	private Button button1 = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a logged-in user name no layout is set and the view fields stay null.
		if (Config.USERNAME != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.smallmeetingsearch);
			// 初始化控件
			initView();
			// 初始化变量
			initData();
		}
	}

	public void initView() {
		gohome = (ImageView) findViewById(R.id.leftImage);
		topTextView = (TextView) findViewById(R.id.toptext);
		Theme = (MyEditText) findViewById(R.id.theme);
		Sponsor = (MyEditText) findViewById(R.id.sponsor);
		button1 = (Button) findViewById(R.id.button_update);

	}

	public void initData() {
		topTextView.setText(R.string.searchword);
		gohome.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		button1.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(SelectSmallMeetingActivit.this,
						SmallMeetingListActivity.class);
				Bundle bundle = new Bundle();

				bundle.putString("searchresult", getData());
				intent.putExtras(bundle);

				// The intent names SmallMeetingListActivity but is never started; it only carries
				// the extras back to the caller through setResult.
				setResult(RESULT_OK, intent);

				finish();
			}
		});

	}

	/**
	 * Builds the JSON text by hand from trimmed, escaped fields. For example, theme "abc" and an
	 * empty sponsor give {"title":"abc","promoters":""}.
	 */
	public String getData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"title\":\""+MyTools.stringtoJson(Theme.getText().toString().trim())+"\",");
		sb.append("\"promoters\":\""+MyTools.stringtoJson(Sponsor.getText().toString().trim())+"\"");
		sb.append("}");
		return sb.toString();
	}

	public void onPause() {
		super.onPause();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Key code 4 is KEYCODE_BACK; finishing here sets no result, so the caller receives
		// RESULT_CANCELED.
		if ("4".equals(keyCode+"")) {// 返回键
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
