/* Stand-in for the legacy Baidu reverse geocode answer. */
package com.baidu.mapapi;

public class MKAddrInfo {
    public String strAddr;
}
