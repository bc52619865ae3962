/*
 * Callback run once a split install finishes.
 */
package com.oplus.garsatia.ums.plugin;

public interface SplitInstallListener {
    void onSplitInstalled();
}
