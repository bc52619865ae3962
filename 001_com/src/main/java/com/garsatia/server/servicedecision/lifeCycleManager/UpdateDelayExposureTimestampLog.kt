/*
 * Formats, on invoke, a message with an intent's id, the delay-exposure arguments and its
 * delayExposureTimestamp.
 */
package com.garsatia.server.servicedecision.lifeCycleManager

import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import kotlin.jvm.functions.Function0

class UpdateDelayExposureTimestampLog(
    val intent: GarsatiaIntent,
    val delayExposureArgs: List<Any>,
) : Function0<Any> {
    override fun invoke(): Any {
        // delayExposureTimestamp is read from intent when invoke runs, so the message shows the
        // value set by then.
        return "[updateDelayExposureTimestamp] " +
                "intent:${intent.intentId} " +
                "delayExposureArgs:$delayExposureArgs " +
                "delayExposureTimestamp:${intent.delayExposureTimestamp}"
    }
}
