package com.garsatia.server.repository.db.service_govern_db.dao;

import com.garsatia.server.servicedecision.decisionmanager.bottomcards.BottomCardManager;

import kotlin.jvm.functions.Function0;

/**
 * Lazy log message; variant 0 logs the result, and any other variant logs the cache size below the
 * limit.
 */
public final class LogMessageProvider implements Function0 {
    // selects which message invoke() builds
    public final int variant;
    public final int $result;

    public LogMessageProvider(int i, int variant) {
        this.variant = variant;
        this.$result = i;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.variant;
        int i2 = this.$result;
        switch (i) {
            case 0:
                return "result = " + i2;
            default:
                BottomCardManager bottomCardManager = BottomCardManager.INSTANCE;
                // This message reports $result as the value of LIMIT_SIZE.
                return "isServiceCacheAvailable mSeedlingCacheInfoList less than LIMIT_SIZE(" + i2 + ").";
        }
    }
}
