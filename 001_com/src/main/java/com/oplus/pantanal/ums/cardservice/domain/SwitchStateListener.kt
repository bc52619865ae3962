package com.oplus.pantanal.ums.cardservice.domain

import com.oplus.garsatia.ums.cardservice.domain.CardServiceImpl
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import org.koin.core.component.KoinComponent

/**
 * Kind 0 casts the receiver to CardServiceImpl and expects a Boolean. (Its other kind, a switch
 * change of CardSwitchingMappingRepository on a member that the repository lacks, is not built:
 * nothing creates it.)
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

            else -> Unit
        }
    }
}
