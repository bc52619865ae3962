/*
 * Supplies a fixed message naming the server request for card configs, and it has no state.
 */
package com.oplus.ums.card.configuration.repository;

import kotlin.jvm.functions.Function0;

public final class ServerRequestLog implements Function0<Object> {
    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "requestCardConfigsFromServer";
    }
}
