package androidx.window.embedding

import androidx.window.reflection.ReflectionUtils
import com.oplus.ums.card.configuration.EnabledSubjectProvider
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.repository.local.CardConfigRepository
import com.oplus.ums.dynamic.manager.RunningService
import com.oplus.ums.dynamic.manager.UleServiceManager
import com.garsatia.server.common.utils.JsonLogUtils
import com.garsatia.server.content.servicecore.provider.CloudSettingProvider
import com.garsatia.server.repository.db.service_govern_db.dao.SafeSubDomainDao
import com.garsatia.server.repository.entry.NordeViaEntity
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.packagemapping.PackageMappingConfig
import org.koin.core.component.inject
import text.StringFormatter

/** Runs one of several merged lambda bodies, chosen by the class id. */
class p0_2(
    @JvmField val `f$0`: Any?,
    @JvmField val `$r8$classId`: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        val obj = `f$0`
        return when (`$r8$classId`) {
            0 -> {
                // Looked up by reflection. getMethod throws NoSuchMethodException when the class
                // has no public method with that name.
                val clearSplitInfoCallbackMethod = (obj as SafeActivityEmbeddingComponentProvider).b()
                    .getMethod("clearSplitInfoCallback")
                ReflectionUtils.e(clearSplitInfoCallbackMethod)
            }
            1 -> {
                val repository = obj as CardConfigRepository
                val enabledSubjectProvider: EnabledSubjectProvider? =
                    repository.inject<EnabledSubjectProvider>().value
                enabledSubjectProvider?.getEnabledSubject()
            }
            2 -> s1_2.a("type = ", (obj as RawCardConfigPO).type, " serviceId is empty")
            3 -> UleServiceManager(obj as RunningService)
            // The id may be null and is passed through as is.
            4 -> CloudSettingProvider.getDisabledEntranceReason(obj as Int?)
            5 -> (obj as SafeSubDomainDao).getDatabase().getSubDomainDao()
            6 -> StringFormatter.concat(
                "sendSceneListAndIntentList: intentListJson from metis: ",
                JsonLogUtils.toJson(
                    JsonLogUtils.withTag(JsonLogUtils.parse((obj as String?).toString()), "ServiceDecisionManager")
                )
            )
            // A null config logs its version as null.
            7 -> t1_2.b("checkCloudUpdate version:", (obj as PackageMappingConfig?)?.version)
            else -> android.support.v4.media.a_2.b("updateSpecialSwitch ", (obj as NordeViaEntity).serviceId, " open")
        }
    }
}
