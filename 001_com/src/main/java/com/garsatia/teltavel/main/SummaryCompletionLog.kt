/*
 * Runs when summary collection ends. It measures the time since startTime, logs the length of the
 * collected text and hands the item to setItemUi, with the new summary text only if some arrived.
 */
package com.garsatia.teltavel.main

import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.NormalBizItemV2
import app.log.AppLogger

internal suspend fun TeltaVelViewModel.summaryCompletionLog(
    startTime: Long,
    item: NormalBizItemV2,
    summaryRemote: StringBuilder,
    setItemUi: suspend (NormalBizItemV2) -> Unit,
) {
    val duration = System.currentTimeMillis() - startTime
    // Weather summaries get a zero-width space after each Celsius sign.
    val result = if (item.bizType == BriefBizType.WEATHER) summaryRemote.toString().replace("℃","℃\u200B") else summaryRemote.toString()
    AppLogger.d(
        "TeltaVelViewModel",
        "collect summary completed for ${item.bizType.name}, summaryRemote length: ${result.length}, Duration: ${duration}ms"
    )
    // Empty text, as when the first status is ERROR, keeps the item's previous summary.
    if (result.isNotEmpty()) setItemUi(item.copy(summary = item.summary.copy(text = result)))
    else setItemUi(item)
}
