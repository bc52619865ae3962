/*
 * Supplies a deferred log line for a repo check, showing the item hash, parent package, main flag,
 * and whether a stored repo exists.
 */
package app

import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo

class CheckRepoInfoLog(
    private val itemInfo: ItemInfo,
    private val parentPackage: String,
    private val mainFlag: Int,
    private val storeRepo: RepoInfo?
) : () -> String {
    override fun invoke(): String {
        return "checkRepoInfo. hash=${itemInfo.hash}, " +
            "parentPackage=${parentPackage}, " +
            "isMain=${mainFlag}, exist:${storeRepo != null}"
    }
}
