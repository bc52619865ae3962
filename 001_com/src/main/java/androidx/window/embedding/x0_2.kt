package androidx.window.embedding

import com.oplus.ums.card.configuration.repository.local.proxy.SeedingCardProviderProxy
import com.garsatia.server.content.scan.entity.Protocol
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import com.garsatia.server.repository.db.service_govern_db.entity.NegativeFeedBackEntity
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.strategy.StrategyConfig
import java.io.File
import java.util.Locale

/**
 * b is the single captured argument and a selects which cast applies to it; a b of the wrong type
 * fails with a cast error.
 */
class x0_2(@JvmField val b: Any?, @JvmField val a: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (a) {
            // A null Locale yields null rather than a script string.
            1 -> (b as Locale?)?.script
            2 -> (b as SeedingCardProviderProxy).run {
                "assembleCardConfigs, cloud:${serviceSearchCache.size}, local:${entityCache.size}"
            }
            3 -> (b as String?).run {
                "saveServiceId: $this"
            }
            4 -> (b as File).run {
                "checkCloudUpdate in file: $this"
            }
            5 -> Protocol.describeExtrasValid(b as Protocol)
            6 -> (b as RepoInfo?).run {
                "dbNewestVersionRep : $this"
            }
            // A null config still produces a message, with "null" as the version.
            7 -> ((b as StrategyConfig?)?.version)
                .run {
                    "checkCloudUpdate version:$this"
                }
            else -> (b as NegativeFeedBackEntity).run {
                "dealWithFenroLia: insert newFeedbackEntity:$this"
            }
        }
    }
}
