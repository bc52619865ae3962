/*
 * Read-only view of a POI detail result, the type passed to onGetPoiDetailResult, held as an
 * untyped plugin object. Each getter forwards by method name through PluginUtils.call and returns
 * the plugin's value directly, while getResultId turns that value into a primitive int through
 * CastUtils. Nothing is cached, so repeated calls query the plugin each time.
 */
package com.coloros.maplib.search;

import com.coloros.maplib.model.OppoLatLng;
import com.coloros.maplib.plugin.CastUtils;
import com.coloros.maplib.plugin.PluginUtils;

public class OppoPoiDetailResult {

    private static final String TAG = "OppoPoiDetailResult";

    /**
     * Not final, but only the constructor assigns it.
     */
    private Object mPoiDetailResult;

    public OppoPoiDetailResult(Object poiDetailResult) {
        mPoiDetailResult = poiDetailResult;
    }

    /**
     * 获取POI检索的周边地址描述资料
     *
     * @return POI检索的周边地址描述资料
     */
    public String getAddress() {
        return PluginUtils.call(mPoiDetailResult, "getAddress");
    }

    /**
     * 获取错误信息
     *
     * @return 错误信息
     */
    public OppoSearchResult.ERRORNO getError() {
        return PluginUtils.call(mPoiDetailResult, "getError");
    }

    /**
     * 获取POI检索的坐标
     *
     * @return POI检索的坐标
     */
    public OppoLatLng getLocation() {
        return PluginUtils.call(mPoiDetailResult, "getLocation");
    }

    /**
     * 获取PoiDetail检索的POI名称
     *
     * @return PoiDetail检索的POI名称
     */
    public String getName() {
        return PluginUtils.call(mPoiDetailResult, "getName");
    }

    /**
     * 获取Result Id
     *
     * @return Result Id
     */
    public int getResultId() {
        return CastUtils.castInteger(PluginUtils.call(mPoiDetailResult, "getResultId"));
    }

    /**
     * 获取PoiDetail的uid
     *
     * @return PoiDetail的uid
     */
    public String getUid() {
        return PluginUtils.call(mPoiDetailResult, "getUid");
    }


}
