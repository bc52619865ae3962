/*
 * Lazily builds a log line about storing a repo record, reading its fields only when invoked.
 */
package app

import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo

class RepoStoreLog(private val repoInfo: RepoInfo, private val type: Int) : () -> String {
    override fun invoke(): String {
        // type 0 describes the repo to store, any other type its addition
        return when (type) {
            0 -> "${"need store repo id="}${repoInfo.serviceId}," +
                "${"version ="}${repoInfo.versionCode}" +
                "${"hash = "}${repoInfo.hash},${"path = "}" +
                "${repoInfo.path}"
            else -> "add ${repoInfo.packageName}-${repoInfo.hash}"
        }
    }
}
