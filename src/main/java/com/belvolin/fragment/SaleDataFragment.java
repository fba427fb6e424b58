/*
 * Shows the sales-data menu screen, where each of four entries opens its own activity only when
 * the menu names parsed from the saved "menu" preference allow it; otherwise a no-permission toast
 * appears. onCreateView finds the views, sends every click to onClick and fills menuMap through
 * getMenu before any tap can arrive. A tips dialog built from res and args appears on the first
 * creation only, tracked by a flag in a private preferences file. The title bar's right button
 * opens a bottom popup whose help entry shows the same tips again.
 */
package com.belvolin.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.activity.IBUMainActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.DataStatisticsActivity;
import com.garratia.ibu.activity.IncomeAmountActivity;
import com.garratia.ibu.activity.SaleDataListActivity;
import com.garratia.ibu.activity.SalePlanActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.brinevo.ibu.view.GeneralTipsView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleDataFragment extends Fragment implements View.OnClickListener {
	private RelativeLayout saledata, saleplan, salestatements = null;
	private RelativeLayout incomeAmount;
	private Button gohome;
	private TextView topTextView;
	private ImageButton search;
	/**
	 * Replaced by a new window on each tap of the right title button; the cancel and help cases
	 * dismiss the window created last, and those buttons exist only after initpopw has set this
	 * field.
	 */
	private PopupWindow popupWindow;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Config.USERNAME == null) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.saledatamain, container, false);
		// initView must come first, because initData attaches listeners to the fields it fills and
		// then runs getMenu.
		initView(v);
		initData();
		SharedPreferences sp = inflater.getContext().getSharedPreferences("SaleDataFragment", Context.MODE_PRIVATE);
		// "isshow" defaults to true, so the tips appear while the flag was never written; commit
		// saves false synchronously, so later creations skip the dialog.
		if(sp.getBoolean("isshow", true)){
			GeneralTipsView gpv = new GeneralTipsView(res,args);
			gpv.show(getActivity().getFragmentManager(), "gpv");
			sp.edit().putBoolean("isshow", false).commit();
		}
		return v;
	}

	

	private void initView(View v) {
		gohome = ((Button) v.findViewById(R.id.btn_back));
		topTextView = ((TextView) v.findViewById(R.id.tv_title));
		topTextView.setText("销售数据");
		search = ((ImageButton) v.findViewById(R.id.ib_titleview_right));
        search.setBackgroundResource(R.xml.search_selector);
		topTextView = ((TextView) v.findViewById(R.id.toptext));
		incomeAmount = (RelativeLayout) v
				.findViewById(R.id.myworkbench_incomeamount);
		saledata = (RelativeLayout) v
				.findViewById(R.id.saledata);
		saleplan = (RelativeLayout) v
				.findViewById(R.id.saleplan);
		salestatements = (RelativeLayout) v
				.findViewById(R.id.salestatements);
	}

	private void initData() {
		search.setOnClickListener(this);
		gohome.setOnClickListener(this);
		saledata.setOnClickListener(this);
		saleplan.setOnClickListener(this);
		salestatements.setOnClickListener(this);
		incomeAmount.setOnClickListener(this);
		getMenu();

	};

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_back:
			if (getActivity() instanceof IBUMainActivity) {
				IBUMainActivity fca = (IBUMainActivity) getActivity();
				fca.toggle();
			}
			break;

		case R.id.ib_titleview_right:
			initpopw();
			break;
			
		// btnCancel and btn_1 belong to the popup layout, whose buttons initpopw routes to this
		// same listener.
		case R.id.btnCancel:
			popupWindow.dismiss();
			break;	
		case R.id.btn_1:
			GeneralTipsView gpv = new GeneralTipsView(res,args);
			gpv.show(getActivity().getFragmentManager(), "gpv");
			popupWindow.dismiss();
			break;
		case R.id.saledata:
			// The null check comes first because unboxing a missing key would throw, and a present
			// key is always true because getMenu stores only true. Every entry also opens when the
			// literal "我的回款" name is in the map.
			if ((menuMap.get(getResources().getString(R.string.sale_data)) != null && menuMap
					.get(getResources().getString(R.string.sale_data)))
					|| Boolean.TRUE.equals(menuMap.get("我的回款"))) {
				Intent intent = new Intent(getActivity(),
						SaleDataListActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), R.string.no_access_permission,
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.myworkbench_incomeamount:
			if ((menuMap.get(getResources().getString(R.string.incomeamount)) != null && menuMap
					.get(getResources().getString(R.string.incomeamount)))
					|| Boolean.TRUE.equals(menuMap.get("我的回款"))) {
				Intent intent = new Intent(getActivity(),
						IncomeAmountActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), R.string.no_access_permission,
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.saleplan:
			if ((menuMap.get(getResources().getString(R.string.sale_plan)) != null && menuMap
					.get(getResources().getString(R.string.sale_plan)))
					|| Boolean.TRUE.equals(menuMap.get("我的回款"))) {
				Intent intent = new Intent(getActivity(),
						SalePlanActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), R.string.no_access_permission,
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.salestatements:
			if ((menuMap.get(getResources().getString(
					R.string.sale_statements)) != null && menuMap.get(
					getResources().getString(R.string.sale_statements)))
					|| Boolean.TRUE.equals(menuMap.get("我的回款"))) {
				Intent intent = new Intent(getActivity(),
						DataStatisticsActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), R.string.no_access_permission,
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Filled once per view creation by getMenu; with no saved menu it stays empty and every entry
	 * shows the no-permission toast.
	 */
	private HashMap<String, Boolean> menuMap = new HashMap<String, Boolean>();

	/**
	 * An item with isList "0" adds its menuname, "1" adds its name plus each childmenuname entry's
	 * name, and any other value adds nothing. Example:
	 * {"parentmenuList":[{"isList":"1","menuname":"A","childmenuname":[{"menuname":"B"}]}]} yields
	 * {A=true, B=true}.
	 */
	public void getMenu() {
		SharedPreferences sp = getActivity().getSharedPreferences(
				"ibu_shared", Context.MODE_PRIVATE);
		String menu = sp.getString("menu", "");
		if (menu == null || "".equals(menu)) {

		} else {
			JSONObject jo = JsonUtils.getObject(menu);
			try {
				JSONArray ja = jo.getJSONArray("parentmenuList");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject joo = ja.getJSONObject(i);
					if ("0".equals(joo.getString("isList"))) {
						menuMap.put(joo.getString("menuname"), true);
					} else if ("1".equals(joo.getString("isList"))) {
						menuMap.put(joo.getString("menuname"), true);
						try {
							JSONArray jaa = joo.getJSONArray("childmenuname");
							for (int j = 0; j < jaa.length(); j++) {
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
	private void initpopw() {
		View view =LayoutInflater.from(getActivity()).inflate(R.layout.ibucardpopw, null);
		Button btn_1 = (Button) view.findViewById(R.id.btn_1);
		Button btn_2 = (Button) view.findViewById(R.id.btn_2);
		Button btn_3 = (Button) view.findViewById(R.id.btn_3);
		Button btn_4 = (Button) view.findViewById(R.id.btnCancel);
		btn_1.setText("帮助");
		// Only the help and cancel buttons stay visible.
		btn_2.setVisibility(View.GONE);
		btn_3.setVisibility(View.GONE);
		btn_3.setVisibility(View.GONE);
		btn_1.setOnClickListener(this);
		btn_4.setOnClickListener(this);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.AnimBottom);   
		// The background drawable together with outside-touchable lets a touch outside the window
		// dismiss it; focusable lets the back key close it.
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);		
	}
	/**
	 * Tip lines handed to GeneralTipsView with res, three entries each, both at first creation and
	 * from the help entry.
	 */
	String[] args = {"1、 实时显示企业经营指标分析报表。",
			"2、每条业务记录都掌握手中。",
			"3、各种分析纬度，辅助您决策。"};
	private int[] res = {R.drawable.xssj_1,R.drawable.xssj_2,R.drawable.xssj_3};
}
