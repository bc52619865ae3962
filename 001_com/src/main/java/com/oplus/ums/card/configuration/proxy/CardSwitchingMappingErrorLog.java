/*
 * Builds a log line from the captured throwable when invoked; concatenation uses the throwable's
 * toString, and a null error prints as null.
 */
package com.oplus.ums.card.configuration.proxy;

import kotlin.jvm.functions.Function0;

public final class CardSwitchingMappingErrorLog implements Function0<Object> {
    public final Throwable error;

    public CardSwitchingMappingErrorLog(Throwable error) {
        this.error = error;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "subscribeCardSwitchingMappingChange error: " + this.error;
    }
}
