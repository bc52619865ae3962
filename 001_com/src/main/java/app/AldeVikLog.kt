/*
 * Builds a deferred log message saying the installed upk version is older than the recorded repo
 * version and must be deleted.
 */
package app

import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo

class AldeVikLog(
    private val realInstalledVersion: Long,
    private val repoInfo: RepoInfo
) : () -> String {
    override fun invoke(): String {
        return "upk in db($realInstalledVersion) " +
            "is older than recording upk(${repoInfo.versionCode}), need delete " +
            "it,else it will cause new CardInfo be deleted when deleteUselessUpk()."
    }
}
