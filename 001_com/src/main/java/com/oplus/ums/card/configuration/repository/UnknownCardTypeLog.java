/*
 * Builds a missingCardConfig log line for an unknown card type, printing the integer as given.
 */
package com.oplus.ums.card.configuration.repository;

import kotlin.jvm.functions.Function0;

public final class UnknownCardTypeLog implements Function0<Object> {
    public final int cardType;

    public UnknownCardTypeLog(int cardType) {
        this.cardType = cardType;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "missingCardConfig, unknown cardType: " + this.cardType;
    }
}
