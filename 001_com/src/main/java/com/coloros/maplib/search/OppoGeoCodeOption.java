/*
 * Holds the city and the address for a geocode query; each setter returns this, so calls can be
 * chained.
 */
package com.coloros.maplib.search;

public class OppoGeoCodeOption {

    /**
     * 待查询城市名称
     */
    public String mCity = null;

    /**
     * 查询的地址
     */
    public String mAddress = null;

    /**
     * 设置查询的地址
     */
    public OppoGeoCodeOption address(String address) {
        mAddress = address;
        return this;
    }

    /**
     * 设置查询的城市名
     */
    public OppoGeoCodeOption city(String city) {
        mCity = city;
        return this;
    }
}
