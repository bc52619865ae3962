/*
 * Produces a diagnostic log string on demand. The kind selects both the message and the types that
 * payload and extra are cast to: a Throwable and a File, an IntRef count and a string list, or a
 * service id with an intent or an ObjectRef result.
 */
package com.oplus.ums.card.configuration.repository

import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import java.io.File
import java.io.Serializable
import kotlin.jvm.internal.Ref

class DiagnosticMessageSupplier(
    @JvmField val kind: Int,
    @JvmField val payload: Serializable?,
    @JvmField val extra: Any?
) : () -> Any? {
    override fun invoke(): Any? {
        // Any kind above 2 takes the last branch. Payload and extra must match that branch's
        // casts, or building the message throws.
        return when (kind) {
            0 -> "deleteLastFile error: " + (payload as Throwable) + ", fileDir: " + (extra as File)
            1 -> {
                // The count is read from the Ref when the message is built, so it shows the value
                // at logging time.
                val ref = payload as Ref.IntRef
                "[deleteEndService] singleServiceList deleteNum:" + ref.element + ", service:" + (extra as List<String>).map { it } + "}"
            }
            2 -> {
                val serviceId = payload as String
                val intent = extra as GarsatiaIntent
                "[dealWithRemoveOrderView] serviceId: $serviceId intent :$intent"
            }
            else -> {
                val serviceId = payload as String
                val result = extra as Ref.ObjectRef<*>
                "findIntentByServiceId serviceId :" + serviceId + " result:" + result.element
            }
        }
    }
}
