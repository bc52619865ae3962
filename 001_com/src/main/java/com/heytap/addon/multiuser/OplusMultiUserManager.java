/*
 * Wraps the platform multi-user manager in a lazily created singleton, so callers can ask on any
 * release whether a user handle is the multi-system user. On R or later the instance holds the
 * platform manager; below R it holds nothing and every query answers false.
 */
package com.heytap.addon.multiuser;

import android.os.UserHandle;

import com.heytap.addon.utils.VersionUtils;

/**
 * OplusMultiUserManager
 */
public class OplusMultiUserManager {

    private OplusMultiUserManager(com.oplus.multiuser.OplusMultiUserManager multiUserManager) {
        mOplusMultiUserManager = multiUserManager;
    }

    private OplusMultiUserManager() {}

    /**
     * 获取 OplusMultiUserManager
     *
     * @return OplusMultiUserManager
     */
    public static OplusMultiUserManager getInstance() {
        // Double-checked locking: the volatile sInstance lets this unlocked check see a fully
        // built object, and the second check inside the lock stops two threads from both creating
        // one.
        if (null == sInstance) {
            synchronized (OplusMultiUserManager.class) {
                if (null == sInstance) {
                    if (VersionUtils.greaterOrEqualsToR()) {
                        sInstance = new OplusMultiUserManager(
                                com.oplus.multiuser.OplusMultiUserManager.getInstance());
                    } else {
                        sInstance = new OplusMultiUserManager();
                    }
                }
            }
        }
        return sInstance;
    }

    /**
     * Checks whether the specified UserHandle is multi system
     *
     * @return Whether the UserHandle is the multi system user
     * @hide
     */
    public boolean isMultiSystemUserHandle(UserHandle mUserHandle) {
        if (VersionUtils.greaterOrEqualsToR()
                && (null != mOplusMultiUserManager)) {
            return mOplusMultiUserManager.isMultiSystemUserHandle(mUserHandle);
        }
        return false;
    }

    private static volatile OplusMultiUserManager sInstance;
    private com.oplus.multiuser.OplusMultiUserManager mOplusMultiUserManager;
}
