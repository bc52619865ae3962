package com.coloros.maplib.search;

import com.coloros.maplib.model.OppoLatLng;

/**
 * Reverse-geocode options. The radius defaults to 1000 and the language type to 0 when not set.
 */
public class OppoReverseGeoCodeOption {

    /**
     * 基准点
     */
    private OppoLatLng mLocation = null;

    /**
     * 返回的POI和道路列表数据半径范围
     */
    private float mRadius = 1000;

    /**
     * 语言类型
     */
    private int mLanType = 0;

    /**
     * poi结果半径设置
     *
     * @param radius poi结果半径
     * @return OppoReverseGeoCodeOption
     */
    public OppoReverseGeoCodeOption radius(float radius) {
        mRadius = radius;
        return this;
    }

    /**
     * 基准点
     *
     * @param latLng 基准点
     * @return OppoReverseGeoCodeOption
     */
    public OppoReverseGeoCodeOption location(OppoLatLng latLng) {
        // A null location is stored as-is; this class does not check that a base point was set.
        mLocation = latLng;
        return this;
    }

    /**
     * 设置语言类型
     *
     * @param lanType 语言类型
     * @return OppoReverseGeoCodeOption
     */
    public OppoReverseGeoCodeOption lanType(int lanType) {
        mLanType = lanType;
        return this;
    }


    /**
     * 获取语言类型
     * @return mLanType
     */
    public int getLanType() {
        return mLanType;
    }

    /**
     * 获取基准点
     * @return mLocation
     */
    public OppoLatLng getLocation() {
        return mLocation;
    }


    /**
     * 获取检索半径
     * @return mRadius
     */
    public float getRadius() {
        return mRadius;
    }

}
