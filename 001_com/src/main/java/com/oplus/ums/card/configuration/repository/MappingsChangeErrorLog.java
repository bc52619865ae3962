/*
 * Builds an error log line for the card switching mappings subscription from the captured
 * throwable's string form, printing null for a null error.
 */
package com.oplus.ums.card.configuration.repository;

import kotlin.jvm.functions.Function0;

public final class MappingsChangeErrorLog implements Function0<Object> {
    public final Throwable error;

    public MappingsChangeErrorLog(Throwable error) {
        this.error = error;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "subscribeCardSwitchingMappingsChange error: " + this.error;
    }
}
