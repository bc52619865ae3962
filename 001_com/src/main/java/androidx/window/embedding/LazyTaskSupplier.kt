package androidx.window.embedding

import androidx.lifecycle.LogFormatter
import com.oplus.pantanal.ums.R
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.toDisplayName
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.repository.local.proxy.StaticCardProviderProxy
import com.garsatia.teltavel.main.summary.SummaryAnimator
import com.garsatia.server.repository.db.service_govern_db.dao.SubdomainServiceDao
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.repository.entry.NordeViaEntity
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.packagemapping.PackageMappingConfig

/**
 * Lambda implementation for lazy task initialization.
 */
class LazyTaskSupplier(val instance: Any, val kind: Int) : () -> Any? {

    /**
     * Each kind casts instance to a different type, so the pairing of kind and instance must match
     * or a ClassCastException is thrown.
     */
    override fun invoke(): Any? = when (kind) {
        // Activity embedding component provider
        0 -> SafeActivityEmbeddingComponentProvider.V(instance as SafeActivityEmbeddingComponentProvider)
        // Observe card cache
        1 -> {
            val e = instance as CardIdentify
            e.toDisplayName() + " observeCardCache: return cacheData null"
        }
        // Check uninstalled card
        2 -> {
            val e = instance as RawCardConfigPO
            ResumeLogSupplier.joinWithInt("type = ", e.type, " is uninstall")
        }
        // Observable from DB log message
        3 -> {
            val e = instance as StaticCardProviderProxy
            // Size and types are read from the cache one after the other, so a cache that changes
            // in between can give a size and list that disagree.
            val size = e.baseCloudCardConfigsCache.size
            val configs = e.baseCloudCardConfigsCache.map { it.type }
            LogFormatter.format("observableFromDB: baseCloudCardConfigsCache size = ", size, ", type = ", configs)
        }
        // Summary extra translation, 0 without a view
        4 -> {
            val e = instance as SummaryAnimator
            // Returns 0.0f when there is no anchor view, so callers get no translation before a
            // view is attached.
            e.anchorView?.resources?.getDimension(R.dimen.summary_extra_translate_x) ?: 0.0f
        }
        // Capabilities path coverage
        5 -> {
            // The unchecked cast only checks that instance is a Map, not its key and value types.
            val e = instance as Map<*, *>
            "coverToCapabilitiesPath\uFF1A $e"
        }
        // Filter needing results
        6 -> {
            val e = instance as ResultEntity
            androidx.lifecycle.StringFormatter.format(
                "[filter] needFilterResult contains ",
                e.serviceId, "_", e.action, " set it.supportEntry = -1"
            )
        }
        // Scene dao from database
        7 -> {
            val e = instance as SubdomainServiceDao
            e.getDatabase().getSceneDao()
        }
        // Package mapping config update
        8 -> {
            val e = instance as PackageMappingConfig
            "update config version: ${e.version}, mapping: ${e.mapping}"
        }
        // Intent list log message
        9 -> {
            val e = instance as List<*>
            // The same list is both null-checked and printed; a null instance fails at the cast
            // before reaching the check.
            DebugMessageObserver.buildMessage(e, "\$intents", "handleGarsatiaIntentList intents: ", e)
        }
        // Default: fluid cloud close entry log message
        else -> {
            // Any kind from 10 up expects a NordeViaEntity.
            val e = instance as NordeViaEntity
            ObserverCallback.concatWithIndex(
                "updateFluidClodCloseEntry id ", e.serviceId,
                ", closeEntry ", e.closeEntry
            )
        }
    }
}
