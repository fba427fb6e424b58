/*
 * Empty support Fragment subclass with no views or behaviour of its own.
 */
package com.brinevo.ibu.menuview.oa;

import android.support.v4.app.Fragment;

public class OAApprovalDetailsSpeed_Fragment extends Fragment {

}
