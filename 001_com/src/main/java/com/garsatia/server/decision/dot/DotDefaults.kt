package com.garsatia.server.decision.dot

import com.oplus.ums.common.logger.LogUtils2

/**
 * The decision's dot state that its dot logs and switch listeners share: the event code of the
 * launcher's last dot, back to its default whenever the decision results are sent anew.
 */
object DotDefaults {

    /** The same holder, under the name that the window-embedding suppliers read. */
    @JvmField
    val instance: DotDefaults = this

    /** The event code of the launcher's last dot; 0 until one comes. */
    @JvmField
    @Volatile
    var lastLauncherEventCode: Int = 0

    /** The decision results are sent anew (privacy switch on, card config changed): the launcher's last dot no longer counts. */
    @JvmStatic
    fun refresh() {
        LogUtils2.info("DotManager", "refresh, lastLauncherEventCode:$lastLauncherEventCode")
        lastLauncherEventCode = 0
    }

    /** Metis was asked again after the privacy check's retry: tracked as a Metis notice. */
    @JvmStatic
    fun report() = DotUtils.onNotifyMetis()
}
