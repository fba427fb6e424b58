/*
 * Keeps a single progress dialog in a static field. Showing creates a new dialog and overwrites
 * the field; closing dismisses it and clears the field only if it is showing.
 */
package com.brinevo.ibu.utils;

import android.content.Context;

import com.garratia.ibu.view.GarratiaProgressDialog;

public class ProgessUtils {


    private static GarratiaProgressDialog pbDialog;

    public static void closeProgressDialog(){
        if (pbDialog != null && pbDialog.isShowing()) {
            pbDialog.dismiss();
            pbDialog = null;
        }
    }

    /**
     * 显示进度对话框
     */
    public static  void showProgressDialog(Context ctx,String title,String message) {

        // A dialog that is already showing is replaced without being dismissed, so pair each show
        // with a close.
        pbDialog = new GarratiaProgressDialog(ctx);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
        pbDialog.show();
        // 设置按返回键不退出Activity
        pbDialog.setCancelable(true);

    }
	
}
