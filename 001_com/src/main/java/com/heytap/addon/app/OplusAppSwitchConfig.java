/*
 * Presents one app-switch filter config over two platform generations. The constructor creates
 * exactly one backing config, chosen by VersionUtils.greaterOrEqualsToR(), and every other method
 * repeats that check and forwards to the same backing object. OplusAppSwitchManager reads the
 * backing fields directly when registering an observer, so the config handed to the platform is
 * this wrapper's backing object itself.
 */
package com.heytap.addon.app;

import com.color.app.ColorAppSwitchConfig;
import com.heytap.addon.utils.VersionUtils;

import java.util.HashSet;
import java.util.List;

public class OplusAppSwitchConfig {
    public static int TYPE_ACTIVITY;
    public static int TYPE_PACKAGE;

    static {
        // Both branches give TYPE_ACTIVITY 1 and TYPE_PACKAGE 2, whatever the version.
        if (VersionUtils.greaterOrEqualsToR()) {
            TYPE_ACTIVITY = 0x1;
            TYPE_PACKAGE = 0x2;
        } else {
            TYPE_ACTIVITY = 0x1;
            TYPE_PACKAGE = 0x2;
        }
    }

    /**
     * Exactly one of these two is non-null. Each method relies on the version check giving the
     * same answer as in the constructor; otherwise it dereferences the null field.
     */
    com.oplus.app.OplusAppSwitchConfig mOplusAppSwitchConfig;
    ColorAppSwitchConfig mAppSwitchConfig;


    public OplusAppSwitchConfig() {
        if (VersionUtils.greaterOrEqualsToR()) {
            mOplusAppSwitchConfig = new com.oplus.app.OplusAppSwitchConfig();
        } else {
            mAppSwitchConfig = new ColorAppSwitchConfig();
        }
    }

    /**
     * The type is passed through unchecked; TYPE_ACTIVITY and TYPE_PACKAGE above are the values
     * defined here for it.
     */
    public void addAppConfig(int type, List<String> configs) {
        if (VersionUtils.greaterOrEqualsToR()) {
            mOplusAppSwitchConfig.addAppConfig(type, configs);
        } else {
            mAppSwitchConfig.addAppConfig(type, configs);
        }
    }

    /**
     * Returns the backing object's set reference directly, so adding to the returned set changes
     * the config itself.
     */
    public HashSet<String> getActivitySet() {
        if (VersionUtils.greaterOrEqualsToR()) {
            return mOplusAppSwitchConfig.mActivitySet;
        } else {
            return mAppSwitchConfig.mActivitySet;
        }
    }

    public List<String> getConfigs(int type) {
        if (VersionUtils.greaterOrEqualsToR()) {
            return mOplusAppSwitchConfig.getConfigs(type);
        } else {
            return mAppSwitchConfig.getConfigs(type);
        }
    }

    public int getObserverFingerPrint() {
        if (VersionUtils.greaterOrEqualsToR()) {
            return mOplusAppSwitchConfig.observerFingerPrint;
        } else {
            return mAppSwitchConfig.observerFingerPrint;
        }
    }

    public HashSet<String> getPackageSet() {
        if (VersionUtils.greaterOrEqualsToR()) {
            return mOplusAppSwitchConfig.mPackageSet;
        } else {
            return mAppSwitchConfig.mPackageSet;
        }
    }

    public void removeAppConfig(int type) {
        if (VersionUtils.greaterOrEqualsToR()) {
            mOplusAppSwitchConfig.removeAppConfig(type);
        } else {
            mAppSwitchConfig.removeAppConfig(type);
        }
    }

    /**
     * Stores the caller's set by reference, so later edits to that set show up in the config.
     */
    public void setActivitySet(HashSet<String> set) {
        if (VersionUtils.greaterOrEqualsToR()) {
            mOplusAppSwitchConfig.mActivitySet = set;
        } else {
            mAppSwitchConfig.mActivitySet = set;
        }
    }

    /**
     * The value is stored as given, with no range check.
     */
    public void setObserverFingerPrint(int fingerPrint) {
        if (VersionUtils.greaterOrEqualsToR()) {
            mOplusAppSwitchConfig.observerFingerPrint = fingerPrint;
        } else {
            mAppSwitchConfig.observerFingerPrint = fingerPrint;
        }
    }

    public void setPackageSet(HashSet<String> set) {
        if (VersionUtils.greaterOrEqualsToR()) {
            mOplusAppSwitchConfig.mPackageSet = set;
        } else {
            mAppSwitchConfig.mPackageSet = set;
        }
    }

    @Override
    public String toString() {
        if (VersionUtils.greaterOrEqualsToR()) {
            return mOplusAppSwitchConfig.toString();
        } else {
            return mAppSwitchConfig.toString();
        }
    }

}
