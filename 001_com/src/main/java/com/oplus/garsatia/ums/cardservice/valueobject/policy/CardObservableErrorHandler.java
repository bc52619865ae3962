/*
 * Handles errors from the card-validity observable by logging the throwable's message under the
 * secondary home policy tag, then returns Unit.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.policy;

import kotlin.jvm.functions.Function1;

public final class CardObservableErrorHandler implements Function1 {
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // The input is cast without a check, so a value that is not a Throwable raises
        // ClassCastException.
        Throwable th = (Throwable) obj;
        activityresult.ErrorLogger.log("observe: getCardValidObservable, error = ", th.getMessage(), "SecondaryHomeCardConfigurationPolicy");
        return kotlin.Unit.INSTANCE;
    }
}
