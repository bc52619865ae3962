/*
 * Provides one process-wide wrapper over the platform split-screen manager, choosing the oplus or
 * color implementation on first use by VersionUtils.greaterOrEqualsToR(). Only the oplus path does
 * real work. It owns a binder stub that relays state changes to the single observer last
 * registered here. On the color path, mode queries return false and the observer methods only
 * store the observer or return false.
 */
package com.heytap.addon.splitscreen;

import android.os.Bundle;
import android.os.RemoteException;

import com.color.splitscreen.ColorSplitScreenManager;
import com.heytap.addon.utils.VersionUtils;
import com.oplus.app.IOplusSplitScreenObserver;

public class OplusSplitScreenManager {
    private ColorSplitScreenManager mColorSplitScreenManager;
    private com.oplus.splitscreen.OplusSplitScreenManager mOplusSplitScreenManager;
    private OplusSplitScreenObserver mOplusSplitScreenObserver;
    private IOplusSplitScreenObserver mIOplusSplitScreenObserver;
    /**
     * Declared volatile so that the double-checked lock in getInstance never hands another thread
     * a partly built instance.
     */
    private static volatile OplusSplitScreenManager sInstance;

    private OplusSplitScreenManager(ColorSplitScreenManager manager) {
        mColorSplitScreenManager = manager;
    }

    private OplusSplitScreenManager(com.oplus.splitscreen.OplusSplitScreenManager manager) {
        mOplusSplitScreenManager = manager;
        // Created once per instance and reused for every register and unregister, so the platform
        // always sees the same binder; it reads mOplusSplitScreenObserver at call time and drops
        // events while none is set.
        mIOplusSplitScreenObserver = new IOplusSplitScreenObserver.Stub() {
            @Override
            public void onStateChanged(String state, Bundle info) throws RemoteException {
                if (mOplusSplitScreenObserver != null) {
                    mOplusSplitScreenObserver.onStateChanged(state, info);
                }
            }
        };
    }

    public static OplusSplitScreenManager getInstance() {
        if (sInstance == null) {
            synchronized (OplusSplitScreenManager.class) {
                if (sInstance == null) {
                    if (VersionUtils.greaterOrEqualsToR()) {
                        sInstance = new OplusSplitScreenManager(
                                com.oplus.splitscreen.OplusSplitScreenManager.getInstance());
                    } else {
                        sInstance = new OplusSplitScreenManager(
                                ColorSplitScreenManager.getInstance());
                    }
                }
            }
        }
        return sInstance;
    }

    public boolean isInSplitScreenMode() {
        if (VersionUtils.greaterOrEqualsToR()) {
            return mOplusSplitScreenManager.isInSplitScreenMode();
        }
        return false;
    }

    public void registerSplitScreenObserver(OplusSplitScreenObserver observer) {
        if (observer == null) {
            return;
        }
        // Replaces any earlier observer, because the stub forwards events only to this field.
        mOplusSplitScreenObserver = observer;
        if (VersionUtils.greaterOrEqualsToR() && mIOplusSplitScreenObserver != null) {
            mOplusSplitScreenManager.registerSplitScreenObserver(mIOplusSplitScreenObserver);
        }
    }

    /**
     * Only the null check uses the argument; the platform is asked to drop the shared stub, which
     * detaches this wrapper as a whole.
     */
    public boolean unregisterSplitScreenObserver(OplusSplitScreenObserver observer) {
        if (observer == null) {
            return false;
        }
        if (VersionUtils.greaterOrEqualsToR() && mIOplusSplitScreenObserver != null) {
            return mOplusSplitScreenManager.unregisterSplitScreenObserver(mIOplusSplitScreenObserver);
        }
        return false;
    }
}
