/* Stand-in for the legacy Baidu search result type MKDrivingRouteResult (no such search is made here). */
package com.baidu.mapapi;

public class MKDrivingRouteResult {
}
