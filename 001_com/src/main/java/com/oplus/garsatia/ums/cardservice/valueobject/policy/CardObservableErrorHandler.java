package com.oplus.garsatia.ums.cardservice.valueobject.policy;

import kotlin.jvm.functions.Function1;

/**
 * Error callback for the card-valid observable that only logs the throwable's message and returns.
 */
public final class CardObservableErrorHandler implements Function1 {
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        Throwable th = (Throwable) obj;
        c.d_2.b("observe: getCardValidObservable, error = ", th.getMessage(), "SecondaryHomeCardConfigurationPolicy");
        return ni.o_2.a;
    }
}
