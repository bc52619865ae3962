package com.coloros.maplib.search;

/**
 * Options for a POI search within one city; the int fields default to 0 when left unset.
 */
public class OppoPoiCitySearchOption {


    /**
     * 城市
     */
    public String mCity;
    /**
     * 搜索关键字
     */
    public String mKeyWord;
    /**
     * 分页页码
     */
    public int mPageNum;
    /**
     * 单页POI数量
     */
    public int mPageCapacity;

    /**
     * 设置搜索所在的城市
     *
     * @param city 城市名
     * @return OppoPoiCitySearchOption
     */
    public OppoPoiCitySearchOption city(String city) {
        this.mCity = city;
        return this;
    }

    /**
     * 设置搜索关键字
     *
     * @param keyword 搜索关键字
     * @return OppoPoiCitySearchOption
     */
    public OppoPoiCitySearchOption keyword(String keyword) {
        this.mKeyWord = keyword;
        return this;
    }

    /**
     * 设置POI召回分页信息
     *
     * @param pageCapacity 单页召回POI数量
     * @return OppoPoiCitySearchOption
     */
    public OppoPoiCitySearchOption pageCapacity(int pageCapacity) {
        this.mPageCapacity = pageCapacity;
        return this;
    }

    /**
     * 设置POI召回分页信息
     *
     * @param pageNum 分页页码，默认为0，代表第一页，1代表第二页，以此类推
     * @return OppoPoiCitySearchOption
     */
    public OppoPoiCitySearchOption pageNum(int pageNum) {
        // Page numbers start at 0, so 0 is the first page and 1 the second.
        this.mPageNum = pageNum;
        return this;
    }

    /**
     * Used for logging; lists every field, with unset strings printed as null.
     */
    @Override
    public String toString() {
        return "OppoPoiCitySearchOption{" +
                "mKeyWord='" + mKeyWord + '\'' +
                ", mCity='" + mCity + '\'' +
                ", mPageNum=" + mPageNum +
                ", mPageCapacity=" + mPageCapacity +
                '}';
    }
}
