/*
 * Holds GroupUpdater's write lock while it compares the bundled group version with the stored one,
 * and stores the bundled groups only if theirs is newer.
 */
package app.teltavel.sync

import app.teltavel.sync.GroupUpdater.updateStorage
import com.oplus.ums.common.env.UmsEnv
import com.garsatia.server.common.utils.SharedPrefsUtils
import kotlin.concurrent.withLock

/**
 * 首次使用分组配置时，内置的 ai_service_group.json 比库中已存的版本新则写入库
 */
class GroupUpdaterInitTask : Runnable {
    override fun run() {
        GroupUpdater.lock.writeLock().withLock {
            val origin = ServiceGroupParser.parseAiServiceGroup()
            // A null parse result or a non-numeric version returns without storing.
            val assetVersion = origin?.version?.toIntOrNull() ?: return
            val curVersion = SharedPrefsUtils.get(UmsEnv.applicationContext, "ai_service_group_version", 0) ?: 0
            if (assetVersion > curVersion) {
                origin.updateStorage()
            }
        }
    }
}
