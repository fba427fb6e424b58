/* Stand-in for the Baidu location request options. */
package com.baidu.location;

public class LocationClientOption {
    boolean openGps, needAddress;
    String coorType;
    int scanSpan;

    public void setOpenGps(boolean openGps) { this.openGps = openGps; }
    public void setCoorType(String coorType) { this.coorType = coorType; }
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
    public void setIsNeedAddress(boolean needAddress) { this.needAddress = needAddress; }
}
