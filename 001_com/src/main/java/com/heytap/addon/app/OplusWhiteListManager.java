/*
 * Exposes global and per-user whitelists and stage-protect entries through one type by forwarding
 * each call to the whitelist manager of the running platform generation. The constructor takes the
 * Context both backing managers need and creates exactly one of them. Every method picks it again
 * with the same version check and returns whatever the backing manager returns.
 */
package com.heytap.addon.app;

import android.app.OppoWhiteListManager;
import android.content.Context;

import com.heytap.addon.utils.VersionUtils;

import java.util.ArrayList;

public class OplusWhiteListManager {
    /**
     * Only one of these is set, by the constructor, and the other stays null for the life of the
     * object.
     */
    android.app.OplusWhiteListManager mOplusWhiteListManager;
    OppoWhiteListManager mOppoWhiteListManager;

    /**
     * Calls the no-argument overload of the backing manager; the overload below passes a user id
     * through instead.
     */
    public ArrayList<String> getGlobalWhiteList() {
        if (VersionUtils.greaterOrEqualsToR()) {
            return mOplusWhiteListManager.getGlobalWhiteList();
        } else {
            return mOppoWhiteListManager.getGlobalWhiteList();
        }
    }

    public ArrayList<String> getGlobalWhiteList(int userId) {
        if (VersionUtils.greaterOrEqualsToR()) {
            return mOplusWhiteListManager.getGlobalWhiteList(userId);
        } else {
            return mOppoWhiteListManager.getGlobalWhiteList(userId);
        }
    }

    public OplusWhiteListManager(Context context) {
        if (VersionUtils.greaterOrEqualsToR()) {
            mOplusWhiteListManager = new android.app.OplusWhiteListManager(context);
        } else {
            mOppoWhiteListManager = new OppoWhiteListManager(context);
        }
    }

    /**
     * packageName and price are passed through with no checks; removeStageProtectInfo later takes
     * only the package name.
     */
    public void addStageProtectInfo(String packageName, long price) {
        if (VersionUtils.greaterOrEqualsToR()) {
            mOplusWhiteListManager.addStageProtectInfo(packageName, price);
        } else {
            mOppoWhiteListManager.addStageProtectInfo(packageName, price);
        }
    }

    public ArrayList<String> getGlobalProcessWhiteList() {
        if (VersionUtils.greaterOrEqualsToR()) {
            return mOplusWhiteListManager.getGlobalProcessWhiteList();
        } else {
            return mOppoWhiteListManager.getGlobalProcessWhiteList();
        }
    }

    /**
     * The uid is a String here and is forwarded as given, together with the user number.
     */
    public ArrayList<String> getStageProtectListFromPkg(String uid, int user) {
        if (VersionUtils.greaterOrEqualsToR()) {
            return mOplusWhiteListManager.getStageProtectListFromPkg(uid, user);
        } else {
            return mOppoWhiteListManager.getStageProtectListFromPkg(uid, user);
        }
    }

    public void removeStageProtectInfo(String packageName) {
        if (VersionUtils.greaterOrEqualsToR()) {
            mOplusWhiteListManager.removeStageProtectInfo(packageName);
        } else {
            mOppoWhiteListManager.removeStageProtectInfo(packageName);
        }
    }
}
