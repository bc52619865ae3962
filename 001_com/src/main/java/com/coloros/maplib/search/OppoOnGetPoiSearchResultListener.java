/*
 * Callbacks that receive POI search results and POI detail search results.
 */
package com.coloros.maplib.search;

public interface OppoOnGetPoiSearchResultListener {

    /** POI检索结果详情回调 */
    void onGetPoiDetailResult(OppoPoiDetailResult poiDetailResult);

    /** POI检索结果 */
    void onGetPoiResult(OppoPoiResult poiResult);
}
