/*
 * Maps one input by kind for logging or lookup, throwing ClassCastException when the input is not
 * the type its kind expects.
 */
package com.oplus.ums.card.configuration.repository.cloud

import com.oplus.ums.card.common.log.CardLogger

import com.oplus.ums.card.configuration.widget.data.OperationWidgetConfigPO

/**
 * Kind 0 logs a Throwable; other kinds take a widget config key.
 */
class WidgetPresetMapper(val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                // The cast binds before the concatenation, so the log shows the Throwable's
                // toString.
                CardLogger.error("CloudCardConfigStore", "notifyDataChangeForDev error: " + p1 as Throwable)
                Unit
            }
            else -> (p1 as OperationWidgetConfigPO).configKey
        }
    }
}
