/*
 * Casts the captured object to the type that caseIndex expects and returns a value built from it:
 * an injected provider's enabled subject, a log line, a new service manager or a DAO. There is no
 * case 4, so 4 and any unnamed index reach the else branch, which casts to the entity type and
 * throws on a mismatch.
 */
package androidx.window.embedding

import com.oplus.ums.card.configuration.EnabledSubjectProvider
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.repository.local.CardConfigRepository
import com.oplus.ums.dynamic.manager.RunningService
import com.oplus.ums.dynamic.manager.impl.UleServiceManagerImpl
import com.garsatia.server.repository.db.service_govern_db.dao.SafeSubDomainDao
import com.garsatia.server.repository.entry.NordeViaEntity
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.packagemapping.PackageMappingConfig
import org.koin.core.component.inject
import text.StringFormatter

/** Runs one of several merged lambda bodies, chosen by the class id. */
class SubjectTaskSupplier(
    @JvmField val captured: Any?,
    @JvmField val caseIndex: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        val obj = captured
        return when (caseIndex) {
            1 -> {
                val repository = obj as CardConfigRepository
                // The injected dependency is resolved lazily, only when value is read here.
                val enabledSubjectProvider: EnabledSubjectProvider? =
                    repository.inject<EnabledSubjectProvider>().value
                // A null provider makes this branch return null instead of throwing.
                enabledSubjectProvider?.getEnabledSubject()
            }
            // For example, type 3 gives "type = 3 serviceId is empty".
            2 -> ResumeLogSupplier.concatInt("type = ", (obj as RawCardConfigPO).type, " serviceId is empty")
            3 -> UleServiceManagerImpl(obj as RunningService)
            // The cast is non-null, so a null capture throws here.
            5 -> (obj as SafeSubDomainDao).database.getSubdomainDao()
            // The nullable cast lets a null JSON string through to the text.
            6 -> StringFormatter.concat(
                "sendSceneListAndIntentList: intentListJson from metis: ", obj as String?
            )
            // A null config logs its version as null.
            7 -> LongTextHelper.concatLong("checkCloudUpdate version:", (obj as PackageMappingConfig?)?.version)
            else -> StringFormatter.concat("updateSpecialSwitch " + (obj as NordeViaEntity).serviceId, " open")
        }
    }
}
