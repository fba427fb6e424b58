/*
 * Stand-in for the Baidu location client (a device). Each start() and requestLocation() delivers one
 * fix, taken from the system property ibu.location ("lat,lng"), to the registered listeners on the
 * main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        deliver();
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public int requestLocation() {
        if (!started) return 1;
        deliver();
        return 0;
    }

    /**
     * Each call gives one fix from the ibu.location property, and the GPS and scan-span options
     * are ignored. The Baidu client, given a scan span of 1000 ms or more, keeps delivering fixes
     * at that interval.
     */
    private void deliver() {
        String[] fix = System.getProperty("ibu.location", "31.2304,121.4737").split(",");
        final BDLocation loc = new BDLocation(Double.parseDouble(fix[0].trim()),
                Double.parseDouble(fix[1].trim()), option.needAddress);
        handler.post(new Runnable() {
            public void run() {
                if (!started) return;
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(loc);
                }
            }
        });
    }
}
