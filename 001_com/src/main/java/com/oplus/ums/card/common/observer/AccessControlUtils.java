/*
 * Asks the platform access-control manager whether the type_hide control is enabled for the
 * current user, and caches the first answer in a lazy value.
 */
package com.oplus.ums.card.common.observer;

import com.oplus.app.OPlusAccessControlManager;
import com.oplus.ums.card.common.log.CardLogger;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.NotNull;

public final class AccessControlUtils {
    @NotNull
    public static final Lazy<Boolean> accessControlEnabled = LazyKt.lazy(AccessControlUtils::isTypeHideEnabled);

    public static final boolean isTypeHideEnabled() {
        try {
            return OPlusAccessControlManager.getInstance().getAccessControlEnabled("type_hide", OPlusAccessControlManager.USER_CURRENT);
        } catch (Throwable th) {
            // On failure the error is only logged, and any exception reads as disabled.
            CardLogger.warn("AccessControlUtils", "init hidden package enable error:" + th.getMessage());
            return false;
        }
    }
}
