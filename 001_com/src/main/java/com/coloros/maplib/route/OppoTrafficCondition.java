package com.coloros.maplib.route;

import com.coloros.maplib.plugin.CastUtils;
import com.coloros.maplib.plugin.PluginUtils;

/**
 * Wraps the traffic of a stretch of a route section; getters forward by method name through PluginUtils.
 */
public class OppoTrafficCondition {

    private final Object mTrafficCondition;

    public OppoTrafficCondition(Object trafficCondition) {
        mTrafficCondition = trafficCondition;
    }

    /**
     * 路况状态文字（如“拥堵”）
     */
    public String getStatus() {
        return PluginUtils.call(mTrafficCondition, "getStatus");
    }

    /**
     * 该段长度，单位：米
     */
    public int getDistance() {
        return CastUtils.castInteger(PluginUtils.call(mTrafficCondition, "getDistance"));
    }
}
