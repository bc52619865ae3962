package app.fileutil

import java.util.concurrent.ConcurrentHashMap

/**
 * The upks whose scan failed with an IO exception, by the upk's hash: its package and how many
 * rescans it has had. Callers lock on this class around each read and change.
 */
object ScanIoExceptionTracker {
    @JvmField
    val ioExceptionMap = ConcurrentHashMap<String, Pair<String, Int>>()
}
