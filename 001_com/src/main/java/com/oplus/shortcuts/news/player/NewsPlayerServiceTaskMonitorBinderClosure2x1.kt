/*
 * Callback for when TaskMonitorService dies: logs a warning, then sends empty message 3 to the
 * service's listPlayHandler.
 */
package com.oplus.shortcuts.news.player

import com.oplus.shortcuts.common.log.Logger3

class NewsPlayerServiceTaskMonitorBinderClosure2x1(private val service: NewsPlayerService) : () -> Unit {
    override fun invoke() {
        Logger3.warn("NewsListPlayService", "TaskMonitorService died, stop playing")
        service.listPlayHandler.sendEmptyMessage(3)
    }
}
