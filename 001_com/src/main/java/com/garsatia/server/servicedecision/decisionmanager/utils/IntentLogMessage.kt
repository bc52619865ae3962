/*
 * Formats one of two intent log texts and builds it only when invoke runs, so the string work
 * happens only when the message is actually produced. Type 0 gives the delete-success text, and
 * any other type gives the delay timestamps of the intent.
 */
package com.garsatia.server.servicedecision.decisionmanager.utils

import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent

class IntentLogMessage(
    val type: Int,
    val intent: GarsatiaIntent
) : Function0<Any> {

    override fun invoke(): Any {
        // Only 0 picks the delete message, and every other value, including negatives, falls to
        // the timestamp message.
        return when (type) {
            0 -> {
                "deleteResultByIntent " + this.intent + " success "
            }
            else -> {
                // The fields are read at invoke time, so later changes to the intent show up in
                // the text.
                val intentId = this.intent.intentId
                val delayExposureTimestamp = this.intent.delayExposureTimestamp
                val delayClickTimestamp = this.intent.delayClickTimestamp
                val stringBuilder = StringBuilder()
                stringBuilder
                    .append("[dealWithDelayLifeFunction]  intentId:")
                    .append(intentId)
                    .append(" delayExposureTimestamp:")
                    .append(delayExposureTimestamp)
                    .append(" delayClickTimestamp:")
                    .append(delayClickTimestamp)

                stringBuilder.toString()
            }
        }
    }
}
