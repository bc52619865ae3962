/*
 * Turns a constructor-chosen kind into one callback. Kinds 0 and 1 cast the argument to Throwable,
 * log its message under a fixed tag and return Unit. Any other kind casts the argument to String
 * and returns a new ReentrantLock.
 */
package com.oplus.ums.card.configuration.repository.local

import com.oplus.ums.card.common.log.CardLogger

import java.util.concurrent.locks.ReentrantLock

class CardConfigErrorHandler2(
    private val kind: Int
) : Function1<Any?, Any?> {
    override fun invoke(p0: Any?): Any? {
        return when (kind) {
            0 -> {
                val e = p0 as Throwable
                CardLogger.error("CardConfigRepository", "loadCardConfigDBCache: e = " + e.message)
                Unit
            }

            1 -> {
                val e = p0 as Throwable
                CardLogger.error("QuickAppCardProviderProxy", "scanner getAppLocalCardConfigs: e = " + e.message)
                Unit
            }

            else -> {
                p0 as String
                ReentrantLock()
            }
        }
    }
}
