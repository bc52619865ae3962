/*
 * Loads the map plugin for a chosen map type and keeps one plugin-side MapsInitializer per
 * provider: Baidu when mapType is "baidu_map" and Amap for any other value. initialize stores the
 * host context that the other wrappers use to create their plugin objects, and it points
 * sInitializer at the chosen provider. checkSAU, isOnlySupportBaiduAk and getBaiduPermissionResult
 * all call that current initializer by method name. Before the first initialize, sInitializer is
 * null.
 */
package com.coloros.maplib;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.maplib.map.OppoMapUpdateListener;
import com.coloros.maplib.plugin.PluginUtils;

public class OppoMapsInitializer {

    private static final String TAG = "OppoMapsInitializer";
    private static final String SIMPLE_CLASS_NAME = "MapsInitializer";

    private static Object sInitializer = null;
    private static Object sAMapInitializer = null;
    private static Object sBaiduMapInitializer = null;
    private static Context sHostContext;

    public static void checkSAU() {
        PluginUtils.call(sInitializer, "checkSau");
    }

    public static void checkSAU(OppoMapUpdateListener oppoMapUpdateListener) {
        PluginUtils.call(sInitializer, "checkSau", oppoMapUpdateListener);
    }

    public static void initialize(Context hostContext, String mapType, String apiKey) {
        LogUtils.d(TAG, "initialize 1");
        initialize(hostContext, mapType, apiKey, null);
    }

    public static void initialize(Context hostContext, String mapType, String apiKey,
                                  OppoMapUpdateListener oppoMapUpdateListener) {
        // Both the host context and a non-empty map type are required; a missing one throws
        // MapException before any plugin work.
        if (hostContext == null || TextUtils.isEmpty(mapType)) {
            throw new MapException("hostContext or mapType is null, Please check it ");
        }
        LogUtils.d(TAG, "initialize listener " + oppoMapUpdateListener);
        // This runs on every call, even when the chosen provider's initializer already exists.
        PluginUtils.initialize(hostContext, mapType);
        sHostContext = hostContext;
        if ("baidu_map".equals(mapType)) {
            // Each provider's initializer is created and initialized only once. A later call for
            // the same provider ignores its apiKey and listener and only switches sInitializer
            // back.
            if (sBaiduMapInitializer == null) {
                sBaiduMapInitializer = PluginUtils.newInstance(hostContext, SIMPLE_CLASS_NAME);
                // Without a listener the plugin's two-argument initialize is called; with one, the
                // overload that also takes the listener is called.
                if (oppoMapUpdateListener == null) {
                    PluginUtils.call(sBaiduMapInitializer, "initialize", hostContext, apiKey);
                } else {
                    PluginUtils.call(sBaiduMapInitializer, "initialize", hostContext, apiKey,
                            oppoMapUpdateListener);
                }
            }
            sInitializer = sBaiduMapInitializer;
        } else {
            if (sAMapInitializer == null) {
                sAMapInitializer = PluginUtils.newInstance(hostContext, SIMPLE_CLASS_NAME);
                if (oppoMapUpdateListener == null) {
                    PluginUtils.call(sAMapInitializer, "initialize", hostContext, apiKey);
                } else {
                    PluginUtils.call(sAMapInitializer, "initialize", hostContext, apiKey,
                            oppoMapUpdateListener);
                }
            }
            sInitializer = sAMapInitializer;
        }
    }


    public static Context getHostContext() {
        return sHostContext;
    }

    public static Boolean isOnlySupportBaiduAk() {
        Object result = PluginUtils.call(sInitializer, "isOnlySupportBaiduAk");
        // Any non-Boolean result, including null, gives false.
        if (result != null && result instanceof Boolean) {
            return (Boolean) result;
        }
        return false;
    }

    public static int getBaiduPermissionResult() {
        Object result = PluginUtils.call(sInitializer, "getBaiduPermissionResult");
        // Any non-Integer result, including null, gives -1.
        if (result instanceof Integer) {
            return (int) result;
        }
        return -1;
    }
}
