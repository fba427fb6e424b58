package com.garratia.ibu.view.pulltorefreshview.internal;

import android.view.View;

/**
 * Gives scrolling view classes access to their setEmptyView methods.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Calls AdapterView.setEmptyView() method
	 * 
	 * @param emptyView - Empty View to Set
	 */
	public void setEmptyViewInternal(View emptyView);
	
	/**
	 * Calls this view's setEmptyView() method.
	 * 
	 * @param emptyView - Empty View to Set
	 */
    public void setEmptyView(View emptyView);
}
