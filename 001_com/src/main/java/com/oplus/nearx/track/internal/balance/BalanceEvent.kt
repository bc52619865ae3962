/*
 * Holds one batch of create and upload timestamps tagged with an upload type, recycled through a
 * shared lock-free pool.
 */
package com.oplus.nearx.track.internal.balance

import com.oplus.nearx.track.internal.common.UploadType
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * @Package com.oplus.nearx.track.internal.balance
 * @Description: 求和事件
 */
internal class BalanceEvent {
    var uploadType = UploadType.TIMING.uploadType

    var createTimestamps: List<Long>? = emptyList()

    var uploadTimestamps: List<Long>? = createTimestamps

    companion object {
        val pool by lazy { ConcurrentLinkedQueue<BalanceEvent>() }

        /**
         * Reuses a pooled instance when one is available, otherwise allocates a new one.
         */
        fun obtain(): BalanceEvent {
            return pool.poll() ?: BalanceEvent()
        }
    }

}
