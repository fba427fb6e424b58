/*
 * Alert dialog showing a progress bar, a percentage and a size line in KB. Every constructor calls
 * initViews, which inflates the layout and hands it to setView. The bar and labels therefore exist
 * before setMax or setProgress can be called.
 */
package com.garratia.ibu.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garratia.ibu.R;

/**
 * 带进度条和文字提示的对话框
 */
public class TextProgressDialog extends AlertDialog {

	private TextView tv_percent;
	private TextView tv_progress;//显示文件大小比如100kb/1MB
	private ProgressBar progressbar;
	private Context mContext;

	public TextProgressDialog(Context context) {
		super(context);
		initViews(context);
	}

	public TextProgressDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initViews(context);
	}

	public TextProgressDialog(Context context, int theme) {
		super(context, theme);
		initViews(context);
	}


	
	public void initViews(Context context) {
		mContext = context;
	    View view = LayoutInflater.from(mContext).inflate(R.layout.layout_progress_dialog, null);
		progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
		tv_percent = (TextView) view.findViewById(R.id.tv_percent);
		tv_progress = (TextView) view.findViewById(R.id.tv_progress);
		setView(view);
	}
	
	/**
	 * Only changes the bar's maximum; the labels refresh on the next setProgress call.
	 */
	public void setMax(int max){
		progressbar.setMax(max);
	}
	
	public int getMax() {
		return progressbar.getMax();
	}

	public void setProgress(int progress){
		progressbar.setProgress(progress);
		double percent = 0;
		// With a maximum of 0 the percent label keeps its previous text, so no percentage is
		// computed against a zero maximum.
		if (progressbar.getMax() > 0) {
			// The division is done in double and rounded to one decimal, so 37 of 120 shows "30.8%".
			percent = Math.round(progress * 1000.0 / progressbar.getMax()) / 10.0;
			tv_percent.setText(percent + "%");
		}
		// Written on every call, whatever the maximum; progress 37 of 120 shows "37KB/120KB".
		tv_progress.setText(progress+"KB" + "/" + progressbar.getMax()+"KB");
	}
}
