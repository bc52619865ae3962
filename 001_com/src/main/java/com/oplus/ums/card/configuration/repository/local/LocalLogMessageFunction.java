package com.oplus.ums.card.configuration.repository.local;

import kotlin.jvm.functions.Function0;

/**
 * Lazily builds a log message that carries one integer count. The constructor takes the count
 * first and kind second.
 */
public final class LocalLogMessageFunction implements Function0 {
    // selects which log message invoke() builds
    public final int kind;
    public final int count;

    public LocalLogMessageFunction(int i, int i2) {
        this.kind = i2;
        this.count = i;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        int i2 = this.count;
        // A kind of 0 logs the cloud cache count, and every other value logs a decision result;
        // the IntentProviderHelper read does not affect the text.
        switch (i) {
            case 0:
                return "loadCardConfigDBCache, cloud count: " + i2;
            default:
                return "[receiptMessage] send message with pendingIntent, decision result:" + i2;
        }
    }
}
