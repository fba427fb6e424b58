/*
 * Opens the ISFIRST private preferences, then returns false without reading them.
 */
package com.brinevo.ibu.view;

import android.content.Context;

public class IsFirstUtils {
	
	public static boolean isfirst(Context ctx) {
		ctx.getSharedPreferences("ISFIRST", Context.MODE_PRIVATE);
		return false;

	}

}
