/*
 * Handles an error chosen by kind. Kind 0 ignores its argument and lazily logs the message from
 * CardRepoMessageSupplier(1). Any other kind logs the Throwable under the SeedingCardProviderProxy
 * tag.
 */
package com.oplus.ums.card.configuration.repository

import com.oplus.garsatia.ums.cardservice.repository.request.CardRepoMessageSupplier
import com.oplus.ums.card.common.log.CardLogger

/**
 * Error handler shared by several subscriptions; [kind] selects which one.
 */
class CardRepoErrorConsumer(val kind: Int) : (Any?) -> Any {
    override fun invoke(value: Any?): Any {
        when (kind) {
            0 -> CardLogger.errorLazy("CardSwitchingMappingRepository", CardRepoMessageSupplier(1))
            else -> {
                // A null value throws NullPointerException at the !! below.
                val error = value as Throwable?
                CardLogger.e("SeedingCardProviderProxy", "subscribePackageAccessChangeObservable", error!!)
            }
        }
        return Unit
    }
}
