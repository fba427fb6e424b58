/*
 * BasePager subclass that returns no view from intView and leaves the result passed to
 * processFinalData unused, adding no behaviour beyond BasePager.
 */
package com.brinevo.ibu.menuview.ordercenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.brinevo.ibu.base.BasePager;

@SuppressLint("ValidFragment")
public class FactoryPager extends BasePager {
	public FactoryPager(Context context) {
		super(context);
	}

	@Override
	public View intView() {
		return null;
	}

	@Override
	protected void processFinalData(String result) {

	}
}
