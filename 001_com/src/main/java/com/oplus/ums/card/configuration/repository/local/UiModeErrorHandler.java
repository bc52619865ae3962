package com.oplus.ums.card.configuration.repository.local;

import crashreport.Md5Util;

import kotlin.jvm.functions.Function1;

import runtime.Unit;

/**
 * Logs a subscription error under a tag that depends on kind, and always returns Unit.
 */
public final class UiModeErrorHandler implements Function1 {
    // selects which error is logged
    public final int kind;

    public UiModeErrorHandler(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object obj) {
        // A kind of 0 covers a UI mode failure, and 1 covers a region failure for the quick app
        // proxy. Every other value covers a package access failure for the static proxy.
        switch (this.kind) {
            case 0:
                androidx.window.embedding.g_2.b("subscribeUiModeChange, e = ", ((Throwable) obj).getMessage(), "CardConfigRepository");
                return Unit.INSTANCE;
            case 1:
                Md5Util.logError("subscribeRegionChange, error: ", (Throwable) obj, "QuickAppCardProviderProxy");
                return Unit.INSTANCE;
            default:
                androidx.window.embedding.g_2.b("getPackageAccessStateChangeObservable: e = ", ((Throwable) obj).getMessage(), "StaticCardProviderProxy");
                return Unit.INSTANCE;
        }
    }
}
