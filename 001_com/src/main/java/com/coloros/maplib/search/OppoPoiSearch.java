/*
 * POI search entry point backed by a plugin PoiSearch instance made from the host context. The
 * private constructor means instances come only from newInstance, one plugin object each. The
 * three search methods hand their option object to the plugin and return the plugin's reply as a
 * boolean through CastUtils. The OppoOnGetPoiSearchResultListener given to
 * setOnGetPoiSearchResultListener is passed to the same plugin object.
 */
package com.coloros.maplib.search;

import com.coloros.maplib.OppoMapsInitializer;
import com.coloros.maplib.model.OppoPoiNearbySearchOption;
import com.coloros.maplib.plugin.CastUtils;
import com.coloros.maplib.plugin.PluginUtils;

public class OppoPoiSearch {

    private static final String SIMPLE_CLASS_NAME = "PoiSearch";

    private final Object mPoiSearch;

    private OppoPoiSearch() {
        mPoiSearch = PluginUtils.newInstance(OppoMapsInitializer.getHostContext(), SIMPLE_CLASS_NAME);
    }

    public static OppoPoiSearch newInstance() {
        return new OppoPoiSearch();
    }

    /**
     * 释放检索实例
     */
    public void destroy() {
        PluginUtils.call(mPoiSearch, "destroy");
    }

    /**
     * 搜索请求，异步搜索，搜索结果在poiListener的onGetPoiResult()中回调
     */
    public boolean searchInCity(OppoPoiCitySearchOption poiCitySearchOption) {
        return CastUtils.castBoolean(PluginUtils.call(mPoiSearch, "searchInCity", poiCitySearchOption));
    }

    /**
     * 周边搜索请求，异步搜索，搜索结果在poiListener的onGetPoiResult()中回调
     */
    public boolean searchNearby(OppoPoiNearbySearchOption poiNearbySearchOption) {
        // The nearby option type comes from the model package, unlike the city and detail options,
        // which are in this package.
        return CastUtils.castBoolean(PluginUtils.call(mPoiSearch, "searchNearby", poiNearbySearchOption));
    }


    /**
     * POI详情检索请求，异步搜索，搜索结果在poiListener的onGetPoiDetailResult()中回调
     */
    public boolean searchPoiDetail(OppoPoiDetailSearchOption poiDetailSearchOption) {
        return CastUtils.castBoolean(PluginUtils.call(mPoiSearch, "searchPoiDetail", poiDetailSearchOption));
    }

    /**
     * 设置POI检索结果监听者
     *
     * @param listener POI检索结果监听者
     */
    public void setOnGetPoiSearchResultListener(OppoOnGetPoiSearchResultListener listener) {
        PluginUtils.call(mPoiSearch, "setOnGetPoiSearchResultListener", listener);
    }

}
