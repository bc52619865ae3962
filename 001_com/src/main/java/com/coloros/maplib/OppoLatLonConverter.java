/*
 * Lazily created singleton that forwards coordinate conversions between GPS, Amap and Baidu
 * coordinates to a plugin-side LatLonConverter. Each method is called by name through PluginUtils,
 * and the result is cast to Location. The plugin object is created from OppoMapsInitializer's host
 * context when the singleton is first built, so initialize should run before the first
 * getInstance. The context passed to getInstance is not used.
 */
package com.coloros.maplib;

import android.content.Context;
import android.location.Location;

import com.coloros.maplib.plugin.PluginUtils;

public class OppoLatLonConverter {
    private static final String SIMPLE_CLASS_NAME = "LatLonConverter";
    private Object mLatLonConverter = null;

    /**
     * Marked volatile so that double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile OppoLatLonConverter sInstance = null;

    private OppoLatLonConverter() {
        mLatLonConverter = PluginUtils.newInstance(OppoMapsInitializer.getHostContext(), SIMPLE_CLASS_NAME);
    }

    public static OppoLatLonConverter getInstance(Context context) {
        if (sInstance == null) {
            synchronized (OppoLatLonConverter.class) {
                if (sInstance == null) {
                    sInstance = new OppoLatLonConverter();
                }
            }
        }
        return sInstance;
    }


    /**
     * A null result passes through as null; any other non-Location value makes the cast throw
     * ClassCastException.
     */
    public Location convertAmapToBaidu(double amapLat, double amapLon) {
        return (Location) PluginUtils.call(mLatLonConverter, "convertAmapToBaidu",
                amapLat, amapLon);
    }

    /**
     * Conversions into Amap and the typed conversions pass the context to the plugin; the two
     * conversions into Baidu do not.
     */
    public Location convertBaiduToAmap(Context context, double baiduLat, double baiduLon) {
        return (Location) PluginUtils.call(mLatLonConverter, "convertBaiduToAmap",
                context, baiduLat, baiduLon);
    }

    public Location convertGPSToAmap(Context context, double gpsLat, double gpsLon) {
        return (Location) PluginUtils.call(mLatLonConverter, "convertGPSToAmap",
                context, gpsLat, gpsLon);
    }

    public Location convertGPSToBaidu(double gpsLat, double gpsLon) {
        return (Location) PluginUtils.call(mLatLonConverter, "convertGPSToBaidu",
                gpsLat, gpsLon);
    }

    public Location convertGPSToMapTypeLocation(Context context, double gpsLat, double gpsLon,
                                                String locationType) {
        return (Location) PluginUtils.call(mLatLonConverter, "convertGPSToMapTypeLocation",
                context, gpsLat, gpsLon, locationType);
    }

    public Location convertToMapTypeLocation(Context context, double srcLat, double srcLon, String srcType) {
        return (Location) PluginUtils.call(mLatLonConverter, "convertToMapTypeLocation", context,
                srcLat, srcLon, srcType);
    }

}
