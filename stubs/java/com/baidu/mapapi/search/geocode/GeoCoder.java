/*
 * Stand-in for the Baidu geocoding server, which cannot be reached here. It answers from its input,
 * on the main thread like the real one: a point gets an address formed from its coordinates; an
 * address formed that way gives its point back, any other address a point derived from its text.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeoCoder {
    private static final Pattern FORMED = Pattern.compile("北纬(-?[0-9.]+)度 东经(-?[0-9.]+)度");
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    public static String addressOf(double lat, double lng) {
        return String.format(Locale.US, "北纬%.6f度 东经%.6f度", lat, lng);
    }

    public boolean geocode(GeoCodeOption option) {
        final GeoCodeResult r = new GeoCodeResult();
        String text = (option.city == null ? "" : option.city) + (option.address == null ? "" : option.address);
        Matcher m = FORMED.matcher(text);
        if (m.find()) {
            r.location = new LatLng(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)));
        } else if (text.trim().length() > 0) {
            int h = text.trim().hashCode();
            // Any other text lands inside latitude 18–53 and longitude 74–135, with the low and
            // high 16 bits of its hash scaled into those ranges.
            r.location = new LatLng(Math.round((18 + (h & 0xffff) * 35.0 / 0xffff) * 1e6) / 1e6,
                    Math.round((74 + ((h >>> 16) & 0xffff) * 61.0 / 0xffff) * 1e6) / 1e6);
        } else {
            r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) listener.onGetGeoCodeResult(r);
            }
        });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult r = new ReverseGeoCodeResult();
        LatLng p = option.location;
        if (p == null) {
            r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            r.location = p;
            r.address = addressOf(p.latitude, p.longitude);
            r.addressDetail = new ReverseGeoCodeResult.AddressComponent();
            r.addressDetail.province = "北纬" + (int) p.latitude + "度";
            r.addressDetail.city = "东经" + (int) p.longitude + "度";
            r.poiList = new ArrayList<PoiInfo>();
            // The five POIs stand in for the nearby places the Baidu service lists. They are the
            // point itself and points 0.001° north, east, south and west of it, each named by its
            // coordinates.
            double[][] steps = {{0, 0}, {0.001, 0}, {0, 0.001}, {-0.001, 0}, {0, -0.001}};
            for (double[] s : steps) {
                PoiInfo poi = new PoiInfo();
                poi.location = new LatLng(p.latitude + s[0], p.longitude + s[1]);
                poi.address = addressOf(poi.location.latitude, poi.location.longitude);
                r.poiList.add(poi);
            }
        }
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) listener.onGetReverseGeoCodeResult(r);
            }
        });
        return true;
    }
}
