/*
 * Acts as a one-argument Kotlin function whose behaviour depends on kind. Kind 0 treats the
 * argument as a Throwable, logs a strategies-change error under the CardConfigRepository tag and
 * returns Unit. Any other value casts the argument to ResultEntity and returns DecisionProvider's
 * mapping of it.
 */
package com.oplus.ums.card.configuration.repository.local;

import com.garsatia.server.decision.result.DecisionProvider;
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity;


import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public final class CardConfigErrorHandler implements Function1 {
    // 0 logs the strategies error, any other value maps a ResultEntity
    public final int kind;

    public CardConfigErrorHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // A null argument is logged as "null" here, since both the cast and the
                // concatenation accept null.
                com.oplus.ums.card.common.log.CardLogger.error("CardConfigRepository", "subscribeAvailableStrategiesChange error: " + (Throwable) obj);
                return Unit.INSTANCE;
            default:
                return DecisionProvider.mapResultEntity((ResultEntity) obj);
        }
    }
}
