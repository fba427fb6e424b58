/*
 * Adds every adapter row as a child of a LinearLayout and routes taps on each row's delete_media
 * view to the registered onExtClickListener with that row's position. buildList maps each delete
 * view to its index, so the shared click handler can look up which row was tapped.
 */
package com.garratia.ibu.location.module.locationui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.garratia.ibu.R;
import com.garratia.ibu.location.common.intf.onExtClickListener;

import java.util.HashMap;
import java.util.Map;

public class MediaListView extends LinearLayout {
	private BaseAdapter mSelfAdapter;
	private onExtClickListener clickListener;
	private int i;
	private Map<View, Integer> map = new HashMap<View, Integer>();

	public MediaListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	public MediaListView(Context context) {
		super(context);
	}

	private void buildList() {
		if (mSelfAdapter == null) {

		}
		if (getChildCount() > 0) {
			this.removeAllViews();
		}
		int count = mSelfAdapter.getCount();
		// Cleared on each rebuild so delete views from an earlier build do not keep their old
		// positions.
		map.clear();
		for (i = 0; i < count; i++) {
			View v = mSelfAdapter.getView(i, null, null);
			map.put(v.findViewById(R.id.delete_media), i);
			v.findViewById(R.id.delete_media).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at tap time, so it may be set before or after
					// setSelfAdapter.
					clickListener.onclickListenr(map.get(v));
				}
			});
			if(v!= null){
				addView(v,i);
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
	public void setOnExtClickListener(onExtClickListener click) {
		clickListener = click;
	}
}
