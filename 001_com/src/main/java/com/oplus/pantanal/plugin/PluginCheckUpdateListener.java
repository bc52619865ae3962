/*
 * Receives plugin update-check results, with or without version and size details.
 */
package com.oplus.pantanal.plugin;

public interface PluginCheckUpdateListener {
    void onPluginCheckUpdateResult(int tag, int result, int version, long pluginSize);

    void onPluginCheckUpdateResult(int tag, int result);
}
