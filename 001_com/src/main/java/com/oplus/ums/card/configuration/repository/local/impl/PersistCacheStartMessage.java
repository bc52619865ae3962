/*
 * Lazy log message for the start of the persist-cache job; it reads the CardEngineVersionCache
 * singleton's version count when invoked.
 */
package com.oplus.ums.card.configuration.repository.local.impl;

import kotlin.jvm.functions.Function0;

public final class PersistCacheStartMessage implements Function0 {

    @Override
    public final Object invoke() {
        return "persistCacheJob start executing, cache size: " + CardEngineVersionCache.INSTANCE.getCardEngineVersions().size();
    }
}
