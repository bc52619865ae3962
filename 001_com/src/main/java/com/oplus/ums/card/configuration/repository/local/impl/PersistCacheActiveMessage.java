/*
 * Lazy log message that reports whether the persist-cache job is active; the boolean is copied at
 * construction, so it shows the state at that moment.
 */
package com.oplus.ums.card.configuration.repository.local.impl;

import kotlin.jvm.functions.Function0;

public final class PersistCacheActiveMessage implements Function0 {

    public final boolean isActive;

    public PersistCacheActiveMessage(boolean isActive) {
        this.isActive = isActive;
    }

    @Override
    public final Object invoke() {
        return "persistCacheJob isActive: " + this.isActive;
    }
}
