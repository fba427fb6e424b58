/*
 * Shows policy request rows from CostRequest items, with approval state, void state, applicant
 * name and request time. getView inflates the constructor's layout only for a new row and keeps
 * the four TextViews in a ViewHolder tag. On each call it recolours both state fields by comparing
 * their text with localized string resources, so the colours depend on the items holding exactly
 * those resource texts.
 */
package com.garratia.ibu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.model.CostRequest;

import java.util.ArrayList;

/**
 * 政策申请适配器
 */
public class PolicyRequestAdapter extends ArrayAdapter<CostRequest> {

	private int textViewId;
	private Context context;
	private ArrayList<CostRequest> items;
	/**
	 * Both fields are rewritten by each getView call and hold only the row being bound.
	 */
	private CostRequest item;
	private ViewHolder viewHolder;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param textViewResourceId
	 *            布局文件ID
	 * @param items
	 *            数据源
	 */
	public PolicyRequestAdapter(Context context, int textViewResourceId, ArrayList<CostRequest> items) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.items = items;
		this.textViewId = textViewResourceId;
	}

	/**
	 * 重载父类方法，填充布局文件，用于列表显示
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		item = items.get(position);
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new ViewHolder();
			view = vi.inflate(textViewId, null);
			viewHolder.appstate = (TextView) view.findViewById(R.id.state); // 审批状态
			viewHolder.name = (TextView) view.findViewById(R.id.name); // 申请人姓名
			viewHolder.reqtime = (TextView) view.findViewById(R.id.lefttext); // 申请时间
			viewHolder.failurestate = (TextView) view.findViewById(R.id.failurestate); // 作废状态
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// 通过判断审批状态，为字段赋予颜色和值
		String state = item.getState();
		if (state != null && !"".equals(state)) {
			if (getContext().getResources().getString(R.string.pending_approval).equals(state)) {
				viewHolder.appstate.setTextColor(Color.rgb(80, 80, 80));
			} else if (getContext().getResources().getString(R.string.agree).equals(state)) {
				viewHolder.appstate.setTextColor(Color.rgb(8, 180, 0));
			} else if (getContext().getResources().getString(R.string.disagree).equals(state)) {
				viewHolder.appstate.setTextColor(Color.rgb(255, 0, 0));
			} else if (getContext().getResources().getString(R.string.pending_submit).equals(state)) {
				viewHolder.appstate.setTextColor(Color.rgb(80, 80, 80));
			}
			viewHolder.appstate.setText(state);
		} else {
			viewHolder.appstate.setText("");
		}

		// 通过判断作废状态，为字段赋予颜色和值
		String failurestate = item.getFailurestate();
		// Text equal to R.string.yes turns green, and text equal to R.string.no turns red. An
		// empty value shows 没有 in black, while a null value leaves the field's text and colour
		// from its earlier use unchanged.
		if (failurestate != null && !"".equals(failurestate)) {
			if (getContext().getResources().getString(R.string.yes).equals(failurestate)) {
				viewHolder.failurestate.setTextColor(Color.rgb(8, 180, 0));
			} else if (getContext().getResources().getString(R.string.no).equals(failurestate)) {
				viewHolder.failurestate.setTextColor(Color.rgb(255, 0, 0));
			}
			viewHolder.failurestate.setText(item.getFailurestate());

		} else if ("".equals(failurestate)) {
			viewHolder.failurestate.setText("没有");
			viewHolder.failurestate.setTextColor(Color.BLACK);
		}

		// Name and request time are set without checks, and a TextView shows null as empty text.
		viewHolder.name.setText(item.getName());
		viewHolder.reqtime.setText(item.getReqtime());

		return view;
	}

	class ViewHolder {
		TextView appstate;
		TextView failurestate;
		TextView name;
		TextView reqtime;
	}
}
