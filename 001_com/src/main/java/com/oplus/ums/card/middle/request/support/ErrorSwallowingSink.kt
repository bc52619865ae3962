package com.oplus.ums.card.middle.request.support

import okio.Buffer
import okio.ForwardingSink
import okio.Sink
import java.io.IOException

/**
 * 带异常处理机制的 [Sink] 包装器。
 * <p>
 * 该类通过包装原有 [Sink]，在发生 I/O 异常时切换为“失败吞咽模式”，
 * 异常不再向调用方抛出，而是交由 [onFailure] 处理。
 *
 * @param delegate 实际执行写入操作的底层 [Sink]，不能为 null
 */
open class ErrorSwallowingSink(delegate: Sink?) : ForwardingSink(delegate!!) {

    /**
     * 是否已发生失败。
     * <p>
     * 一旦该值为 true，表示后续所有写入、刷新和关闭操作将被忽略。
     */
    private var hasFailed = false

    /**
     * 关闭底层 Sink。
     * <p>
     * 如果此前已经发生过 I/O 异常，则直接忽略关闭操作；
     * 关闭时发生异常则进入失败模式并触发失败回调。
     */
    final override fun close() {
        // Once failed, close is skipped too, so the delegate is never closed after an earlier
        // write or flush error.
        if (hasFailed) {
            return
        }

        try {
            super.close()
        } catch (e: IOException) {
            // Set before the callback so any write, flush or close that onFailure triggers is
            // already ignored.
            hasFailed = true
            onFailure()
        }
    }

    /**
     * I/O 失败回调。
     * <p>
     * 当首次发生异常时触发，供子类处理失败。
     */
    protected open fun onFailure() {
        // no impl
    }

    /**
     * 刷新缓冲区。
     * <p>
     * 如果已失败，则直接忽略；
     * 否则正常执行 flush，并在异常时进入失败模式。
     */
    final override fun flush() {
        if (hasFailed) {
            return
        }

        try {
            super.flush()
        } catch (e: IOException) {
            hasFailed = true
            onFailure()
        }
    }

    /**
     * 向 Sink 写入数据。
     * <p>
     * 当处于失败模式时，将直接跳过指定字节数，避免无意义写入。
     *
     * @param source 源数据缓冲区
     * @param byteCount 本次写入的字节数
     */
    final override fun write(source: Buffer, byteCount: Long) {
        if (hasFailed) {
            // 丢弃本次数据
            source.skip(byteCount)
            return
        }

        try {
            super.write(source, byteCount)
        } catch (e: IOException) {
            // onFailure runs only on the first failure; every later call returns early on
            // hasFailed.
            hasFailed = true
            onFailure()
        }
    }
}
