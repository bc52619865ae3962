package com.oplus.utrace.hlog

import java.util.concurrent.atomic.AtomicReference

// Records the first extraction failure and collects the names of all files that failed.
internal class HLogFilesCollectorExtractLogFilesFDResultClosure3x1(
    private val fdException: AtomicReference<Throwable?>,
    private val failedNames: MutableList<String>,
) : (String, Throwable) -> Unit {

    override fun invoke(fileName: String, exception: Throwable) {
        // Keeps only the first exception; later failures leave it as is but still add their file
        // names.
        if (fdException.get() == null) {
            fdException.set(exception)
        }
        // Runs for every failure, including the one whose exception was stored.
        failedNames.add(fileName)
    }
}
