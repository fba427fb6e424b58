/*
 * Process-wide singleton: closeLoadingView dismisses the held dialog if it is showing, then drops
 * the reference.
 */
package com.garratia.ibu.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 全局加载框（单例），closeLoadingView关闭正在显示的加载框
 */
public class LoadingView {

	private static LoadingView instance;

	private Dialog mDialog;

	private LoadingView(Context context) {
	}

	/**
	 * synchronized, so concurrent first calls create only one instance.
	 */
	public static synchronized LoadingView getInstance(Context context) {
		if (instance == null) {
			instance = new LoadingView(context);
		}
		return instance;
	}

	public void closeLoadingView() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
}
