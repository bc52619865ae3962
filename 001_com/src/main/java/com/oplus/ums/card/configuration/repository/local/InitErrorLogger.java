/*
 * Logs an initialization failure's message under the CardConfigRepository tag and returns Unit, as
 * a one-argument Kotlin function taking a Throwable.
 */
package com.oplus.ums.card.configuration.repository.local;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class InitErrorLogger implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        com.oplus.ums.card.common.log.CardLogger.error("CardConfigRepository", "init: e = " + ((Throwable) obj).getMessage());
        return Unit.INSTANCE;
    }
}
