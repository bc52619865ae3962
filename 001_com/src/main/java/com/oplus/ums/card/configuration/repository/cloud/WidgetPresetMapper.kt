package com.oplus.ums.card.configuration.repository.cloud

import com.oplus.ums.card.common.log.CardLogger

import com.oplus.ums.card.configuration.widget.data.OperationWidgetConfigPO
import com.garsatia.teltavel.foundation.model.BizFlowItem

/**
 * Kind 0 logs a Throwable; kind 1 takes a widget config key; other kinds map a flow item to its
 * service id.
 */
class WidgetPresetMapper(val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                CardLogger.error("CloudCardConfigStore", "notifyDataChangeForDev error: " + p1 as Throwable)
                Unit
            }
            1 -> (p1 as OperationWidgetConfigPO).configKey
            else -> (p1 as BizFlowItem).serviceId.value.toString()
        }
    }
}
