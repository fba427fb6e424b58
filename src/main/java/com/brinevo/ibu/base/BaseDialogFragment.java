/*
 * Dialog fragment base that turns off cancelling, so back presses and outside touches don't
 * dismiss it.
 */
package com.brinevo.ibu.base;

import android.app.DialogFragment;
import android.os.Bundle;

public class BaseDialogFragment extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }
}
