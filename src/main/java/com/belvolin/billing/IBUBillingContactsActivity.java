/*
 * Reads every phone number from the device contacts into a two-line list sorted by display name.
 * Tapping an entry returns its number as the phone extra with RESULT_OK.
 */
package com.belvolin.billing;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择手机通讯录中的号码, returned to the package screen as "phone".
 */
public class IBUBillingContactsActivity extends BaseActivity {

	/**
	 * One map per phone row, holding the name and a digits-only phone number; positions match the
	 * list rows, which the click handler relies on.
	 */
	private ArrayList<Map<String, String>> mDataList = new ArrayList<Map<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ibu_billing_contacts);
		ImageButton back = (ImageButton) findViewById(R.id.ibu_billing_contacts_btnback);
		ListView listView = (ListView) findViewById(R.id.lv_billing_contacts);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME);
		// A null cursor leaves the list empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Map<String, String> item = new HashMap<String, String>();
				// A contact with several numbers yields one row per number.
				item.put("name", cursor.getString(0));
				// 去掉空格和横线等, 只保留数字
				item.put("phone", String.valueOf(cursor.getString(1)).replaceAll("[^0-9]", ""));
				mDataList.add(item);
			}
			cursor.close();
		}
		listView.setAdapter(new SimpleAdapter(this, mDataList, android.R.layout.simple_list_item_2,
				new String[] { "name", "phone" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("phone", mDataList.get(position).get("phone"));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
