/*
 * Screen where the user types a theme and submits it. onCreate loads the layout, builds the
 * ThemeBiz and registers the activity with ExitApplication; onDestroy undoes the registration. The
 * confirm handler reads the idString extra, stamps the current time, and sends the entity to
 * THEMELIST1. It closes the screen only when the parsed reply has code 100. The cancel handler
 * closes the screen at once.
 */
package com.garratia.ibu.location;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.iss.ua.common.utils.parser.JsonParser;
import com.garratia.ibu.R;
import com.garratia.ibu.common.util.ExitApplication;
import com.garratia.ibu.location.common.constants.AppConstants;
import com.garratia.ibu.location.common.entity.ThemeDetailEntity;
import com.garratia.ibu.location.common.entity.ThemeRequesEntity;
import com.garratia.ibu.location.common.intf.UICallBack;
import com.garratia.ibu.location.module.locationui.biz.ThemeBiz;
import com.garratia.ibu.view.MyEditText;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;

/**
 * 添加主题Activity
 * 
 */
public class AddItemActivity extends Activity {

	private ThemeBiz themeBiz;
	private AddItemActivity addItemActivity;
	private MyEditText theme;
	private String businessId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.add_item);
		themeBiz = new ThemeBiz(this);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().removeActivity(this);
	}

	public void initView() {
		// Registered here rather than in onCreate, so the activity is added to ExitApplication
		// only once initView has run.
		ExitApplication.getInstance().addActivity(this);
		theme = (MyEditText) findViewById(R.id.theme);
	}

	/**
	 * 功能：取消
	 * 
	 * @param v
	 */
	public void exitbutton1(View v) {
		this.finish();
	}

	/**
	 * 功能：确定
	 * 
	 * @param v
	 */
	public void exitbutton0(View v) {
		long time = System.currentTimeMillis();
		ThemeRequesEntity themeRequesEntity = new ThemeRequesEntity();
		// Needs the launching intent to carry extras; idString is read each time confirm is
		// pressed, not once in onCreate.
		businessId = this.getIntent().getExtras().getString("idString");
		themeRequesEntity.businessId = businessId;
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The current time in milliseconds is formatted as local year-month-day
		// hours:minutes:seconds with a 24-hour clock.
		themeRequesEntity.createtime = dateformat.format(time);
		themeRequesEntity.behthem = theme.getText().toString();

		themeBiz.addTheme(AppConstants.THEMELIST1, themeRequesEntity, new UICallBack() {

					@Override
					public void callInMain(String resp) {
						// A null reply leaves the screen open.
						if (resp == null) {
							return;
						}
						Type type = new TypeToken<ThemeDetailEntity>() {
						}.getType();
						ThemeDetailEntity responseEntity = (ThemeDetailEntity) JsonParser.json2Object(resp, type);
						// A reply that fails to parse, or that carries any code other than 100,
						// leaves the screen open.
						if (responseEntity != null && responseEntity.code == 100) {
							AddItemActivity.this.finish();
						}
					}
				});
	}

}
