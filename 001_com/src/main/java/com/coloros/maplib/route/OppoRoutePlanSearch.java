/*
 * Creates a route search object inside the map plugin from the host context, then drives it by
 * method name. Register a listener with setRouteSearchListener before calling drivingSearch,
 * because the routes arrive through that listener.
 */
package com.coloros.maplib.route;

import com.coloros.maplib.OppoMapsInitializer;
import com.coloros.maplib.plugin.CastUtils;
import com.coloros.maplib.plugin.PluginUtils;

/**
 * Wrapper over a plugin "RoutePlanSearch"; set the listener before starting a search so results
 * are delivered.
 */
public class OppoRoutePlanSearch {

    private static final String SIMPLE_CLASS_NAME = "RoutePlanSearch";

    private final Object mRoutePlanSearch;

    private OppoRoutePlanSearch() {
        // One plugin object, made here, serves every search and listener call on this wrapper.
        mRoutePlanSearch = PluginUtils.newInstance(OppoMapsInitializer.getHostContext(), SIMPLE_CLASS_NAME);
    }

    public static OppoRoutePlanSearch newInstance() {
        return new OppoRoutePlanSearch();
    }

    /**
     * 驾车路线规划，异步搜索，结果在listener的onGetDrivingRouteResult()中回调
     */
    public boolean drivingSearch(OppoDrivingRoutePlanOption option) {
        // The boolean is the plugin's answer converted by CastUtils; the routes themselves reach
        // the listener.
        return CastUtils.castBoolean(PluginUtils.call(mRoutePlanSearch, "drivingSearch", option));
    }

    /**
     * 设置路线规划结果监听者
     */
    public void setRouteSearchListener(OppoOnGetRoutePlanResultListener listener) {
        PluginUtils.call(mRoutePlanSearch, "setOnGetRoutePlanResultListener", listener);
    }
}
