/*
 * Supplies a fixed log message for a changed card switching mapping each time invoke runs, and it
 * carries no state.
 */
package com.oplus.ums.card.configuration.proxy;

import kotlin.jvm.functions.Function0;

public final class CardSwitchingMappingChangedLog implements Function0<Object> {
    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "onCardSwitchingMapping changed";
    }
}
