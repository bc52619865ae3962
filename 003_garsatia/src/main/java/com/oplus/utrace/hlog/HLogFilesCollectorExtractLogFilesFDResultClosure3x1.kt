/*
 * Callback that records per-file failures into state held by its creator: the first exception goes
 * into a shared AtomicReference, and every failing file name goes into a shared list.
 */
package com.oplus.utrace.hlog

import java.util.concurrent.atomic.AtomicReference

internal class HLogFilesCollectorExtractLogFilesFDResultClosure3x1(
    private val fdException: AtomicReference<Throwable?>,
    private val failedNames: MutableList<String>
) : Function2<String, Throwable, Unit> {
    override fun invoke(fileName: String, exception: Throwable) {
        // Only the first failure is kept.
        if (fdException.get() == null) {
            fdException.set(exception)
        }
        // Unlike the exception, a name is added on every call, duplicates included.
        failedNames.add(fileName)
    }

}
