package com.oplus.ums.card.configuration.repository.local.impl

import app.UpkResolveTask
import com.oplus.ums.card.configuration.data.entity.AppLocalCardConfig
import com.garsatia.teltavel.main.processor.SummaryProcessor
import com.garsatia.server.content.discover.discover.QueryInfo

/**
 * 日志延迟加载类
 */
class DispatchSupplier(val target: Any, val kind: Int) : Function0<Any> {
    /**
     * Kinds 1 and 4 return objects rather than strings; target must match the type cast for its
     * kind or invoke throws ClassCastException.
     */
    override fun invoke(): Any {
        return when (kind) {
            0 -> "verifyAppCardConfig, app not enabled:${target as AppLocalCardConfig}"
            1 -> SummaryProcessorAction(target as SummaryProcessor, 4)
            2 -> "add pocket bottom cards,action=${(target as QueryInfo).action}"
            3 -> "getChangedWidgetInfoSet oldCards = ${target as Set<*>}"
            else -> UpkResolveTask.buildResultMessage(target as HashMap<*, *>)
        }
    }
}
