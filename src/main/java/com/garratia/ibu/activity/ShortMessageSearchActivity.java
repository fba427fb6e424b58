/*
 * Search form that gets parallel group id and name arrays from its intent extras and shows the
 * names in a spinner. The spinner's selection callback records the id at the selected position,
 * and the submit button returns a JSON string with the typed content and that id under
 * "searchresult", then finishes.
 */
package com.garratia.ibu.activity;

import android.app.Activity;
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
import com.garratia.ibu.view.MyEditText;
import com.garratia.ibu.view.GarratiaProgressDialog;

import org.json.JSONObject;

public class ShortMessageSearchActivity extends BaseActivity
{
	private ImageView gohome = null;
	private TextView topTextView = null;
	private MyEditText content = null;// 短信内容
	/** 提交 */
	private Button button1 = null;
	private Spinner messagetype = null; // 短信分类
	private GarratiaProgressDialog pbDialog;
	/**
	 * Fallback arrays of 100 nulls, replaced by the extras whenever a bundle is present; position
	 * i in the spinner indexes both arrays.
	 */
	String[] searchwordId = new String[100]; // 分类Id
	String[] searchwordTypeName = new String[100]; // 分类名称

	/**
	 * Holds the id last reported by the spinner's selection callback and goes into getData as it
	 * is.
	 */
	public String strtypeId;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (Config.USERNAME != null)
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.shortmessagesearch);
			initView();
			initData();
		}
	}

	public void initView()
	{
		gohome = (ImageView) findViewById(R.id.leftImage);
		topTextView = (TextView) findViewById(R.id.toptext);
		messagetype = (Spinner) findViewById(R.id.messagetype);
		content = (MyEditText) findViewById(R.id.content);
		button1 = (Button) findViewById(R.id.button_update);
	}

	/**
	 * 初始化全局实例变量
	 */

	public void initData()
	{
		topTextView.setText(R.string.searchword);
		gohome.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ShortMessageSearchActivity.this.finish();
			}
		});

		Bundle bd = null;
		Intent it = this.getIntent();
		bd = it.getExtras();
		if (bd != null)
		{
			searchwordId = bd.getStringArray("searchwordId");
			searchwordTypeName = bd.getStringArray("searchwordTypeName");

		}

		ArrayAdapter<String> adapter_messageType = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, searchwordTypeName);
		adapter_messageType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		messagetype.setAdapter(adapter_messageType);
		messagetype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
			{
				// This depends on searchwordId having the same order as the names shown in the
				// spinner.
				strtypeId = searchwordId[position];

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
		button1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent shortMessageSearchIntent = new Intent(ShortMessageSearchActivity.this, ShortMessageListActivity.class);
				Bundle bd = new Bundle();
				bd.putString("searchresult", getData());
				shortMessageSearchIntent.putExtras(bd);
				// This reaches ShortMessageListActivity.onActivityResult under request code 101;
				// the target class only carries the data.
				setResult(Activity.RESULT_OK, shortMessageSearchIntent);
				finish();
			}
		});

	}

	/**
	 * 获取用户表单信息
	 * 
	 * @return 搜索条件的JSON字符串
	 */
	public String getData()
	{
		// Content is escaped by JSONObject.quote but typeId is inserted raw; for example, content
		// hi "x" with typeId 3 gives {"content":"hi \"x\"","typeId":"3"}.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"content\":" + JSONObject.quote(String.valueOf(content.getText())) + ",");
		sb.append("\"typeId\":\"" + strtypeId + "\"");
		sb.append("}");
		return sb.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;
		// Finishing on back sends no result, so the list screen keeps its current mode.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{ // 按返回键退出时关闭查询信息界面
			finish();
		} else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * 显示进度条
	 */
	protected void showProgressDialog(String title, String message)
	{
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	/**
	 * 关闭进度条
	 */
	protected void closeProgressDialog()
	{
		if (pbDialog != null && pbDialog.isShowing())
		{
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

}
