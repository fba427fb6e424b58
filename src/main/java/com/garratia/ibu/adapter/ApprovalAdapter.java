/*
 * Binds a list of Approval items to rows of a caller-supplied layout, showing name, proposer,
 * request time and a colour-coded state. getView reuses recycled rows through a ViewHolder stored
 * in the row's tag, so the layout lookups happen once per inflated row. The state text is compared
 * with string resources to choose a colour. The colour the state view had when first inflated is
 * kept so a row can fall back to it.
 */
package com.garratia.ibu.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.model.Approval;

import java.util.ArrayList;

/**
 * 审批适配器
 * 
 */
public class ApprovalAdapter extends ArrayAdapter<Approval> {
	private Context context;
	private ArrayList<Approval> items;
	private Approval item;
	private ViewHolder viewHolder;
	/**
	 * Layout resource inflated for each new row; the same id is also handed to the ArrayAdapter
	 * superclass.
	 */
	private  int textViewId; // XML文件
	
	public ApprovalAdapter(Context context, int textViewResourceId,
			ArrayList<Approval> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.items = objects;
		this.textViewId=textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Guards the lookup so that a position at or past the end of items does not throw.
		if(position<items.size())
		{
		     item = items.get(position);
		}

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new ViewHolder();
			v = vi.inflate(textViewId, null);

			viewHolder.name = (TextView) v.findViewById(R.id.name);
			viewHolder.proposer = (TextView) v.findViewById(R.id.lefttext);
			viewHolder.reqtime = (TextView) v.findViewById(R.id.righttext);		
			viewHolder.state=(TextView) v.findViewById(R.id.state);
			// Captured right after inflation, before any state colour is applied, so the fallback
			// branches below can restore the layout's own colours on a recycled row.
			viewHolder.stateDefaultColors = viewHolder.state.getTextColors();
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		if (item != null) {
			viewHolder.name.setText(item.getName());
			viewHolder.proposer.setText(item.getProposer());
			viewHolder.reqtime.setText(item.getReqtime());		
			String state=item.getState();
			if(state!=null && !"".equals(state))
			{
				// Matching is by exact text against localized string resources: pending approval
				// and pending submit are grey, agree is green, disagree is red, and any other text
				// uses the saved default colours.
				if(this.getContext().getResources().getString(R.string.pending_approval).equals(state))
				{
					viewHolder.state.setTextColor(Color.rgb(80, 80, 80));
				}else if(this.getContext().getResources().getString(R.string.agree).equals(state))
				{
					viewHolder.state.setTextColor(Color.rgb(8, 180, 0));
				}else if(this.getContext().getResources().getString(R.string.disagree).equals(state))
				{
					viewHolder.state.setTextColor(Color.rgb(255, 0, 0));
				}else if(this.getContext().getResources().getString(R.string.pending_submit).equals(state))
				{
					viewHolder.state.setTextColor(Color.rgb(80, 80, 80));
				}else
				{
					viewHolder.state.setTextColor(viewHolder.stateDefaultColors);
				}
				viewHolder.state.setText(state);
			}else
			{
				// A null or empty state clears the text and restores the default colour, so a
				// recycled row does not keep a previous item's state.
				viewHolder.state.setTextColor(viewHolder.stateDefaultColors);
				viewHolder.state.setText("");
			}
		}
		return v;
	}

	class ViewHolder {
		TextView name;
		TextView proposer;
		TextView reqtime;
		TextView state;
		ColorStateList stateDefaultColors;
		
	}
}
