package androidx.window.embedding

import androidx.room.RoomDatabase
import app.service.entity.ServiceInfoFeatureBean
import com.oplus.ums.card.common.observer.CardChangeEvent
import com.oplus.ums.card.configuration.data.entity.SeedlingLocalCardConfig
import com.oplus.ums.common.groupcardpoint.permission.GroupCardPointState
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.switches.CombineVersionHelper
import com.garsatia.server.repository.db.ServiceGovernDatabase
import com.garsatia.server.servicedecision.decisionmanager.utils.LastIntentsSPUtils
import com.garsatia.server.servicedecision.intentmanager.IntentManager
import kotlin.jvm.internal.Ref

/**
 * The action is selected by caseIndex; the captured value must match the cast used in that branch.
 */
class GroupCardTaskSupplier(val capturedValue: Any?, val caseIndex: Int) :
    () -> Any? {
    override fun invoke(): Any? {
        return when (caseIndex) {
            1 -> {
                "subscribeAccessControlObserver ${capturedValue as CardChangeEvent}"
            }

            // Both the size and the id list read the same captured list, so they describe a single
            // snapshot.
            2 -> {
                "querySeedingCardConfig list(${(capturedValue as ArrayList<SeedlingLocalCardConfig>).size}): ${capturedValue.map { it.serviceId }}"
            }

            3 -> {
                val state = capturedValue as GroupCardPointState
                LogUtils2.d(
                    "GroupCardPermissionManager", "setObserver"
                )
                // In the combined version the assistant guider observer is skipped; every other
                // observer is always registered.
                if (!CombineVersionHelper.isCombineVersion()) {
                    // 通用开关状态观察者（AI 小布助手）
                    state.assistantGuider.registerObserver(state.context)
                }
                // 通用开关状态观察者（应用卡片）
                state.groupCardUsed.registerObserver(state.context)
                //隐私弹窗
                state.privacy.registerObserver(state.context)
                //权限弹窗
                state.permissionGuide.registerObserver(state.context)
                // Breeno switch
                state.breenoSwitch.registerObserver(state.context)
                // 启智增强
                state.metisEnhance.registerObserver(state.context)
                // 深思考者
                state.deepThinkerEnhance.registerObserver(state.context)
                // 卡片位置服务观察者
                state.componentPosition.registerObserver(state.context)
                // 服务
                state.sceneServiceEnhance.registerObserver(state.context)
                // Registration order follows the listed observers; each one registers against the
                // same state.context.
                Unit
            }

            5 -> {
                "featureBean : ${capturedValue as ServiceInfoFeatureBean}"
            }

            // Builds a new ServiceGovernDatabase on every call.
            6 -> {
                (capturedValue as RoomDatabase.Builder<ServiceGovernDatabase?>).build()
            }

            7 -> {
                // The smart cast after this bare cast lets the next line read element; a null
                // element prints as "null".
                capturedValue as Ref.ObjectRef<*>
                "sendIntentList, finalDecisionResult : ${capturedValue.element}"
            }

            else -> {
                "saveGarsatiaIntentList: ${LastIntentsSPUtils.safeToString((capturedValue as IntentManager).cachedIntents)}"
            }
        }
    }
}
