/*
 * Sends a finish-activity event with a "network error, retry later" message.
 */
package com.garsatia.teltavel.main

internal suspend fun TeltaVelViewModel.showNetworkError() {
    sendEvent(TeltaVelEvent.FinishActivityEvent("网络异常，请稍候重试"))
}
