/*
 * Lazily formats a log message about a repo record; its fields are read only when invoked, so the
 * line shows their state at logging time.
 */
package app

import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo

class RepoInfoParseLog(private val repoInfo: RepoInfo, private val type: Int) : () -> String {
    override fun invoke(): String {
        // type 0 describes the parsed repo, any other type its removal
        return when (type) {
            0 -> "repo after parse," +
                "id:${repoInfo.serviceId}," +
                "version:${repoInfo.versionCode}," +
                "hash:${repoInfo.hash}," +
                "path:${repoInfo.path}"
            else -> "remove ${repoInfo.packageName}-${repoInfo.hash}"
        }
    }
}
