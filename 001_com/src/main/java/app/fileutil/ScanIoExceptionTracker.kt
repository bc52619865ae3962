package app.fileutil

import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import java.util.concurrent.ConcurrentHashMap

/**
 * The upks whose scan failed with an IO exception, by the upk's hash: its package and how many
 * rescans it has had. Callers lock on this class around each read and change.
 */
object ScanIoExceptionTracker {
    @JvmField
    val ioExceptionMap = ConcurrentHashMap<String, Pair<String, Int>>()

    /** Clears the IO failure record of a upk that now resolved. */
    @JvmStatic
    fun removeRecord(repoInfo: RepoInfo) {
        synchronized(ScanIoExceptionTracker::class.java) { ioExceptionMap.remove(repoInfo.hash.orEmpty()) }
    }
}
