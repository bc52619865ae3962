package com.oplus.ums.card.common.observer;

import com.oplus.app.OPlusAccessControlManager;
import com.oplus.ums.card.common.log.CardLogger;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the "type_hide" access-control switch for the current user.
 */
public final class AccessControlUtils {
    @NotNull
    public static final ni.d_2 lazyInstance = kotlin.a_2.c(new ObserverSupplier(0));

    @JvmStatic
    public static final boolean isTypeHideEnabled() {
        Object accessControlEnabled;
        try {
            accessControlEnabled = OPlusAccessControlManager.getInstance().getAccessControlEnabled("type_hide", OPlusAccessControlManager.USER_CURRENT);
        } catch (Throwable th) {
            accessControlEnabled = ResultKt.createFailure(th);
        }
        // On failure the error is only logged, then the result is forced to false, so any
        // exception reads as disabled.
        Throwable error = Result.a(accessControlEnabled);
        if (error != null) {
            CardLogger.warn("AccessControlUtils", "init hidden package enable error:" + error.getMessage());
        }
        if (Result.b(accessControlEnabled)) {
            accessControlEnabled = Boolean.FALSE;
        }
        return ((Boolean) accessControlEnabled).booleanValue();
    }
}
