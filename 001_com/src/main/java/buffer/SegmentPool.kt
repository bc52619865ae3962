/*
 * Keeps stacks of free segments, one per bucket, with each bucket an AtomicReference to its head
 * segment and chosen by masking the thread id. A caller claims a bucket by swapping in the
 * sentinel and releases it by setting a head back. A thread that finds the sentinel skips the pool
 * for that call instead of waiting.
 */
package buffer

import java.util.concurrent.atomic.AtomicReference

object SegmentPool {

    /** 表示某个桶正被占用的标记。 */
    @JvmField
    val sentinel = Segment(ByteArray(0), 0, 0, false, false)

    /**
     * This is always a power of two, so masking a thread id selects a bucket; for example, 4
     * processors give highestOneBit(7) = 4.
     */
    @JvmField
    val hashBucketCount = Integer.highestOneBit(Runtime.getRuntime().availableProcessors() * 2 - 1)

    @JvmField
    val hashBuckets: Array<AtomicReference<Segment?>> = Array(hashBucketCount) { AtomicReference<Segment?>() }

    @JvmStatic
    fun recycle(segment: Segment) {
        require(segment.next == null && segment.prev == null)
        if (segment.shared) return

        // 按线程 id 选择桶
        val bucket = (Thread.currentThread().id and (hashBucketCount - 1).toLong()).toInt()
        val hashBucket = hashBuckets[bucket]
        val next = hashBucket.getAndSet(sentinel)
        if (next === sentinel) return

        val byteCount: Int = if (next != null) next.limit else 0

        // 桶已满时不再回收
        if (byteCount >= 65536) {
            hashBucket.set(next)
            return
        }

        segment.next = next
        segment.pos = 0
        // The head's limit holds the bucket's running total of 8192, 16384 and so on, so at most
        // eight segments fit before the 65536 check stops recycling.
        segment.limit = byteCount + 8192
        hashBucket.set(segment)
    }

    @JvmStatic
    fun take(): Segment {
        val bucket = (Thread.currentThread().id and (hashBucketCount - 1).toLong()).toInt()
        val hashBucket = hashBuckets[bucket]
        val result = hashBucket.getAndSet(sentinel)

        if (result === sentinel) return Segment()
        if (result == null) {
            hashBucket.set(null)
            return Segment()
        }

        hashBucket.set(result.next)
        result.next = null
        result.limit = 0
        return result
    }
}
