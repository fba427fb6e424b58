/*
 * Progress dialog that logs every key press it receives and otherwise behaves as a plain
 * ProgressDialog.
 */
package com.garratia.ibu.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

public class GarratiaProgressDialog  extends ProgressDialog {

    public static final String TAG = "ProgressDialog";
    public GarratiaProgressDialog(Context context) {
        super(context);
    }

    @Override
    public  boolean onKeyDown(int keyCode, KeyEvent event) {
        // Calling super afterwards leaves the dialog's default key handling unchanged.
        Log.i("ProgressDialog4","EVENT" + keyCode);
        return super.onKeyDown(keyCode, event);
    }
}
