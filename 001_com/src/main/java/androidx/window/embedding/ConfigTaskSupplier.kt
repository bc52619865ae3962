/*
 * Picks one of five bodies by caseIndex and casts captured to the type that branch needs, so a
 * wrong pairing throws ClassCastException. Four branches build log text from the captured card
 * config, service or feedback data; any other caseIndex returns a new DataChangeObserver made from
 * an AISettingFragment.
 */
package androidx.window.embedding

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.data.vo.CardConfigExtraVO
import com.garsatia.server.content.scan.updater.ServiceInfoBean
import com.garsatia.server.repository.db.service_govern_db.entity.NegativeFeedBackEntity
import settings.ui.AISettingFragment
import settings.ui.AISettingFragment.DataChangeObserver
import text.StringFormatter

/** Several small suppliers sharing one class; [caseIndex] selects the body run on [captured]. */
class ConfigTaskSupplier(@JvmField val captured: Any?, @JvmField val caseIndex: Int) : Function0<Any?> {

    override fun invoke(): Any? {
        return when (caseIndex) {
            1 -> {
                val cardConfigExtraVO = captured as CardConfigExtraVO
                // The invalid cause goes into the prefix, and the type is the appended value.
                StringFormatter.concat(
                    "filter card cause(" + cardConfigExtraVO.invalidCause + "): ", cardConfigExtraVO.type
                )
            }
            2 -> {
                val rawCardConfigPO = captured as RawCardConfigPO
                "isLimitFilter change cardCfgType to 201: $rawCardConfigPO"
            }
            3 -> {
                val serviceInfoBean = captured as ServiceInfoBean
                // A null dataSets makes serviceIds null, which concat receives as is; an empty
                // dataSets gives an empty id list.
                val serviceIds = serviceInfoBean.dataSets?.map { it.serviceId }
                StringFormatter.concat("[parseServiceInfoBean] result services: ", serviceIds)
            }
            4 -> {
                val negativeFeedBackEntity = captured as NegativeFeedBackEntity
                "dealWithServiceClickOrShow: insert newFeedbackEntity:$negativeFeedBackEntity"
            }
            else -> DataChangeObserver(captured as AISettingFragment)
        }
    }
}
