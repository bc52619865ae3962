package androidx.window.embedding

import androidx.room.RoomDatabase
import com.oplus.pantanal.ums.cardservice.repository.CacheDataRepository
import com.oplus.ums.card.configuration.data.entity.CardSwitchingConfirmResponse
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.repository.local.proxy.QuickAppCardProviderProxy
import com.oplus.ums.common.groupcardpoint.GroupCardPointManager
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.repository.db.PmsDatabase
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import decision.PreDecisionResult

/**
 * capturedValue is cast per caseIndex; any index that no case names treats the value as a SceneResultEntity.
 */
class ObserveTaskSupplier(val capturedValue: Any?, val caseIndex: Int) :
    () -> Any? {
    override fun invoke(): Any? {
        return when (caseIndex) {
            1 -> {
                (capturedValue as CacheDataRepository).cacheDao.observeEntities()
            }

            2 -> {
                "confirmCardSwitching error: ${capturedValue as CardSwitchingConfirmResponse}"
            }

            3 -> {
                val cache = (capturedValue as QuickAppCardProviderProxy).pendingCards
                // Sized to the cache so that collecting one entry per raw config needs no
                // regrowth.
                val types = ArrayList<Any?>(cache.size)
                for (rawConfig in cache) {
                    RawConfigTypeCollector.addType(rawConfig, types)
                }
                "observableForCloudCardConfigs: baseCloudCardConfigsCache size = ${cache.size}, type = $types"
            }

            4 -> {
                val rawConfig = capturedValue as RawCardConfigPO
                "filterRawConfigs checkEngineVersion, abandon:${rawConfig.type} of ${rawConfig.minUiEngineVer}"
            }

            5 -> {
                val manager = capturedValue as GroupCardPointManager
                LogUtils2.d("GroupCardPointManager", "sendGroupCardPointDelay")
                // Posts message 5689 after 1,200,000 ms, which is 20 minutes; any earlier pending
                // message of that id is not removed.
                manager.handler.sendEmptyMessageDelayed(5689, 1200000L)
                Unit
            }

            6 -> {
                // An unchecked cast: a lambda with a different arity fails only when it is
                // invoked.
                val callback = capturedValue as () -> Unit
                callback.invoke()
                Unit
            }

            // Each call builds a new database instance, so callers should keep the result rather
            // than invoking this again.
            8 -> {
                (capturedValue as RoomDatabase.Builder<PmsDatabase>).build()
            }

            9 -> {
                "the service ${(capturedValue as PreDecisionResult<*>).serviceInfo.serviceId} is duplication "
            }

            else -> {
                "findExistSceneIntentsResult: resultList : ${capturedValue as SceneResultEntity}"
            }
        }
    }

}
