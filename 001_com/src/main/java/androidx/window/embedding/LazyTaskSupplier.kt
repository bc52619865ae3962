/*
 * Lazily builds a log string, or for one kind a DAO, from a captured instance, with kind choosing
 * both the type the instance is cast to and the result. Each branch casts instance to the type it
 * expects, so pairing an instance with the wrong kind fails with a ClassCastException when
 * invoked. Most branches build text by concatenation, string templates or StringFormatter.concat.
 */
package androidx.window.embedding

import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.toDisplayName
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.repository.local.proxy.StaticCardProviderProxy
import com.garsatia.server.repository.db.service_govern_db.dao.SafeSubdomainServiceDao
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.repository.entry.NordeViaEntity
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.packagemapping.PackageMappingConfig
import text.StringFormatter

/**
 * Lambda implementation for lazy task initialization.
 */
class LazyTaskSupplier(val instance: Any, val kind: Int) : () -> Any? {

    /**
     * Kind 4 and every other unlisted value fall to the else branch, which casts to
     * NordeViaEntity.
     */
    override fun invoke(): Any? = when (kind) {
        // Observe card cache
        1 -> {
            val e = instance as CardIdentify
            e.toDisplayName() + " observeCardCache: return cacheData null"
        }
        // Check uninstalled card
        2 -> {
            val e = instance as RawCardConfigPO
            ResumeLogSupplier.concatInt("type = ", e.type, " is uninstall")
        }
        // Observable from DB log message
        3 -> {
            val e = instance as StaticCardProviderProxy
            val size = e.allCards.size
            // allCards is read once for the size and again to map each card to its type, so the
            // logged list holds one type per card, in list order.
            val configs = e.allCards.map { it.type }
            StringFormatter.concat("observableFromDB: baseCloudCardConfigsCache size = " + size + ", type = ", configs)
        }
        // Capabilities path coverage
        5 -> {
            val e = instance as Map<*, *>
            "coverToCapabilitiesPath\uFF1A $e"
        }
        // Filter needing results
        6 -> {
            val e = instance as ResultEntity
            // The service id and action are joined by an underscore; for example, serviceId "a"
            // and action "b" yield "contains a_b".
            StringFormatter.concat(
                "[filter] needFilterResult contains " + e.serviceId + "_" + e.action, " set it.supportEntry = -1"
            )
        }
        // Scene dao from database
        7 -> {
            val e = instance as SafeSubdomainServiceDao
            // Returns the subdomain service DAO reached through the given DAO's database, rather
            // than a string.
            e.getDatabase().getSubdomainServiceDao()
        }
        // Package mapping config update
        8 -> {
            val e = instance as PackageMappingConfig
            "update config version: ${e.version}, mapping: ${e.mapping}"
        }
        // Intent list log message
        9 -> {
            val e = instance as List<*>
            // The same list serves as both the checked argument and the appended items, so the
            // result is the prefix followed by the list's toString, such as "[x, y]".
            CheckedMessageBuilder.buildMessage(e, "\$intents", "handleGarsatiaIntentList intents: ", e)
        }
        // Default: fluid cloud close entry log message
        else -> {
            // Any kind that no case names expects a NordeViaEntity.
            val e = instance as NordeViaEntity
            // closeEntry goes to concat as a separate argument after the text built from the id.
            StringFormatter.concat(
                "updateFluidClodCloseEntry id " + e.serviceId + ", closeEntry ", e.closeEntry
            )
        }
    }
}
