/*
 * Supplies a fixed message saying initialization ended without a server request, and it has no
 * state.
 */
package com.oplus.ums.card.configuration.repository;

import kotlin.jvm.functions.Function0;

public final class InitSkipServerLog implements Function0<Object> {
    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "initImpl end: do not request server";
    }
}
