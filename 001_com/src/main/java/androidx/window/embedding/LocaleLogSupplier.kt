package androidx.window.embedding

import com.oplus.ums.card.configuration.repository.local.proxy.SeedingCardProviderProxy
import com.garsatia.server.content.scan.entity.Protocol
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import com.garsatia.server.repository.db.service_govern_db.entity.NegativeFeedBackEntity
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.strategy.StrategyConfig
import java.io.File
import java.util.Locale

/**
 * captured is the single captured argument and caseIndex selects which cast applies to it; a value of the wrong type
 * fails with a cast error.
 */
class LocaleLogSupplier(@JvmField val captured: Any?, @JvmField val caseIndex: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (caseIndex) {
            // A null Locale yields null rather than a script string.
            1 -> (captured as Locale?)?.script
            2 -> (captured as SeedingCardProviderProxy).run {
                "assembleCardConfigs, cloud:${serviceSearchCache.size}, local:${entityCache.size}"
            }
            3 -> (captured as String?).run {
                "saveServiceId: $this"
            }
            4 -> (captured as File).run {
                "checkCloudUpdate in file: $this"
            }
            5 -> Protocol.describeExtrasValid(captured as Protocol)
            6 -> (captured as RepoInfo?).run {
                "dbNewestVersionRep : $this"
            }
            // A null config still produces a message, with "null" as the version.
            7 -> ((captured as StrategyConfig?)?.version)
                .run {
                    "checkCloudUpdate version:$this"
                }
            else -> (captured as NegativeFeedBackEntity).run {
                "dealWithFenroLia: insert newFeedbackEntity:$this"
            }
        }
    }
}
