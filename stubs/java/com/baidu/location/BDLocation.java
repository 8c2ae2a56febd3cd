// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: a location, read from system properties (baidu.location.*) instead of a device.
package com.baidu.location;

public class BDLocation {
    /**
     * Without these properties every location carries the same fixed defaults, whereas Baidu's SDK
     * reports the device's actual position.
     */
    private final double latitude = Double.parseDouble(System.getProperty("baidu.location.latitude", "39.9087"));
    private final double longitude = Double.parseDouble(System.getProperty("baidu.location.longitude", "116.3975"));
    private final String addrStr = System.getProperty("baidu.location.address", "北京市东城区东长安街");
    private final String country = System.getProperty("baidu.location.country", "中国");
    private final String province = System.getProperty("baidu.location.province", "北京市");
    private final String city = System.getProperty("baidu.location.city", "北京市");
    private final String district = System.getProperty("baidu.location.district", "东城区");
    private final String street = System.getProperty("baidu.location.street", "东长安街");

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }
}
