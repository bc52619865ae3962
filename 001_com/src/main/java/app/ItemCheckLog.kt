/*
 * Produces a deferred log line of the repo record, item hash and the owner's task path and package
 * name, all read when invoked.
 */
package app

import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo

class ItemCheckLog(
    private val repoInfo: RepoInfo?,
    private val itemInfo: ItemInfo,
    private val owner: AbsResolveTask
) : () -> String {

    override fun invoke(): String {
        return "check exist $repoInfo," +
            "hash=${itemInfo.hash}," +
            "path:${owner.taskInfo.path}." +
            "packagename:${owner.taskInfo.packageName}"
    }
}
