package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.ums.card.configuration.data.entity.AppLocalCardConfig
import com.garsatia.server.content.discover.discover.QueryInfo

/**
 * 日志延迟加载类
 */
class DispatchSupplier(val target: Any, val kind: Int) : Function0<Any> {
    /**
     * Target must match the type cast for its kind or invoke throws ClassCastException. Kinds 1 (a
     * summary processor action) and 4 (an upk resolve result message), which reach members that
     * exist nowhere, are not built: nothing creates them.
     */
    override fun invoke(): Any {
        return when (kind) {
            0 -> "verifyAppCardConfig, app not enabled:${target as AppLocalCardConfig}"
            2 -> "add pocket bottom cards,action=${(target as QueryInfo).action}"
            else -> "getChangedWidgetInfoSet oldCards = ${target as Set<*>}"
        }
    }
}
