/*
 * Keeps a process-wide foreground flag and writes the card-list request time into the default
 * shared preferences under "CardListRequestTime". The getter does not read that value back.
 */
package com.belvolin;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppData {
	
	/**
	 * A mutable static shared by the whole process. It starts at 0 and nothing in this class
	 * changes it.
	 */
	public static int foregroundFlag = 0;
    public static String getCardListRequestTime(Context context){

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored value is not read; the request time is always the epoch
        return "1970-01-01 00:00:00";
    }

    public static void setCardListRequestTime(Context context, String timeStr){

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("CardListRequestTime", timeStr);
        // commit() writes to disk synchronously on the calling thread, so the saved value is on
        // storage before this method returns.
        editor.commit();
    }
}
