// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption: what a LocationClient is asked for.
package com.baidu.location;

public class LocationClientOption {
    int scanSpan;

    public void setIsNeedAddress(boolean needAddress) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    /** Milliseconds between locations; below 1000 one location is given per start. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
