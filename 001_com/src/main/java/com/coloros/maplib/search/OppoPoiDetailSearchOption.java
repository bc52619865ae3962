package com.coloros.maplib.search;

/**
 * Only the POI Id can be set here; it comes from an earlier POI search.
 */
public class OppoPoiDetailSearchOption {

    /**
     * POI Id，通过POI检索接口获得，POI Id和经纬度必须设置一项
     */
    public String mUid;

    /**
     * 设置POI Id，通过POI检索接口获得，POI Id和经纬度必须设置一项
     *
     * @param uid POI Id 通过POI检索接口获得，POI Id和经纬度必须设置一项
     * @return 搜索结果详情Option
     */
    public OppoPoiDetailSearchOption poiUid(String uid) {
        this.mUid = uid;
        return this;
    }
}
