/*
 * Sends a finish-activity event with a "frequent operation, retry later" message.
 */
package com.garsatia.teltavel.main

internal suspend fun TeltaVelViewModel.showFrequentOperationError() {
    sendEvent(TeltaVelEvent.FinishActivityEvent("频繁操作，请稍候重试"))
}
