/*
 * Routes drive-mode and navigation-app notification queries to the platform notification manager
 * that matches the running version. The constructor builds exactly one backing manager and each
 * method repeats the same version check, so the two must agree. Any RemoteException from the
 * platform call passes straight to the caller.
 */
package com.heytap.addon.app;

import android.app.ColorNotificationManager;
import android.os.RemoteException;

import com.heytap.addon.utils.VersionUtils;

public class OplusNotificationManager {
    /**
     * Holds the manager used on R and later; on earlier versions it is null and mManager is used
     * instead.
     */
    private android.app.OplusNotificationManager mOplusActivityManager;
    private ColorNotificationManager mManager;

    public OplusNotificationManager() {
        if (VersionUtils.greaterOrEqualsToR()) {
            mOplusActivityManager = new android.app.OplusNotificationManager();
        } else {
            mManager = new ColorNotificationManager();
        }
    }

    public String[] getEnableNavigationApps(int userId) throws RemoteException {
        if (VersionUtils.greaterOrEqualsToR()) {
            return mOplusActivityManager.getEnableNavigationApps(userId);
        } else {
            return mManager.getEnableNavigationApps(userId);
        }
    }

    /**
     * ccName and userId are forwarded unchanged, and the answer comes entirely from the backing
     * manager.
     */
    public boolean isDriveNavigationMode(String ccName, int userId) throws RemoteException {
        if (VersionUtils.greaterOrEqualsToR()) {
            return mOplusActivityManager.isDriveNavigationMode(ccName, userId);
        } else {
            return mManager.isDriveNavigationMode(ccName, userId);
        }
    }

    public boolean isSuppressedByDriveMode(int userId) throws RemoteException {
        if (VersionUtils.greaterOrEqualsToR()) {
            return mOplusActivityManager.isSuppressedByDriveMode(userId);
        } else {
            return mManager.isSuppressedByDriveMode(userId);
        }
    }

    public void setSuppressedByDriveMode(boolean enable, int userId) throws RemoteException {
        if (VersionUtils.greaterOrEqualsToR()) {
            mOplusActivityManager.setSuppressedByDriveMode(enable, userId);
        } else {
            mManager.setSuppressedByDriveMode(enable, userId);
        }
    }
}
