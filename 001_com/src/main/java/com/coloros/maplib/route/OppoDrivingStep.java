package com.coloros.maplib.route;

import com.coloros.maplib.plugin.PluginUtils;

import java.util.List;

/**
 * Wraps one section of a driving route; getters forward by method name through PluginUtils.
 */
public class OppoDrivingStep {

    private final Object mDrivingStep;

    public OppoDrivingStep(Object drivingStep) {
        mDrivingStep = drivingStep;
    }

    /**
     * 路段的路况信息
     */
    public List<OppoTrafficCondition> getTMCs() {
        return PluginUtils.call(mDrivingStep, "getTMCs");
    }
}
