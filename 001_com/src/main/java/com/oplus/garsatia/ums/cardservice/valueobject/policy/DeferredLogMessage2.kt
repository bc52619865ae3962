/*
 * A zero-argument function whose work is chosen by kind, with first and second cast to the types
 * each branch expects. Kinds 0 and 3 return log strings, kind 1 writes an error log and returns
 * Unit, and kind 2 dispatches a UI event and returns that call's result.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.policy

import android.os.Bundle
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.toDisplayName
import com.oplus.ums.dynamic.card.AppCardEventProvider
import com.oplus.utrace.sdk.ULog
import kotlin.jvm.internal.Ref
import app.seedling.DiscoveryIntent

internal class DeferredLogMessage2(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?
) : () -> Any? {

    // Logs the message under the "CardConfig." prefixed tag when invoked
    constructor(tag: String, message: String) : this(1, message, tag)

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val identify = first as CardIdentify
                val res = second as String
                return "${identify.toDisplayName()} observeCardService, observeResStr:$res"
            }

            1 -> {
                // The secondary constructor stores the message as first and the tag as second, so
                // these casts read them back in swapped order.
                val tag = second as String
                val message = first as String
                ULog.e("CardConfig.$tag", message)
                return Unit
            }

            2 -> {
                val bundle = first as Bundle
                val cardCode = second as String
                return AppCardEventProvider.dispatchUiEvent(bundle, cardCode)
            }

            else -> {
                // The boolean is read at invoke time, so a change made after construction still
                // shows up in the message.
                val hasIntentDataChanged = first as Ref.BooleanRef
                val discoveryIntent = second as DiscoveryIntent
                return "getIntentData update: ${hasIntentDataChanged.element}, intent: $discoveryIntent"
            }
        }
    }
}
