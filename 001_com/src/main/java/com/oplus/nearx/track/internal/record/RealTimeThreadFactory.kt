/*
 * Creates threads for the runnables it is given, naming each "track_realTime_task_" followed by
 * the recorder's appId.
 */
package com.oplus.nearx.track.internal.record

import java.util.concurrent.ThreadFactory

internal class RealTimeThreadFactory(private val manager: EventBalanceRecorder) : ThreadFactory {
    override fun newThread(r: Runnable): Thread {
        return Thread(r, "track_realTime_task_" + manager.appId)
    }
}
