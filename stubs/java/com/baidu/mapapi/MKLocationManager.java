/*
 * Stand-in for the legacy Baidu location manager (a device): requestLocationUpdates delivers a fix
 * from the system property ibu.location ("lat,lng") on the main thread while the listener stays registered.
 */
package com.baidu.mapapi;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MKLocationManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LocationListener> listeners = new ArrayList<LocationListener>();

    public void requestLocationUpdates(final LocationListener listener) {
        listeners.add(listener);
        String[] fix = System.getProperty("ibu.location", "31.2304,121.4737").split(",");
        final Location loc = new Location("baidu");
        loc.setLatitude(Double.parseDouble(fix[0].trim()));
        loc.setLongitude(Double.parseDouble(fix[1].trim()));
        handler.post(new Runnable() {
            public void run() {
                if (listeners.contains(listener)) listener.onLocationChanged(loc);
            }
        });
    }

    public void removeUpdates(LocationListener listener) {
        listeners.remove(listener);
    }
}
