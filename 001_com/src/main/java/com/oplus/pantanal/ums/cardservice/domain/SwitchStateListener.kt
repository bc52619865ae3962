package com.oplus.pantanal.ums.cardservice.domain

import com.oplus.garsatia.ums.cardservice.domain.CardServiceImpl
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.observer.CardChangeEvent
import com.oplus.ums.card.configuration.repository.CardSwitchingMappingRepository
import org.koin.core.component.KoinComponent

/**
 * Dispatches on kind: 0 casts the receiver to CardServiceImpl and expects a Boolean, any other
 * kind casts it to CardSwitchingMappingRepository and expects a CardChangeEvent.
 */
internal class SwitchStateListener(
    private val receiver: KoinComponent,
    val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> (receiver as CardServiceImpl).let { t ->
                val value = value as Boolean
                DebugLog.debug(
                    "CardServiceImpl",
                    {
                        "scanned_notify_ scanStateChangeSubject value is $value"
                    }
                )
                // Pending actions are flushed only once the scan state turns true; a false value
                // is logged and otherwise ignored.
                if (value) {
                    t.observer?.dispose()
                    t.flushPendingActions()
                }
            }

            else -> (receiver as CardSwitchingMappingRepository).let { t ->
                val it = value as CardChangeEvent
                CardLogger.debugLazy("CardSwitchingMappingRepository", androidx.window.layout.a_2(it, 2))
                // The event key is passed on as the switch identifier, whatever its enabled flag.
                t.onSwitchStateChanged(it.key)
            }
        }
    }
}
