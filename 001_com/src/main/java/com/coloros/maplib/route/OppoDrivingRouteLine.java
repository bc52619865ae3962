/*
 * Wraps a route object from the map plugin and reads it by calling the plugin's methods by name
 * through PluginUtils. Numeric answers are converted with CastUtils. The wrapper keeps only that
 * object, so each getter asks the plugin again.
 */
package com.coloros.maplib.route;

import com.coloros.maplib.plugin.CastUtils;
import com.coloros.maplib.plugin.PluginUtils;

import java.util.List;

/**
 * Wraps one of the map plugin's driving routes; getters forward by method name through PluginUtils.
 */
public class OppoDrivingRouteLine {

    /**
     * Kept untyped, so this class compiles without the plugin's classes.
     */
    private final Object mDrivingRouteLine;

    public OppoDrivingRouteLine(Object drivingRouteLine) {
        mDrivingRouteLine = drivingRouteLine;
    }

    /**
     * 路线耗时，单位：秒
     */
    public int getDuration() {
        return CastUtils.castInteger(PluginUtils.call(mDrivingRouteLine, "getDuration"));
    }

    /**
     * 路线距离，单位：米
     */
    public int getDistance() {
        return CastUtils.castInteger(PluginUtils.call(mDrivingRouteLine, "getDistance"));
    }

    /**
     * 路线拥堵距离，单位：米
     */
    public int getCongestionDistance() {
        return CastUtils.castInteger(PluginUtils.call(mDrivingRouteLine, "getCongestionDistance"));
    }

    /**
     * 路线的所有路段
     */
    public List<OppoDrivingStep> getAllStep() {
        return PluginUtils.call(mDrivingRouteLine, "getAllStep");
    }
}
