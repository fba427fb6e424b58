/*
 * Shows sale-chance approval rows with name, client, approver and a coloured status. Rows are
 * recycled: the first inflation stores its four TextViews in a ViewHolder set as the view's tag,
 * and later calls read that holder back and only rebind the text. The layout id passed to the
 * constructor must contain the name, lefttext, righttext and state ids.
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
import com.garratia.ibu.model.ProjectCheck;

import java.util.ArrayList;

/**
 * 销售机会审批列表适配器：项目名、客户、审批人、审批状态
 */
public class ProjectCheckAdapter extends ArrayAdapter<ProjectCheck> {
	private ArrayList<ProjectCheck> items;
	private int textViewId;

	public ProjectCheckAdapter(Context context, int textViewResourceId, ArrayList<ProjectCheck> objects) {
		super(context, textViewResourceId, objects);
		this.items = objects;
		this.textViewId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder viewHolder;
		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(textViewId, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) v.findViewById(R.id.name);
			viewHolder.clientele = (TextView) v.findViewById(R.id.lefttext);
			viewHolder.checker = (TextView) v.findViewById(R.id.righttext);
			viewHolder.state = (TextView) v.findViewById(R.id.state);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		ProjectCheck item = items.get(position);
		viewHolder.name.setText(item.getName());
		viewHolder.clientele.setText(item.getClientele());
		viewHolder.checker.setText(item.getChecker());
		String state = item.getState();
		// The status colour comes from comparing the text with the agree and disagree string
		// resources: agree is green, disagree is red, and anything else, including null, is grey.
		// The colour is reset on every bind so a recycled row never keeps an earlier item's
		// colour.
		if (getContext().getResources().getString(R.string.agree).equals(state)) {
			viewHolder.state.setTextColor(Color.rgb(8, 180, 0));
		} else if (getContext().getResources().getString(R.string.disagree).equals(state)) {
			viewHolder.state.setTextColor(Color.rgb(255, 0, 0));
		} else {
			viewHolder.state.setTextColor(Color.rgb(80, 80, 80));
		}
		viewHolder.state.setText(state);
		return v;
	}

	class ViewHolder {
		TextView name;
		TextView clientele;
		TextView checker;
		TextView state;
	}
}
