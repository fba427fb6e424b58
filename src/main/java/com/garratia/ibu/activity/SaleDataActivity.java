/*
 * Shows a sales menu screen with four entries and a back button, and opens each entry's screen
 * only when the user's saved menu allows it. onCreate builds the views only when Config.USERNAME
 * is set. initData wires the clicks and then calls getMenu, which fills menuMap from the menu JSON
 * kept in shared preferences. onClick looks up each entry by its display string in menuMap and
 * either starts the matching activity or shows a no-access toast.
 */
package com.garratia.ibu.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleDataActivity extends BaseActivity implements OnClickListener {
	private ImageView gohome;
	private TextView topTextView;
	private RelativeLayout incomeAmount, saledata, saleplan,salestatements = null;
	/**
	 * Maps menu names from the saved JSON to true. getMenu never stores false, so a name that is
	 * absent means no access.
	 */
	private HashMap<String, Boolean> menuMap = new HashMap<String, Boolean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When USERNAME is null, no layout is set, so initView and initData must not run;
		// findViewById would return null for every field.
		if (Config.USERNAME != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.saledatamain);
			initView();
			initData();
		}
	}

	private void initView() {
		gohome = (ImageView) this.findViewById(R.id.leftImage);
		topTextView = (TextView) this.findViewById(R.id.toptext);
		incomeAmount = (RelativeLayout) this.findViewById(R.id.myworkbench_incomeamount);
		saledata = (RelativeLayout) this.findViewById(R.id.saledata);
		saleplan = (RelativeLayout) this.findViewById(R.id.saleplan);
		salestatements = (RelativeLayout) this.findViewById(R.id.salestatements);
	}

	private void initData() {
		topTextView.setText(R.string.sale_data1);
		gohome.setOnClickListener(this);
		saledata.setOnClickListener(this);
		saleplan.setOnClickListener(this);
		salestatements.setOnClickListener(this);
		incomeAmount.setOnClickListener(this);
		
		// Runs during onCreate, so menuMap is filled before the user can tap any entry.
		getMenu();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImage:
			finish();
			break;
		case R.id.saledata:
			// The key is the string resource text, so access depends on the JSON menu name
			// matching this resource exactly. The null check comes first because unboxing a
			// missing entry would throw a NullPointerException.
			if (menuMap.get(getResources().getString(R.string.sale_data))!=null && (boolean)menuMap.get(getResources().getString(R.string.sale_data))) {
				Intent intent = new Intent(SaleDataActivity.this,
						SaleDataListActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(SaleDataActivity.this, R.string.no_access_permission, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.myworkbench_incomeamount:
			if (menuMap.get(getResources().getString(R.string.incomeamount))!=null && (boolean)menuMap.get(getResources().getString(R.string.incomeamount))) {
				Intent incomeintent = new Intent(SaleDataActivity.this,
						IncomeAmountActivity.class);
				startActivity(incomeintent);
			} else {
				Toast.makeText(SaleDataActivity.this, R.string.no_access_permission, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.saleplan:
			if (menuMap.get(getResources().getString(R.string.sale_plan))!=null && (boolean)menuMap.get(getResources().getString(R.string.sale_plan))) {
				Intent intent = new Intent(SaleDataActivity.this,
						SalePlanActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(SaleDataActivity.this, R.string.no_access_permission, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.salestatements:
			if (menuMap.get(getResources().getString(R.string.sale_statements))!=null && (boolean)menuMap.get(getResources().getString(R.string.sale_statements))) {
				// The statements entry opens DataStatisticsActivity.
				Intent intent = new Intent(SaleDataActivity.this,
						DataStatisticsActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(SaleDataActivity.this, R.string.no_access_permission, Toast.LENGTH_SHORT).show();
			}
			break;	
		}
	}
	
	/**
	 * Given {"parentmenuList":[{"menuname":"A","isList":"1","childmenuname":[{"menuname":"B"}]}]},
	 * both A and B are marked as allowed. A parent whose isList is neither "0" nor "1" is skipped,
	 * along with its children.
	 */
	public void getMenu() {
		SharedPreferences sharedPreferences = getSharedPreferences("ibu_shared", MODE_PRIVATE);
		String menuStr = sharedPreferences.getString("menu", "");
		// An empty or missing saved menu leaves menuMap empty, so every entry shows the no-access
		// toast.
		if (menuStr != null && !"".equals(menuStr)) {
			JSONObject jo = JsonUtils.getObject(menuStr);
			try {
				JSONArray ja = jo.getJSONArray("parentmenuList");
				for (int i=0;i<ja.length();i++) {
					JSONObject joo = ja.getJSONObject(i);
					if ("0".equals(joo.getString("isList"))) {
						menuMap.put(joo.getString("menuname"), true);
					} else if ("1".equals(joo.getString("isList"))) {
						menuMap.put(joo.getString("menuname"), true);
						// A failure while reading one parent's children is caught here, so the
						// later parents are still read.
						try {
							JSONArray jaa = joo.getJSONArray("childmenuname");
							for (int j=0;j<jaa.length();j++) {
								JSONObject jao = jaa.getJSONObject(j);
								menuMap.put(jao.getString("menuname"), true);
							}
						} catch (Exception e) {
							Log.d("debug-->", "三级菜单解析失败");
						}
					}
				}
			} catch (JSONException e) {
				Log.d("debug-->", "二级菜单解析失败");
			}
		}
	}
}
