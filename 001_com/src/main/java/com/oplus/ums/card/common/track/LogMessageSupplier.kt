/*
 * Holds a log message's arguments and formats them only when invoked.
 */
package com.oplus.ums.card.common.track

import java.io.Serializable
import kotlin.jvm.internal.Ref

// Builds a log message lazily; [type] selects which message format is produced.
class LogMessageSupplier(
    @JvmField val type: Int,
    @JvmField val first: Serializable,
    second: Serializable
) : () -> Any {

    @JvmField
    val second: Any = second

    override fun invoke(): Any {
        return when (type) {
            // For example, first "card_error" with second mapOf("code" to "1") gives "track
            // eventId: card_error, data: {code=1}".
            0 -> {
                val eventId = first as String
                val data = second as Map<*, *>
                "track eventId: $eventId, data: $data"
            }
            else -> {
                // A wrong runtime type throws ClassCastException; element is read when invoked,
                // not when constructed.
                val cardTypeIntList = first as ArrayList<*>
                val resultHashMap = second as Ref.ObjectRef<*>
                "queryCorrespondingServiceIdList, cardTypeIntList: $cardTypeIntList," + "resultHashMap: ${resultHashMap.element}"
            }
        }
    }
}
