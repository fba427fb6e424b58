/*
 * Collects contact search criteria (a contact name and a customer picked on another screen) and
 * returns them to the caller as a JSON string in the activity result. initView binds the widgets
 * and initData then attaches their listeners, so initView must run first. Touching the customer
 * field opens ClienteleChooseActivity for a result, and onActivityResult stores the returned id
 * and shows the name. The update button packs getData's output under "searchresult" and finishes.
 */
package com.garratia.ibu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.view.MyEditText;

public class ClienteleContactSearchActivity extends BaseActivity {
	private ImageView gohome = null;
	private TextView topTextView = null;
	private MyEditText contactename;
	private MyEditText chooseCustomer = null;
	public String strtypeId;
	private static final int REQUESTCODE1 = 101;
	private Button button1 = null;
	/**
	 * Empty until the customer picker returns; getData writes it into the JSON unescaped.
	 */
	private String customerId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no user name set, no layout is inflated and no views or listeners are set up.
		if (Config.USERNAME != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.clientelecontactsearch);

			initView();
			initData();
		}
	}

	public void initView() {
		this.gohome = (ImageView) findViewById(R.id.leftImage);
		this.topTextView = (TextView) findViewById(R.id.toptext);
		this.contactename = (MyEditText) findViewById(R.id.clientelcontactename);
		this.chooseCustomer = (MyEditText) findViewById(R.id.chooseCustomer);
		this.button1 = (Button) findViewById(R.id.button_update);
	}

	public void initData() {
		this.topTextView.setText(R.string.searchword);
		this.gohome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This intent is never started; it only carries the bundle back as the result
				// data.
				Intent intent = new Intent(ClienteleContactSearchActivity.this,
						ClienteleContactListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("searchresult", getData());
				intent.putExtras(bundle);

				ClienteleContactSearchActivity.this.setResult(RESULT_OK,
						intent);
				ClienteleContactSearchActivity.this.finish();
			}
		});

		chooseCustomer.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent();
					intent.setClass(ClienteleContactSearchActivity.this,
							ClienteleChooseActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("flag", "CustomerContactSearch");
					intent.putExtras(bundle);
					// REQUESTCODE1 routes the picker's reply to the matching case in
					// onActivityResult.
					startActivityForResult(intent, REQUESTCODE1);
				}
				// Returning false leaves the touch unconsumed, so the edit text still handles it
				// normally.
				return false;
			}
		});
	}

	// Builds the search criteria as a JSON string
	public String getData() {
		// Produces {"employeename":"…","customerid":"…","customername":"…"}; only the customer
		// name is trimmed before escaping with MyTools.stringtoJson.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"employeename\":\""
				+ MyTools
						.stringtoJson(contactename.getText().toString())
				+ "\",");
		sb.append("\"customerid\":\"" + customerId + "\",");
		sb.append("\"customername\":\""
				+ MyTools.stringtoJson(chooseCustomer.getText().toString().trim()) + "\"");
		sb.append("}");
		return sb.toString();
	}

	public void onPause() {
		super.onPause();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Finishing here without setResult leaves the caller with the default RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bundle b = data.getExtras();
			switch (requestCode) {
			case REQUESTCODE1:
				String customerName;
				if (b != null) {
					// customerId is assigned before the check below, so it takes the picker's
					// value even when the visible name is left unchanged.
					customerId = b.getString("customerId");
					customerName = b.getString("customerName");
					if (customerName != null && !"".equals(customerName)
							&& customerId != null && !"".equals(customerId)) {
						chooseCustomer.setText("");
						chooseCustomer.setText(customerName);
					}
				}
				break;
			}
		}
	}

}
