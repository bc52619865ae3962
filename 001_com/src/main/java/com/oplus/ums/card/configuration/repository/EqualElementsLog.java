/*
 * Supplies a fixed message saying a config change held equal elements and nothing was updated, and
 * it has no state.
 */
package com.oplus.ums.card.configuration.repository;

import kotlin.jvm.functions.Function0;

public final class EqualElementsLog implements Function0<Object> {
    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "subscribeCardConfigChange elements equal, update nothing";
    }
}
