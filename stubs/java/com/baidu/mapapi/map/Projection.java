/* Stand-in for the Baidu map projection: a linear screen/coordinate mapping around the map centre. */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final MapStatus status;
    private final int width, height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    static double degreesPerPixel(float zoom) {
        return 360.0 / (256 * Math.pow(2, zoom));
    }

    public LatLng fromScreenLocation(Point p) {
        LatLng t = status.target;
        if (t == null) return null;
        double deg = degreesPerPixel(status.zoom);
        // The mapping is linear in the offset from the view centre, whereas the Baidu projection
        // is Mercator-based.
        return new LatLng(t.latitude - (p.y - height / 2) * deg * Math.cos(Math.toRadians(t.latitude)),
                t.longitude + (p.x - width / 2) * deg);
    }
}
