package com.oplus.ums.common.logger

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.ums.card.common.log.CardLogger

/**
 * Hands the app's log switch to the loggers that keep a switch of their own.
 */
object LogSwitchStatusDispatcher {
    @JvmStatic
    fun dispatchLogSwitchStatus(enabled: Boolean) {
        CardLogger.setDebuggable(enabled)
        DebugLog.setDebuggable(enabled)
    }
}
