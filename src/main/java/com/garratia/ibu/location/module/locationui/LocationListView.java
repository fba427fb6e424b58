/*
 * Adds every view an adapter produces as a child of a LinearLayout, which is vertical when built
 * from XML attributes, so all rows are laid out at once instead of scrolling and recycling.
 * Setting the adapter rebuilds the children immediately. Later changes to the adapter's data show
 * only after setSelfAdapter is called again.
 */
package com.garratia.ibu.location.module.locationui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.garratia.ibu.location.common.intf.onExtClickListener;

public class LocationListView extends LinearLayout {
	private BaseAdapter mSelfAdapter;
	private onExtClickListener clickListener;
	private int i;
	
	public LocationListView(Context context, AttributeSet attrs) {
		super(context,attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	public LocationListView(Context context) {
		super(context);
	}
	private void buildList() {
		if(mSelfAdapter == null) {
			this.removeAllViews();
			return;
			
		}
		if(getChildCount() > 0) {
			this.removeAllViews();
		}
		// Reached only with a non-null adapter; a null adapter clears the list above.
		int count = mSelfAdapter.getCount();
		for(i= 0;i<count;i++) {
			// Null convertView and parent make the adapter build a fresh view for each row, since
			// nothing here is recycled.
			View v = mSelfAdapter.getView(i, null, null);	
			if(v != null) {
				addView(v);
			}				
		}
		
	}
	public BaseAdapter getSelfAdapter() {
		return mSelfAdapter;
	}
	public void setSelfAdapter(BaseAdapter selfAdapter) {
		mSelfAdapter = selfAdapter;	
		buildList();
	}
	public void setOnExtClickListener(onExtClickListener click){
		clickListener = click;
	}
}
