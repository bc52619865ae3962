/*
 * Decides whether the running process belongs to the main user by comparing its user id with the
 * system user. myUserId feeds isMainUser. Each method catches any Throwable, logs it and falls
 * back to a default: user id 0 for myUserId and true for isMainUser. This means failures lean
 * toward treating the process as the main user.
 */
package com.oplus.ums.card.common.proxy;

import com.oplus.ums.card.common.VersionUtils2;
import com.oplus.ums.card.common.addon.AddonUtils;
import com.oplus.ums.card.common.log.CardLogger;
import com.oplus.wrapper.os.UserHandle;

import kotlin.Result;
import kotlin.ResultKt;

public final class UserHandleProxy {

    public static boolean isMainUser() {
        Object valueOf;
        CardLogger.debug("UserHandleProxy", "isMainUser");
        // The flag starts true and only a non-system user id clears it: id 10 gives false and id 0
        // gives true.
        boolean isMain = true;
        try {
            int myUserId = myUserId();
            if (AddonUtils.isAddonSupported()) {
                // With add-on support the id is compared with the wrapper's USER_SYSTEM constant;
                // otherwise it is compared with the literal 0.
                if (myUserId != UserHandle.USER_SYSTEM) {
                    isMain = false;
                }
            } else {
                int sdkVersion = VersionUtils2.DEFAULT_VERSION;
                if (myUserId != 0) {
                    isMain = false;
                }
            }
            valueOf = Boolean.valueOf(isMain);
        } catch (Throwable th) {
            valueOf = ResultKt.createFailure(th);
        }
        Throwable error = valueOf instanceof Result.Failure ? ((Result.Failure) valueOf).exception : null;
        if (error != null) {
            com.oplus.ums.card.common.log.CardLogger.error("UserHandleProxy", "isMainUser: error = " + error.getMessage());
        }
        // Any failure, including one from the add-on check, is read as the main user.
        if (valueOf instanceof Result.Failure) {
            valueOf = Boolean.TRUE;
        }
        return ((Boolean) valueOf).booleanValue();
    }

    public static int myUserId() {
        Object valueOf;
        try {
            // Below add-on sub-version 11 this branch ends in a throw, so the catch path logs the
            // error and the method returns 0.
            if (AddonUtils.isSdkSubVersionAtLeast(11)) {
                valueOf = Integer.valueOf(UserHandle.myUserId());
            } else {
                AddonUtils.touchVersionConstant();
                throw null;
            }
        } catch (Throwable th) {
            valueOf = ResultKt.createFailure(th);
        }
        Throwable error = valueOf instanceof Result.Failure ? ((Result.Failure) valueOf).exception : null;
        if (error != null) {
            com.oplus.ums.card.common.log.CardLogger.error("UserHandleProxy", "myUserIdForQ error: " + error.getMessage());
        }
        if (valueOf instanceof Result.Failure) {
            // Falling back to 0 makes the non-add-on path in isMainUser report the main user when
            // the id cannot be read.
            valueOf = 0;
        }
        return ((Number) valueOf).intValue();
    }
}
