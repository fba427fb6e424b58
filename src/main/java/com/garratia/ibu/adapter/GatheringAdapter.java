/*
 * Binds Receipt items to rows of editable fields for amount, date and note, reusing recycled rows
 * through a ViewHolder in the view tag.
 */
package com.garratia.ibu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.garratia.ibu.R;
import com.garratia.ibu.model.Receipt;

import java.util.ArrayList;

/**
 * 收款适配器
 * 
 */
public class GatheringAdapter extends ArrayAdapter<Receipt> {
	private Context context;
	private ArrayList<Receipt> items;
	private Receipt item;
	private ViewHolder viewHolder;
	private  int textViewId; // XML文件
	
	public GatheringAdapter(Context context, int textViewResourceId,
			ArrayList<Receipt> objects) {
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
			// The receipt detail goes into the amount field; the three fields map to
			// gatheringAmountEdit, gatheringTimeEdit and gatheringNoteEdit.
			viewHolder.receiptdetail = (EditText) v.findViewById(R.id.gatheringAmountEdit);
			viewHolder.receiptdate = (EditText) v.findViewById(R.id.gatheringTimeEdit);
			viewHolder.receiptnote=(EditText) v.findViewById(R.id.gatheringNoteEdit);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		// Values flow only from the Receipt into the fields here. Each bind overwrites whatever
		// the row's EditTexts held, including text typed for a different item before the row was
		// recycled.
		viewHolder.receiptdetail.setText(item.getReceiptdetail());
		viewHolder.receiptdate.setText(item.getReceiptdate());
		viewHolder.receiptnote.setText(item.getReceiptnote());
		
		return v;
	}

	class ViewHolder {
		EditText receiptdate;
		EditText receiptdetail;
		EditText receiptnote;
	}
}
