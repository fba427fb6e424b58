/*
 * Lets the user type a reply and, on Send, returns the text to the calling activity as the
 * "Strings" extra with RESULT_OK, then closes.
 */
package com.brinevo.ibu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belvolin.activity.IBUMainActivity;
import com.garratia.ibu.R;

public class Reply_ZCY_Activity extends Activity {

	private EditText et_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_zcy_reply);
		Button bt_send = (Button) findViewById(R.id.bt_send);
		et_content = (EditText) findViewById(R.id.et_content);
		bt_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// setResult delivers the Intent to whichever activity started this one for a
				// result; the class set here does not decide where it goes.
				intent.setClass(Reply_ZCY_Activity.this, IBUMainActivity.class);
				intent.putExtra("Strings", et_content.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

}
