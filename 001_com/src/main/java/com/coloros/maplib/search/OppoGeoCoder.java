/*
 * Geocoding entry point backed by a plugin GeoCoder made from the host context. The private
 * constructor means instances come only from newInstance, and each one gets its own plugin object.
 * geocode and reverseGeoCode return the plugin's reply as a boolean through CastUtils. The
 * listener given to setOnGetGeoCodeResultListener is handed to that same plugin object and has
 * callbacks for both query kinds. reverseGeoCodeSync returns its result directly instead.
 */
package com.coloros.maplib.search;

import com.coloros.maplib.OppoMapsInitializer;
import com.coloros.maplib.plugin.CastUtils;
import com.coloros.maplib.plugin.PluginUtils;

public class OppoGeoCoder {

    private static final String SIMPLE_CLASSNAME = "GeoCoder";
    /**
     * Assigned once by the constructor; every method forwards to this object.
     */
    private Object mGeoCoder = null;

    private OppoGeoCoder() {
        mGeoCoder = PluginUtils.newInstance(OppoMapsInitializer.getHostContext(), SIMPLE_CLASSNAME);
    }

    public static OppoGeoCoder newInstance() {
        return new OppoGeoCoder();
    }

    /**
     * 释放检索实例
     */
    public void destroy() {
        PluginUtils.call(mGeoCoder, "destroy");
    }

    /**
     * 地理编码查询接口
     */
    public boolean geocode(OppoGeoCodeOption geoCodeOption) {
        return CastUtils.castBoolean(PluginUtils.call(mGeoCoder, "geocode", geoCodeOption));
    }

    /**
     * 反地理编码查询接口
     */
    public boolean reverseGeoCode(OppoReverseGeoCodeOption reverseGeoCodeOption) {
        return CastUtils.castBoolean(PluginUtils.call(mGeoCoder, "reverseGeoCode", reverseGeoCodeOption));
    }

    public OppoReverseGeoCodeResult reverseGeoCodeSync(OppoReverseGeoCodeOption reverseGeoCodeOption)  {
        return PluginUtils.call(mGeoCoder, "reverseGeoCodeSync", reverseGeoCodeOption);
    }

    /**
     * 设置地理编码或反地理编码查询结果监听者
     *
     * @param listener geo搜索结果监听者
     */
    public void setOnGetGeoCodeResultListener(OppoOnGetGeoCoderResultListener listener) {
        PluginUtils.call(mGeoCoder, "setOnGetGeoCodeResultListener", listener);
    }
}
