package androidx.window.embedding

import com.oplus.ums.card.configuration.repository.local.proxy.SeedingCardProviderProxy
import com.garsatia.server.repository.db.service_govern_db.dao.ServiceIntentMappingDaoSafe
import com.garsatia.server.repository.db.service_govern_db.entity.NegativeFeedBackEntity
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import cloud.XiaobuAdviceEntity

/** Runs one of several merged lambda bodies, chosen by the class id. */
class n0_2(
    @JvmField val `f$0`: Any?,
    @JvmField val `$r8$classId`: Int,
) : () -> Any? {

    /**
     * Casts f$0 to the type that matches the class id. A mismatch throws ClassCastException.
     */
    override fun invoke(): Any? {
        val obj = `f$0`
        return when (`$r8$classId`) {
            1 -> "serviceSearchFromStaticManager, size:" + (obj as SeedingCardProviderProxy).serviceSearchCache.size
            2 -> {
                val resultEntity = obj as ResultEntity
                o1_2.a(
                    "[filterPersistentEntranceResults] serviceId:", resultEntity.serviceId,
                    " after addPersistentEntry:", resultEntity.supportEntry
                )
            }
            3 -> (obj as ServiceIntentMappingDaoSafe).database.getServiceIntentMappingDao()
            // A null intent is concatenated as the text "null".
            4 -> "recoverOriginResultToSceneResult: specifyIdIntent" + (obj as GarsatiaIntent?)
            // The version is nullable and is passed through unchanged.
            5 -> t1_2.b("checkLocalConfig curVersion : ", obj as Long?)
            6 -> "dealWithCloseReminder: insert newFeedbackEntity :" + (obj as NegativeFeedBackEntity)
            else -> {
                val update = obj as XiaobuAdviceEntity
                // The switch status is appended after the subdomain, giving "updateSubdomainSwitch
                // subdomain <sub>, switch <status>".
                "updateSubdomainSwitch subdomain " + update.subDomain + ", switch " + update.switchStatus
            }
        }
    }
}
