/*
 * Runs one of several deferred jobs, chosen by kind, as a Function0 so it can be called like a
 * lambda.
 */
package com.oplus.garsatia.ums.headset.speakController

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

// Deferred work picked by kind: 0 speaks a task, the others build log messages
class DeferredAction(
    val kind: Int,
    val first: Any?,
    val second: Any?
) : Function0<Any?> {
    override fun invoke(): Any? = when (kind) {
        0 -> {
            // A ClassCastException is thrown if first and second do not match kind. With no engine
            // yet, nothing is spoken and null is returned.
            val controller = first as SpeakController
            val task = second as SpeakTask
            controller.ttsEngine?.startSpeaking(task.content, controller.ttsListener)
        }
        1 -> {
            val po = first as RawCardConfigPO
            val url = second as String
            "mergeLocalCardConfig type: ${po.type}, url: $url"
        }
        else -> "serviceId:$first calculate result: $second"
    }
}
