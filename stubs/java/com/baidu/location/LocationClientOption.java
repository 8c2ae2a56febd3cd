// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption: what a LocationClient is asked for.
package com.baidu.location;

public class LocationClientOption {

    public void setIsNeedAddress(boolean needAddress) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }
}
