/* Stand-in for the legacy (v2) Baidu map engine manager; it hands out the location manager. */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
    private final MKLocationManager locationManager = new MKLocationManager();

    public BMapManager(Context context) {
    }

    public boolean init(String key, MKGeneralListener listener) {
        return true;
    }

    public boolean start() {
        return true;
    }

    public boolean stop() {
        return true;
    }

    public MKLocationManager getLocationManager() {
        return locationManager;
    }
}
