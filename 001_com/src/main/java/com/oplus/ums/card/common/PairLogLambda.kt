/*
 * Formats a log message for kind 0 or for any other kind from two untyped arguments that are cast
 * at invoke time.
 */
package com.oplus.ums.card.common

import com.oplus.ums.card.common.observer.PackageChangeEvent
import com.oplus.ums.card.configuration.repository.local.proxy.QuickAppCardProviderProxy

class PairLogLambda(private val kind: Int, private val first: Any?, private val second: Any?) : () -> Any? {
    override fun invoke(): Any? {
        // Any kind other than 0 requires second to be a QuickAppCardProviderProxy, and its
        // pendingCards size is read when invoked.
        return when (kind) {
            0 -> {
                "getLong(key:${first as String}, value:${second as Long?}), preferences is null: ${CardPreferences.preferences == null}"
            }
            else -> {
                "onPackageChanged: ${first as PackageChangeEvent?}, baseCloudCardConfigsCache size: ${(second as QuickAppCardProviderProxy).pendingCards.size}"
            }
        }
    }
}
