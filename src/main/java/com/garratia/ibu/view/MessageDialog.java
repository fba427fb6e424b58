/*
 * Builds and shows a one-button AlertDialog with the given text. The finish argument decides, per
 * call, whether confirming also closes the activity.
 */
package com.garratia.ibu.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示信息对话框；finish为true时点“确定”关闭页面
 */
public class MessageDialog {

	private Context context;
	private Activity activity;

	public MessageDialog(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	public void showDialog(String message, final boolean finish) {
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Back presses and outside taps dismiss the dialog without reaching this
						// listener, so in those cases the page stays open.
						if (finish) {
							activity.finish();
						}
					}
				}).show();
	}
}
