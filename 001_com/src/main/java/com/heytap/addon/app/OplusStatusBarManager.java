/*
 * Forwards reads and writes of the top-window fullscreen flag to the status bar manager of the
 * running platform generation. It builds one backing manager in the constructor and picks it again
 * by version on every call.
 */
package com.heytap.addon.app;

import android.app.ColorStatusBarManager;
import android.os.RemoteException;

import com.heytap.addon.utils.VersionUtils;

public class OplusStatusBarManager {
    private android.app.OplusStatusBarManager mOplusStatusBarManager;
    private ColorStatusBarManager mStatusBarManager;

    public OplusStatusBarManager() {
        if (VersionUtils.greaterOrEqualsToR()) {
            mOplusStatusBarManager = new android.app.OplusStatusBarManager();
        } else {
            mStatusBarManager = new ColorStatusBarManager();
        }
    }

    public boolean getTopIsFullscreen() throws RemoteException {
        if (VersionUtils.greaterOrEqualsToR()) {
            return mOplusStatusBarManager.getTopIsFullscreen();
        } else {
            return mStatusBarManager.getTopIsFullscreen();
        }
    }

    /**
     * The value is passed to the backing manager unchanged, and a RemoteException from that call
     * reaches the caller.
     */
    public void topIsFullscreen(boolean fullscreen) throws RemoteException {
        if (VersionUtils.greaterOrEqualsToR()) {
            mOplusStatusBarManager.topIsFullscreen(fullscreen);
        } else {
            mStatusBarManager.topIsFullscreen(fullscreen);
        }
    }
}
