/*
 * Computes the distance between two points by calling getDistance on a plugin-side MapUtils object
 * and converting the result with CastUtils.castDouble. The plugin object is created from the host
 * context on first use and then shared across all calls.
 */
package com.coloros.maplib;

import com.coloros.maplib.model.OppoLatLng;
import com.coloros.maplib.plugin.CastUtils;
import com.coloros.maplib.plugin.PluginUtils;

public class OppoMapUtils {
    private static final String TAG = "OppoMapUtils";
    private static final String SIMPLE_CLASS_NAME = "MapUtils";

    private static Object mMapUtils = null;

    public static double getDistance(OppoLatLng latLng1, OppoLatLng latLng2) {
        if (mMapUtils == null) {
            mMapUtils = PluginUtils.newInstance(OppoMapsInitializer.getHostContext(), SIMPLE_CLASS_NAME);
        }
        // If either point is null the method returns 0 without calling the plugin.
        if (latLng1 == null || latLng2 == null) {
            LogUtils.e(TAG, "error, getDistance mMapUtils is null.");
            return 0;
        }

        Object result1 = PluginUtils.call(mMapUtils, "getDistance", latLng1, latLng2);
        return CastUtils.castDouble(result1);
    }
}
