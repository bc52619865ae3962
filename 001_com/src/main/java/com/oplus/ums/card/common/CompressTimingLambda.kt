/*
 * Builds a compression timing log message lazily; the elapsed time and resultData.element are both
 * read when invoked, so the result must already be set by then.
 */
package com.oplus.ums.card.common

import kotlin.jvm.internal.Ref

internal class CompressTimingLambda(
    private val startTime: Long,
    private val data: ByteArray,
    private val resultData: Ref.ObjectRef<ByteArray>
) : () -> Any? {
    override fun invoke(): Any? {
        return "compressData cost ${System.currentTimeMillis() - startTime}ms, " +
                "data size:${data.size}, compressData size:${resultData.element.size}"
    }
}
