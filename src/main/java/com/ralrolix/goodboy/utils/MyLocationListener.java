/*
 * Receives location results from the location SDK's callback and reads the address, country,
 * province, city, district and street of each result.
 */
package com.ralrolix.goodboy.utils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

public class MyLocationListener extends BDAbstractLocationListener
{
    /**
     * Invoked by the location client for each result it delivers, with one BDLocation per result.
     */
    @Override
    public void onReceiveLocation(BDLocation location)
    {
        String address =     location.getAddrStr();//获取详细地址信息
        String country =     location.getCountry();//获取国家
        String province =     location.getProvince();//获取省份
        String city =     location.getCity();//获取城市
        String district =     location.getDistrict();//获取区县
        String street =     location.getStreet();//获取街道信息
    }
}
