/*
 * Binds ContinueRequest items to rows showing the request name, a colour-coded application state
 * and the requested extension date. Rows are reused through a ViewHolder held in the view tag, and
 * the state text is compared with localized string resources to choose its colour.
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
import com.garratia.ibu.model.ContinueRequest;

import java.util.ArrayList;

/**
 * 延期申请适配器
 * 
 */
public class ContinueRequestAdapter extends ArrayAdapter<ContinueRequest> {
	private Context context;
	private ArrayList<ContinueRequest> items;
	private ContinueRequest item;
	private ViewHolder viewHolder;
	private  int textViewId; // XML文件
	
	public ContinueRequestAdapter(Context context, int textViewResourceId,
			ArrayList<ContinueRequest> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.items = objects;
		this.textViewId=textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
	
		item = items.get(position);

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new ViewHolder();
			v = vi.inflate(textViewId, null);
			// The state, name and date fields map onto the layout ids state, name and lefttext.
			viewHolder.appstate = (TextView) v.findViewById(R.id.state);
			viewHolder.name = (TextView) v.findViewById(R.id.name);
			viewHolder.toDate = (TextView) v.findViewById(R.id.lefttext);		
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		String state=item.getApplicationState();
		if(state!=null && !"".equals(state))
		{
			// Pending approval and pending submit are grey, agree is green and disagree is red;
			// any other non-empty text is shown without setting a colour here.
			if(this.getContext().getResources().getString(R.string.pending_approval).equals(state))
			{
				viewHolder.appstate.setTextColor(Color.rgb(80, 80, 80));
			}else if(this.getContext().getResources().getString(R.string.agree).equals(state))
			{
				viewHolder.appstate.setTextColor(Color.rgb(8, 180, 0));
			}else if(this.getContext().getResources().getString(R.string.disagree).equals(state))
			{
				viewHolder.appstate.setTextColor(Color.rgb(255, 0, 0));
			}else if(this.getContext().getResources().getString(R.string.pending_submit).equals(state))
			{
				viewHolder.appstate.setTextColor(Color.rgb(80, 80, 80));
			}
			viewHolder.appstate.setText(state);
		}else
		{
			// A null or empty state only clears the text; the colour is left as it was.
			viewHolder.appstate.setText("");
		}
		viewHolder.name.setText(item.getName());
		// The date is prefixed with a fixed label; a null date is concatenated as the text "null".
		viewHolder.toDate.setText("申请延期日: " + item.getToDate());		
		return v;
	}

	class ViewHolder {
		TextView appstate;
		TextView name;
		TextView toDate;
	}
}
