/*
 * Stand-in for the legacy Baidu search server, which cannot be reached here: a reverse geocode
 * answers on the main thread with an address formed from the point it was given.
 */
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.geocode.GeoCoder;

public class MKSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MKSearchListener listener;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        this.listener = listener;
        return true;
    }

    public int reverseGeocode(GeoPoint point) {
        final MKAddrInfo info = new MKAddrInfo();
        info.strAddr = GeoCoder.addressOf(point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6);
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) listener.onGetAddrResult(info, 0);
            }
        });
        return 0;
    }
}
