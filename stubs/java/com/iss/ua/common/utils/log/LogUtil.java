// Stands in for com.iss.ua.common.utils.log.LogUtil: writes to android.util.Log.
package com.iss.ua.common.utils.log;

import android.util.Log;

public class LogUtil {
    public static void i(String tag, String... msgs) {
        StringBuilder sb = new StringBuilder();
        for (String m : msgs) sb.append(m);
        Log.i(tag, sb.toString());
    }

    public static void e(String tag, Throwable e, String msg) {
        Log.e(tag, String.valueOf(msg), e);
    }
}
