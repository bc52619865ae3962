/*
 * Read-only view of a geocode result held by the plugin; each getter forwards by method name to
 * the wrapped object, and getResultId turns the reply into an int through CastUtils.
 */
package com.coloros.maplib.search;

import com.coloros.maplib.model.OppoLatLng;
import com.coloros.maplib.plugin.CastUtils;
import com.coloros.maplib.plugin.PluginUtils;

public class OppoGeoCodeResult {

    private final Object mGeocodeResult;

    public OppoGeoCodeResult(Object object) {
        mGeocodeResult = object;
    }

    public OppoSearchResult.ERRORNO getError() {
        return PluginUtils.call(mGeocodeResult, "getError");
    }

    public OppoLatLng getLocation() {
        return PluginUtils.call(mGeocodeResult, "getLocation");
    }

    public int getResultId() {
        return CastUtils.castInteger(PluginUtils.call(mGeocodeResult, "getResultId"));
    }
}
