/*
 * DialogFragment subclass that declares no members, so it behaves as a plain DialogFragment.
 */
package com.brinevo.ibu.menuview.ordercenter;

import android.app.DialogFragment;

public class NewDelete_DialogFragment extends DialogFragment {
}
