package androidx.window.embedding

import com.oplus.ums.card.configuration.repository.local.proxy.SeedingCardProviderProxy
import com.garsatia.server.repository.db.service_govern_db.dao.ServiceIntentMappingDaoSafe
import com.garsatia.server.repository.db.service_govern_db.entity.NegativeFeedBackEntity
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import cloud.XiaobuAdviceEntity

/** Runs one of several merged lambda bodies, chosen by the class id. */
class SeedlingLogSupplier(
    @JvmField val captured: Any?,
    @JvmField val caseIndex: Int,
) : () -> Any? {

    /**
     * Casts captured to the type that matches the class id. A mismatch throws ClassCastException.
     */
    override fun invoke(): Any? {
        val obj = captured
        return when (caseIndex) {
            1 -> "serviceSearchFromStaticManager, size:" + (obj as SeedingCardProviderProxy).serviceSearchCache.size
            2 -> {
                val resultEntity = obj as ResultEntity
                IndexedTextHelper.concatWithIndex(
                    "[filterPersistentEntranceResults] serviceId:", resultEntity.serviceId,
                    " after addPersistentEntry:", resultEntity.supportEntry
                )
            }
            3 -> (obj as ServiceIntentMappingDaoSafe).database.getServiceIntentMappingDao()
            // A null intent is concatenated as the text "null".
            4 -> "recoverOriginResultToSceneResult: specifyIdIntent" + (obj as GarsatiaIntent?)
            // The version is nullable and is passed through unchanged.
            5 -> LongTextHelper.concatLong("checkLocalConfig curVersion : ", obj as Long?)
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
