/*
 * Logs an error from the package access subscription under the CardSwitchingMappingRepository tag
 * and returns Unit.
 */
package com.oplus.ums.card.configuration.repository;


import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PackageAccessErrorHandler implements Function1<Object, Object> {
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // The argument must be a Throwable or null, and anything else throws ClassCastException.
        Throwable error = (Throwable) obj;
        com.oplus.ums.card.common.log.CardLogger.error("CardSwitchingMappingRepository", "subscribePackageAccessChangeObservable error: " + error);
        return Unit.INSTANCE;
    }
}
