/* Stand-in for the legacy Baidu search callback. */
package com.baidu.mapapi;

public interface MKSearchListener {
    void onGetAddrResult(MKAddrInfo result, int error);
    void onGetPoiResult(MKPoiResult result, int type, int error);
    void onGetDrivingRouteResult(MKDrivingRouteResult result, int error);
    void onGetTransitRouteResult(MKTransitRouteResult result, int error);
    void onGetWalkingRouteResult(MKWalkingRouteResult result, int error);
    void onGetBusDetailResult(MKBusLineResult result, int error);
    void onGetSuggestionResult(MKSuggestionResult result, int error);
    void onGetPoiDetailSearchResult(int type, int error);
    void onGetRGCShareUrlResult(String url, int error);
}
