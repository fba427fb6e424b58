/* Stand-in for a Baidu location fix. */
package com.baidu.location;

import com.baidu.mapapi.search.geocode.GeoCoder;

public class BDLocation {
    private final double latitude, longitude;
    private final boolean withAddress;

    BDLocation(double latitude, double longitude, boolean withAddress) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.withAddress = withAddress;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    /**
     * The radius is always 10 in this stub. The Baidu SDK reports each fix's own accuracy radius.
     */
    public float getRadius() { return 10f; }

    public String getAddrStr() {
        return withAddress ? GeoCoder.addressOf(latitude, longitude) : null;
    }

    public String getCity() {
        return withAddress ? "东经" + (int) longitude + "度" : null;
    }
}
