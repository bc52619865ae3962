package androidx.window.embedding

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.garsatia.server.repository.db.service_govern_db.dao.SafeSceneResultDao
import com.garsatia.server.repository.util.OcsCacheHelper
import app.seedling.SeedlingCacheInfo

/**
 * Selector caseIndex picks the branch and captured is cast to the type that branch expects; a mismatch throws at
 * the cast.
 */
class SceneLogSupplier(@JvmField val captured: Any?, @JvmField val caseIndex: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (caseIndex) {
            1 -> (captured as RawCardConfigPO).run {
                "cloudCardConfigs modify:$this"
            }
            2 -> (captured as SeedlingCacheInfo).run {
                "cacheInfo = $this"
            }
            3 -> (captured as Set<*>).run {
                "getChangedWidgetInfoSet newCards = $this"
            }
            // Returns every negative feedback row through the DAO's database.
            4 -> (captured as SafeSceneResultDao).getDatabase().getSceneDecisionResultDao()
            5 -> (captured as OcsCacheHelper.CheckedPkgBean?).run {
                "getCheckResultUseCache, PASS, cache = $this"
            }
            6 -> (captured as ArrayList<*>).run {
                "Get repeat key list : $this"
            }
            7 -> (captured as Long?).run {
                "checkLocalConfig curVersion : $this"
            }
            else -> (captured as Collection<*>).run {
                "ServiceSwitchFactory,restoreData,listLast: $size, $this"
            }
        }
    }
}
