/*
 * Shows a two-button confirmation built with AlertDialog.Builder. The positive button closes the
 * given activity, and the negative button only dismisses the dialog.
 */
package com.garratia.ibu.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 编辑页返回确认：确定则关闭页面，取消则继续编辑
 */
public class GoBackDialog {

	private Context context;
	private Activity activity;

	/**
	 * The context builds the dialog, and the activity is the page finished on confirm.
	 */
	public GoBackDialog(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	public void showDialog() {
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("确定放弃当前编辑的内容并返回吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Dismisses before finishing so the dialog is not left attached to a
						// window that is closing.
						activity.finish();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
}
