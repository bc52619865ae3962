/*
 * Builds one of two log messages from an integer value, chosen by kind when invoked.
 */
package com.oplus.ums.card.configuration.repository;

import kotlin.jvm.functions.Function0;

public final class CardConfigCacheResultLog implements Function0<Object> {
    public final int kind;
    public final int value;

    /**
     * The constructor takes value before kind, the reverse of the field order; kind 0 gives the
     * cache count message, and any other kind, for example 1 with value 3, gives "result code is
     * 3".
     */
    public CardConfigCacheResultLog(int value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int kind = this.kind;
        int value = this.value;
        switch (kind) {
            case 0:
                return "missingCardConfig, " + value + " found in cache";
            default:
                return "result code is " + value;
        }
    }
}
