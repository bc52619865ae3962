package androidx.window.embedding

import com.oplus.ums.card.common.Injector
import com.oplus.ums.card.common.ProductUtils
import com.oplus.ums.card.configuration.repository.DeviceType
import com.oplus.ums.card.middle.device.StdIdSdkWrapper
import com.garsatia.server.common.utils.SystemModeUtil
import com.garsatia.server.content.discover.utils.DiscoveryCacheManager
import cloud.CloudEntityManager
import com.garsatia.server.decision.result.DecisionProvider
import app.hostless.HostLessCardConfigUpdater

/** Runs one of several merged lambda bodies, chosen by the class id. */
class DeviceTaskSupplier(
    @JvmField val caseIndex: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        return when (caseIndex) {
            1 -> {
                // Called only for its side effect. The instance is discarded before the device
                // type is chosen.
                StdIdSdkWrapper.getInstance(Injector.context)
                // Only the exact string "TABLET" maps to a tablet. Anything else, including null,
                // is treated as a phone.
                if ("TABLET" == ProductUtils.getDeviceType()) DeviceType.PAD else DeviceType.PHONE
            }
            2 -> "from updatePriorityPolicyMap"
            3 -> "checkLoadConfig, need to load"
            4 -> "childrenUri :" + SystemModeUtil.childrenModeUri
            5 -> "getLatestSpecialConfig return localConfig: " +
                (DiscoveryCacheManager.defaultSpecialConfig.value as DiscoveryCacheManager.SpecialIntentConfig?)
            7 -> "[query]"
            8 -> {
                CloudEntityManager.init()
                CloudEntityManager.resultDao()
            }
            // Logs both the count and the full contents of the decision results.
            9 -> "call get upk version,decision size:" + DecisionProvider.allDecisionResult.size + ",info:" +
                DecisionProvider.allDecisionResult
            10 -> {
                // A missing current config prints its version as "null".
                val version = HostLessCardConfigUpdater.currentConfig?.version
                val serviceIds = HostLessCardConfigUpdater.serviceIds
                "[getHostLessServiceIdList] the version is " + version + ", serviceIds: " + serviceIds
            }
            else -> "###putUserBehaviour"
        }
    }
}
