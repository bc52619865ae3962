package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.common.observer.CardChangeEvent
import com.garsatia.server.repository.db.service_govern_db.entity.NegativeFeedBackEntity
import java.util.concurrent.atomic.AtomicReference
import app.event.UserIntentEvent

/**
 * Produces a value from a captured object of varying type; [kind] selects which one.
 * Each kind builds a log message.
 */
class ObjectLogSupplier(val value: Any?, val kind: Int) : () -> Any? {
    /**
     * Casts happen only when invoked, so a value of the wrong type for its kind throws at that
     * point. Kinds 0 and 8 accept null; the others cast to non-null types.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> "subscribePackageAccessChangeObservable " + (value as CardChangeEvent?)
        4 -> "getInstalledLocalPackages, result = " + (value as HashMap<*, *>)
        // Logs true only when the reference holds exactly Boolean true; null or any other value
        // logs false.
        5 -> ("storeFile. result is " + ((value as AtomicReference<*>).get() == true))
        6 -> {
            // Each element must be a NegativeFeedBackEntity; one line per entity joins service id
            // and intent creation time.
            val entities = value as List<*>
            val descriptions = entities.mapTo(ArrayList<Any?>(entities.size)) {
                val entity = it as NegativeFeedBackEntity
                "${entity.serviceId} --- ${entity.intentCreateTime}"
            }
            ("clearNotExitData normalEntities = " + descriptions)
        }
        7 -> "parseAllLanguageRes, resultMap:" + (value as Map<*, *>)
        8 -> "checkLocalConfig curVersion : " + (value as Long?)
        else -> "[dealWithUserEvent] CANCEL_SERVICE event:" + (value as UserIntentEvent)
    }
}
