package com.coloros.maplib.search;

/**
 * Callbacks for results of OppoGeoCoder's asynchronous requests.
 */
public interface OppoOnGetGeoCoderResultListener {

    /**
     * 地理编码结果回调
     * @param result 地理编码结果
     */
    void onGetGeoCodeResult(OppoGeoCodeResult result);

    /**
     * 反地理编码结果回调
     * @param result 反地理编码结果
     */
    void onGetReverseGeoCodeResult(OppoReverseGeoCodeResult result);
}
