/*
 * Error callback that logs a Throwable's message at debug level under the RpkCachedScanner tag,
 * then returns Unit so the error is consumed.
 */
package com.oplus.ums.card.configuration.repository.local.impl;

import kotlin.jvm.functions.Function1;

public final class PackageAccessErrorHandler implements Function1 {

    @Override
    public final Object invoke(Object obj) {
        // The argument must be a Throwable; when its message is null, the text shows "null".
        com.oplus.ums.card.common.log.CardLogger.debug("RpkCachedScanner", "getPackageAccessStateChangeObservable: e = " + ((Throwable) obj).getMessage());
        return kotlin.Unit.INSTANCE;
    }
}
