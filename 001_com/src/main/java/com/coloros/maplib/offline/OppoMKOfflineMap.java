/*
 * Wraps an offline-map object created inside the map plugin and forwards destroy, init and city
 * search to it through PluginUtils.call. The plugin must be initialized before construction,
 * because the constructor asks PluginUtils.newInstance for the object; when that object is null,
 * each call only logs an error.
 */
package com.coloros.maplib.offline;

import com.coloros.maplib.OppoMapsInitializer;
import com.coloros.maplib.model.OppoMKOLSearchRecord;
import com.coloros.maplib.plugin.CastUtils;
import com.coloros.maplib.plugin.PluginUtils;

import java.util.ArrayList;

/**
 * Offline data manager; forwards every call to the plugin's MKOfflineMap instance.
 **/
public class OppoMKOfflineMap {
    private static final String TAG = "OppoMKOfflineMap";

    private static final String SIMPLE_CLASSNAME = "MKOfflineMap";

    private Object mMKOfflineMap = null;

    public OppoMKOfflineMap() {
        mMKOfflineMap = PluginUtils.newInstance(OppoMapsInitializer.getHostContext(), SIMPLE_CLASSNAME);
    }

    public void destroy() {
        PluginUtils.call(mMKOfflineMap, "destroy");
    }

    public boolean init() {
        // A null result from call, including one from a failed plugin call, becomes false through
        // castBoolean.
        return CastUtils.castBoolean(PluginUtils.call(mMKOfflineMap, "init"));
    }

    public ArrayList<OppoMKOLSearchRecord> searchCity(String pName) {
        return (ArrayList<OppoMKOLSearchRecord>) PluginUtils.call(mMKOfflineMap, "searchCity", pName);
    }
}
