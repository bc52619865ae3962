/*
 * Read-only view of a reverse-geocode result, the return type of reverseGeoCodeSync and the type
 * passed to onGetReverseGeoCodeResult. Every getter forwards by method name to the wrapped plugin
 * object through PluginUtils.call, and getCityCode and getResultId go through CastUtils to produce
 * an int. The class extends OppoSearchResult, but its implicit super() call only sets the
 * inherited error field to NO_ERROR and leaves status at 0, and nothing in this class updates
 * either one.
 */
package com.coloros.maplib.search;

import com.coloros.maplib.model.OppoLatLng;
import com.coloros.maplib.model.OppoPoiInfo;
import com.coloros.maplib.plugin.CastUtils;
import com.coloros.maplib.plugin.PluginUtils;

import java.util.List;

public class OppoReverseGeoCodeResult extends OppoSearchResult {

    private static final String TAG = "OppoReverseGeoCodeResult";

    /**
     * The wrapped plugin result; only the constructor assigns it, and every getter reads from it.
     */
    private Object mReverseGeoCodeResult;

    public OppoReverseGeoCodeResult(Object reverseGeoCodeResult) {
        mReverseGeoCodeResult = reverseGeoCodeResult;
    }

    /**
     * 获取地址信息
     *
     * @return 地址信息字符串
     */
    public String getAddress() {
        return PluginUtils.call(mReverseGeoCodeResult, "getAddress");
    }

    /**
     * 获取地址标题
     *
     * @return 地址标题
     */
    public String getAddressTitle() {
        return PluginUtils.call(mReverseGeoCodeResult, "getAddressTitle");
    }

    /**
     * 获取城市字段
     *
     * @return 城市字段
     */
    public String getCity() {
        return (String) PluginUtils.call(mReverseGeoCodeResult, "getCity");
    }

    /**
     * 获得城市编码
     *
     * @return 城市编码
     */
    public int getCityCode() {
        return CastUtils.castInteger(PluginUtils.call(mReverseGeoCodeResult, "getCityCode"));
    }

    /**
     * 获取国家字段
     *
     * @return 国家字段
     */
    public String getCountry() {
        return PluginUtils.call(mReverseGeoCodeResult, "getCountry");
    }


    /**
     * 获取城区字段
     *
     * @return 城区字段
     */
    public String getDistrict() {
        return PluginUtils.call(mReverseGeoCodeResult, "getDistrict");
    }

    /**
     * 获取错误信息
     *
     * @return 错误信息
     */
    public OppoSearchResult.ERRORNO getError() {
        // Reads the error from the plugin object, not from the inherited public error field. That
        // field stays NO_ERROR, and status stays 0, unless a caller assigns them, so the field and
        // this method can disagree.
        return PluginUtils.call(mReverseGeoCodeResult, "getError");
    }


    /**
     * 获取经纬度信息
     *
     * @return 经纬度信息
     */
    public OppoLatLng getLocation() {
        return PluginUtils.call(mReverseGeoCodeResult, "getLocation");
    }

    /**
     * 获取POI列表
     *
     * @return POI列表
     */
    public List<OppoPoiInfo> getPoiList() {
        return PluginUtils.call(mReverseGeoCodeResult, "getPoiList");
    }

    /**
     * 获取省字段
     *
     * @return 省字段
     */
    public String getProvince() {
        return PluginUtils.call(mReverseGeoCodeResult, "getProvince");
    }

    /**
     * 获取Result Id
     *
     * @return Result Id
     */
    public int getResultId() {
        return CastUtils.castInteger(PluginUtils.call(mReverseGeoCodeResult, "getResultId"));
    }

    /**
     * 获取街道字段
     *
     * @return 街道信息
     */
    public String getStreet() {
        return PluginUtils.call(mReverseGeoCodeResult, "getStreet");
    }

    /**
     * 获取门址字段
     *
     * @return 门址字段
     */
    public String getStreetNumber() {
        return PluginUtils.call(mReverseGeoCodeResult, "getStreetNumber");
    }

}
