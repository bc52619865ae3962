package androidx.window.embedding

import androidx.media3.exoplayer.StringConcatHelper
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.data.vo.CardConfigExtraVO
import com.garsatia.server.content.scan.updater.ServiceInfoBean
import com.garsatia.server.repository.db.service_govern_db.entity.NegativeFeedBackEntity
import settings.ui.AISettingFragment
import settings.ui.DataChangeObserver

/** Several small suppliers sharing one class; [caseIndex] selects the body run on [captured]. */
class ConfigTaskSupplier(@JvmField val captured: Any?, @JvmField val caseIndex: Int) : Function0<Any?> {

    /**
     * Each case casts captured to its expected type; a mismatched pair fails with
     * ClassCastException when invoked.
     */
    override fun invoke(): Any? {
        return when (caseIndex) {
            0 -> SafeActivityEmbeddingComponentProvider.U(captured as SafeActivityEmbeddingComponentProvider)
            1 -> {
                val cardConfigExtraVO = captured as CardConfigExtraVO
                StringConcatHelper.concat(
                    "filter card cause(", cardConfigExtraVO.invalidCause, "): ", cardConfigExtraVO.type
                )
            }
            2 -> {
                val rawCardConfigPO = captured as RawCardConfigPO
                "isLimitFilter change cardCfgType to 201: $rawCardConfigPO"
            }
            3 -> {
                val serviceInfoBean = captured as ServiceInfoBean
                // A null dataSets gives a null list, which is passed to concat as is rather than
                // as an empty list.
                val serviceIds = serviceInfoBean.dataSets?.map { it.serviceId }
                ListStringUtil.concat("[parseServiceInfoBean] result services: ", serviceIds)
            }
            4 -> {
                val negativeFeedBackEntity = captured as NegativeFeedBackEntity
                "dealWithServiceClickOrShow: insert newFeedbackEntity:$negativeFeedBackEntity"
            }
            else -> DataChangeObserver(captured as AISettingFragment)
        }
    }
}
