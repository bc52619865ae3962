/*
 * Builds one of two log messages when invoked: either the config types passed to
 * emitWithTransListAndExtraList, or the intent id and delayed-click expiry for a user event
 * handler. Both branches cast message and payload, so the wrong pairing throws ClassCastException.
 */
package com.oplus.ums.card.configuration.extras

import com.oplus.ums.card.configuration.CardConfigExtra
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import kotlin.jvm.internal.Ref
import java.io.Serializable

/**
 * Mode picks the layout: 0 expects a list of CardConfigExtra in payload; any other mode expects a
 * GarsatiaIntent message and a LongRef payload.
 */
internal class TransListLogMessage(
    val mode: Int,
    val message: Any,
    val payload: Serializable,
) : () -> String {

    override fun invoke(): String {
        return when (mode) {
            0 -> {
                // The size is read first, and every element must be a CardConfigExtra or the cast
                // in the loop throws.
                val configListSize = (payload as List<*>).size
                // Only each config's type is collected, so two extras with types 2 and 7 give
                // configList(2): [2, 7].
                val transList = mutableListOf<Int>().also { typeList ->
                    payload.forEach { element ->
                        val config = (element as CardConfigExtra).config
                        typeList.add(config.type)
                    }
                }
                StringBuilder().append("emitWithTransListAndExtraList(").append(message).append(")")
                    .append("---").append("configList(").append(configListSize).append("): ")
                    .append(transList).toString()
            }
            else -> {
                val intentId = (message as GarsatiaIntent).intentId
                // The LongRef is read when the message is built, so the log shows its value at
                // that moment, not at construction.
                val expiredMills = (payload as Ref.LongRef).element
                StringBuilder().append("startUserEventHandler intentId:").append(intentId)
                    .append(" delayClick expiredMills:").append(expiredMills).toString()
            }
        }
    }
}
