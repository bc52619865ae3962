/*
 * Logs a Throwable passed to invoke() and returns Unit, with kind choosing tag and text. Kind 0
 * logs a UI mode subscription error for CardConfigRepository, 1 a region change error for
 * QuickAppCardProviderProxy, and any other value a package access state error for
 * StaticCardProviderProxy.
 */
package com.oplus.ums.card.configuration.repository.local;


import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public final class UiModeErrorHandler implements Function1 {
    // selects which error is logged
    public final int kind;

    public UiModeErrorHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                com.oplus.ums.card.common.log.CardLogger.error("CardConfigRepository", "subscribeUiModeChange, e = " + ((Throwable) obj).getMessage());
                return Unit.INSTANCE;
            case 1:
                // This branch logs the Throwable's string form rather than its message, so a null
                // argument prints "null" here but throws NullPointerException in the other
                // branches.
                com.oplus.ums.card.common.log.CardLogger.error("QuickAppCardProviderProxy", "subscribeRegionChange, error: " + (Throwable) obj);
                return Unit.INSTANCE;
            default:
                com.oplus.ums.card.common.log.CardLogger.error("StaticCardProviderProxy", "getPackageAccessStateChangeObservable: e = " + ((Throwable) obj).getMessage());
                return Unit.INSTANCE;
        }
    }
}
