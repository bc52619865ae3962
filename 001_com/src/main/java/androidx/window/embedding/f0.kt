package androidx.window.embedding

import android.os.Bundle
import androidx.window.area.b_2
import androidx.window.reflection.ReflectionUtils
import apk.ApkInfoManager
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.ums.R
import com.oplus.ums.dynamic.card.AppCardWidgetProvider
import com.garsatia.teltavel.main.summary.AnimatorSummaryView
import com.garsatia.server.common.utils.LogTextUtils
import com.garsatia.server.content.discover.net.CloudResultBean
import com.garsatia.server.content.servicedeploy.internal.UninstallTask
import com.garsatia.server.decision.result.DecisionProvider
import com.garsatia.server.repository.db.service_govern_db.dao.ServiceLifeCycleDaoGuard
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent

/**
 * Cases 1, 4, 5 and 6 perform real work; the other cases only build log text.
 */
class f0(val capturedValue: Any?, val caseIndex: Int) :
    () -> Any? {
    override fun invoke(): Any? {
        return when (caseIndex) {
            // Yields false when the SplitInfoCallback class cannot be loaded, so missing extension
            // support is treated as unsupported rather than as an error.
            0 -> {
                val provider = capturedValue as SafeActivityEmbeddingComponentProvider
                var rlt = false
                val splitInfoCallbackInterface = try {
                    // 获取 SplitInfoCallback 接口
                    provider.b.c()
                } catch (_: ClassNotFoundException) {
                    null
                }
                // Resolving the method needs the callback interface type; getMethod can still
                // throw if the extension lacks setSplitInfoCallback.
                if (splitInfoCallbackInterface != null) {
                    // 检查 ActivityEmbeddingComponent 扩展方法
                    val method = provider.b().getMethod(
                        "setSplitInfoCallback",
                        splitInfoCallbackInterface
                    )
                    // The resolved method is passed both as the target and as the checked argument
                    // to the reflection helper.
                    rlt = b_2.b(method, ReflectionUtils, method)
                }
                rlt
            }

            1 -> {
                AppCardWidgetProvider.runCardCreate(capturedValue as SeedlingCard)
            }

            2 -> {
                (capturedValue as AnimatorSummaryView).resources
                    .getDimensionPixelSize(R.dimen.animator_divider_height)
            }

            3 -> {
                "findSeedlingByServiceIds, cloudResultBean: ${capturedValue as CloudResultBean}"
            }

            4 -> {
                ApkInfoManager.getApkInfo((capturedValue as UninstallTask).application)
            }

            5 -> {
                DecisionProvider.platformVersionRefindMessage((capturedValue as ResultEntity))
            }

            6 -> {
                (capturedValue as ServiceLifeCycleDaoGuard).database.serviceCacheByIdDao()
            }

            // A null value prints as "null" instead of going through wrapTag.
            7 -> {
                "convertDataToGarsatiaIntents metisIntentData :${
                    if (capturedValue == null) null else LogTextUtils.wrapTag(
                        capturedValue as String?, "DecisionUtils"
                    )
                }"
            }

            8 -> {
                "dealWithCancelService intent.serviceId :${(capturedValue as GarsatiaIntent).serviceId}"
            }

            else -> {
                "sendRemoveIntentToMetis by decisionResults bundle :${capturedValue as Bundle}-->"
            }
        }
    }
}
