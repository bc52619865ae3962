/*
 * Callback that stores a reported time and time type into shared atomic references, so the caller
 * can read them after it runs.
 */
package com.oplus.nearx.track.internal.record

import java.util.concurrent.atomic.AtomicReference

/**
 * Description: 保存事件时间及其类型
 */
internal class TrackRecordManagerTrackRunnableClosure1x1(
    private val eventTime: AtomicReference<Long?>,
    private val eventTimeType: AtomicReference<Int?>
) : (Long, Int) -> Unit {
    override fun invoke(time: Long, timeType: Int) {
        eventTime.set(time)
        eventTimeType.set(timeType)
    }
}
