/* Stand-in for the Baidu map SDK's initializer; the map here is a plain view, so there is nothing to set up. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
