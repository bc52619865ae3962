/*
 * Marks RemoteGlobalConfigManager's init as started, logs the start, then runs initConfig with the
 * forceUpdate flag passed through.
 */
package com.oplus.nearx.track.internal.remoteconfig;

import com.oplus.nearx.track.internal.utils.Logger;
import com.oplus.nearx.track.internal.utils.LogHelper;

public final class GlobalConfigInitTask implements Runnable {
    public final boolean forceUpdate;

    public GlobalConfigInitTask(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Set before initConfig runs, so the flag is already true during loading.
        RemoteGlobalConfigManager.initStarted = true;
        Logger.log(LogHelper.logger, "RemoteGlobalConfigManager", "init globalConfig starting... delay 3S", 12);
        RemoteGlobalConfigManager.initConfig(this.forceUpdate);
    }
}
