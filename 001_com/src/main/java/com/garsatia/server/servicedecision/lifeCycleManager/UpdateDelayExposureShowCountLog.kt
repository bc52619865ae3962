/*
 * Formats, on invoke, a message with an intent's id, the delay-exposure arguments and its current
 * showCount.
 */
package com.garsatia.server.servicedecision.lifeCycleManager

import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import kotlin.jvm.functions.Function0

class UpdateDelayExposureShowCountLog(
    val intent: GarsatiaIntent,
    val delayExposureArgs: List<Any>,
) : Function0<Any> {
    override fun invoke(): Any {
        // This class shares the updateDelayExposureTimestamp tag with
        // UpdateDelayExposureTimestampLog, so the two messages differ only in their last field.
        return "[updateDelayExposureTimestamp] " +
                "intentId:${intent.intentId} " +
                "delayExposureArgs:$delayExposureArgs " +
                "intent.showCount:${intent.showCount}"
    }
}
