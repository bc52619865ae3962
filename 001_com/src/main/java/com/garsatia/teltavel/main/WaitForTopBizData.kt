/*
 * Waits 800 ms. If top business data is still not ready, it records the summary time and filters
 * items.
 */
package com.garsatia.teltavel.main

import kotlinx.coroutines.delay
import app.log.AppLogger

internal suspend fun TeltaVelViewModel.waitForTopBizData() {
    AppLogger.i(TAG, "loading topBizDataReady: $topBizDataReady")
    delay(800) // 等待一下顶置状态信息
    if (!topBizDataReady) {
        lastSummaryTime = System.currentTimeMillis()
        updateState(FilterItemsFunction())
    }
}
