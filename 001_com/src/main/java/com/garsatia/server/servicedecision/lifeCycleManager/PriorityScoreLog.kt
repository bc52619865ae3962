/*
 * Formats, only when invoked, a priority-score message for an intent: its id, the score after
 * calculation, and the default, click, exposure-result and time-result scores.
 */
package com.garsatia.server.servicedecision.lifeCycleManager

import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import kotlin.jvm.functions.Function0

/**
 * All five scores arrive already computed, and this class prints them in constructor order without
 * combining them.
 */
class PriorityScoreLog(
    private val intent: GarsatiaIntent,
    private val afterCalculateScore: Float,
    private val defaultScore: Float,
    private val clickScore: Float,
    private val exposureResultScore: Float,
    private val timeResultScore: Float
) : Function0<Any> {
    override fun invoke(): Any {
        return "updatePriorityScore intentId: ${intent.intentId}" +
                " afterCalculateScore:$afterCalculateScore" +
                " defaultScore:$defaultScore" +
                " clickScore:$clickScore" +
                " exposureResultScore:$exposureResultScore" +
                " timeResultScore:$timeResultScore "
    }

}
