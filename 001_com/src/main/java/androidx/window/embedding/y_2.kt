package androidx.window.embedding

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.garsatia.server.repository.db.service_govern_db.dao.SafeSceneResultDao
import com.garsatia.server.repository.util.OcsCacheHelper
import app.seedling.SeedlingCacheInfo

/**
 * Selector a picks the branch and b is cast to the type that branch expects; a mismatch throws at
 * the cast.
 */
class y_2(@JvmField val b: Any?, @JvmField val a: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (a) {
            1 -> (b as RawCardConfigPO).run {
                "cloudCardConfigs modify:$this"
            }
            2 -> (b as SeedlingCacheInfo).run {
                "cacheInfo = $this"
            }
            3 -> (b as Set<*>).run {
                "getChangedWidgetInfoSet newCards = $this"
            }
            // Returns every negative feedback row through the DAO's database.
            4 -> (b as SafeSceneResultDao).getDatabase().getSceneDecisionResultDao()
            5 -> (b as OcsCacheHelper.CheckedPkgBean?).run {
                "getCheckResultUseCache, PASS, cache = $this"
            }
            6 -> (b as ArrayList<*>).run {
                "Get repeat key list : $this"
            }
            7 -> (b as Long?).run {
                "checkLocalConfig curVersion : $this"
            }
            else -> (b as Collection<*>).run {
                "ServiceSwitchFactory,restoreData,listLast: $size, $this"
            }
        }
    }
}
