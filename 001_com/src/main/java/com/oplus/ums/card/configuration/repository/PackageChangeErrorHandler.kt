/*
 * Error callback that logs a failure raised while handling a package change and does not rethrow
 * it.
 */
package com.oplus.ums.card.configuration.repository

import com.oplus.ums.card.common.log.CardLogger

class PackageChangeErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        CardLogger.error("CardSwitchingMappingRepository", "handlePackageChange error: $error")
    }
}
