/*
 * Builds one of two log messages around a captured integer, chosen by kind when invoke() runs.
 * Kind 0 reports the cloud count loaded into the DB cache, and any other value reports a decision
 * result.
 */
package com.oplus.ums.card.configuration.repository.local;

import kotlin.jvm.functions.Function0;

public final class LocalLogMessageFunction implements Function0 {
    // selects which log message invoke() builds
    public final int kind;
    public final int count;

    public LocalLogMessageFunction(int count, int kind) {
        this.kind = kind;
        this.count = count;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return "loadCardConfigDBCache, cloud count: " + count;
            default:
                // The integer prints in decimal, so a count of 5 ends the text with "decision
                // result:5".
                return "[receiptMessage] send message with pendingIntent, decision result:" + count;
        }
    }
}
