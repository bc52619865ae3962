/*
 * Builds a deferred log line for an update check, comparing a repo's newest database versions with
 * temporary candidate versions. The two min-host versions are LongRefs read only when invoked, so
 * later changes to them appear in the message. A null repoInfo prints its serviceId as null.
 */
package app

import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import kotlin.jvm.internal.Ref

class NeedUpdateLog(
    private val repoInfo: RepoInfo?,
    private val dbNewestVersionCode: Long,
    private val dbNewestPlatformVersion: Long,
    private val dbNewestMinHostVersion: Ref.LongRef,
    private val tempVersionCode: Long,
    private val tempPlatformVersion: Long,
    private val tempMinHostVersion: Ref.LongRef
) : () -> String {
    override fun invoke(): String {
        return "[checkNeedUpdate] serviceId: ${repoInfo?.serviceId} , dbNewestVersionCode:" +
            "${dbNewestVersionCode} , dbNewestPlatformVersion:${dbNewestPlatformVersion} , " +
            "dbNewestMinHostVersion:${dbNewestMinHostVersion.element} ; " +
            "tempVersionCode:${tempVersionCode} , tempPlatFormVersion:${tempPlatformVersion} ," +
            " tempMinHostVersion:${tempMinHostVersion.element} ; "
    }
}
