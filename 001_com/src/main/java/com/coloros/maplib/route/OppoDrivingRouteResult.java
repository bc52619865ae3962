package com.coloros.maplib.route;

import com.coloros.maplib.plugin.PluginUtils;

import java.util.List;

/**
 * Wraps the map plugin's driving route result; getters forward by method name through PluginUtils.
 */
public class OppoDrivingRouteResult {

    private final Object mDrivingRouteResult;

    public OppoDrivingRouteResult(Object drivingRouteResult) {
        mDrivingRouteResult = drivingRouteResult;
    }

    /**
     * 获取所有驾车规划路线
     */
    public List<OppoDrivingRouteLine> getRouteLines() {
        return PluginUtils.call(mDrivingRouteResult, "getRouteLines");
    }

    public Object getDrivingRouteResult() {
        return mDrivingRouteResult;
    }
}
