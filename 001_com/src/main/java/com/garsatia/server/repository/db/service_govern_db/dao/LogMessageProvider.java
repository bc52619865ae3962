/*
 * Builds one of two log messages on demand from a stored int, chosen by variant.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import kotlin.jvm.functions.Function0;

public final class LogMessageProvider implements Function0 {
    // selects which message invoke() builds
    public final int variant;
    public final int value;

    /**
     * The arguments come as value then variant, the reverse of the field order.
     */
    public LogMessageProvider(int value, int variant) {
        this.variant = variant;
        this.value = value;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int variant = this.variant;
        int value = this.value;
        // With variant 0, a value of 3 gives "result = 3"; any other variant, for example new
        // LogMessageProvider(5, 1), gives the LIMIT_SIZE(5) message.
        switch (variant) {
            case 0:
                return "result = " + value;
            default:
                // This message reports value as the value of LIMIT_SIZE.
                return "isServiceCacheAvailable mSeedlingCacheInfoList less than LIMIT_SIZE(" + value + ").";
        }
    }
}
