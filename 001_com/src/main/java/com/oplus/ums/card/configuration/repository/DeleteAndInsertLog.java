/*
 * Supplies a fixed message marking the end of a delete-and-insert step for card switching
 * mappings, and it has no state.
 */
package com.oplus.ums.card.configuration.repository;

import kotlin.jvm.functions.Function0;

public final class DeleteAndInsertLog implements Function0<Object> {
    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "onCardSwitchingMappingsChange deleteAndInsert finished";
    }
}
