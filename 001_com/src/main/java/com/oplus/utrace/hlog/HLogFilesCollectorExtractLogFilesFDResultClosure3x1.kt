package com.oplus.utrace.hlog

import java.util.concurrent.atomic.AtomicReference

// Keeps the first fd extraction failure and collects the names of all files that failed.
internal class HLogFilesCollectorExtractLogFilesFDResultClosure3x1(
    private val fdException: AtomicReference<Throwable?>,
    private val failedNames: MutableList<String>
) : (String, Throwable) -> Unit {

    override fun invoke(fileName: String, exception: Throwable) {
        // Check-then-set is not atomic, so concurrent failures may overwrite; only the first
        // stored failure is kept otherwise.
        if (fdException.get() == null) {
            fdException.set(exception)
        }
        // Every failed name is recorded, including those after the first exception.
        failedNames.add(fileName)
    }
}
