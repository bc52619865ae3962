/*
 * Read-only view of a POI search result, the type passed to onGetPoiResult. getAllPoi, getError
 * and getResultId forward by name to the wrapped plugin object, and getResultId's reply is
 * converted to an int through CastUtils.
 */
package com.coloros.maplib.search;

import com.coloros.maplib.model.OppoPoiInfo;
import com.coloros.maplib.plugin.CastUtils;
import com.coloros.maplib.plugin.PluginUtils;

import java.util.List;

public class OppoPoiResult {

    private final Object mPoiResult;

    public OppoPoiResult(Object poiResult) {
        mPoiResult = poiResult;
    }

    /**
     * 获取所有POI
     * @return POI列表
     */
    public List<OppoPoiInfo> getAllPoi() {
        return PluginUtils.call(mPoiResult, "getAllPoi");
    }

    public OppoSearchResult.ERRORNO getError() {
        return PluginUtils.call(mPoiResult, "getError");
    }

    public int getResultId() {
        return CastUtils.castInteger(PluginUtils.call(mPoiResult, "getResultId"));
    }

}
