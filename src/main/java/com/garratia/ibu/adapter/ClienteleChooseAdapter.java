/*
 * Shows a list of Clientele items as single-line rows holding only the client name, reusing
 * recycled rows through a ViewHolder kept in each row's tag.
 */
package com.garratia.ibu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.model.Clientele;

import java.util.ArrayList;

/**
 * 客户选择适配器
 * 
 */
public class ClienteleChooseAdapter extends ArrayAdapter<Clientele> {
	private Context context;
	private ArrayList<Clientele> items;
	private Clientele item;
	private ViewHolder viewHolder;
	private  int textViewId; // XML文件
	
	public ClienteleChooseAdapter(Context context, int textViewResourceId,
			ArrayList<Clientele> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.items = objects;
		this.textViewId=textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
	
		// Positions come from the ArrayAdapter count over this same list, so get(position) stays
		// in range while the list is unchanged.
		item = items.get(position);

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new ViewHolder();
			v = vi.inflate(textViewId, null);

			viewHolder.name = (TextView) v.findViewById(R.id.name);
			
			// Storing the holder in the tag lets later calls skip findViewById when the row is
			// recycled.
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
	
		viewHolder.name.setText(item.getClienteleName());
	
		return v;
	}

	class ViewHolder {
		TextView name;
	}
}
