/*
 * Builds a log line for the start of a card config subscription, showing whether it succeeded and
 * a status integer printed as given.
 */
package com.oplus.ums.card.configuration.repository;

import kotlin.jvm.functions.Function0;

public final class SubscribeStartLog implements Function0<Object> {
    public final boolean succeed;
    public final int status;

    public SubscribeStartLog(boolean succeed, int status) {
        this.succeed = succeed;
        this.status = status;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "onCardConfigSubscribe start, succeed: " + this.succeed + ", status: " + this.status;
    }
}
