package com.oplus.ums.card.configuration.repository.local.proxy

import cloudupdate.CloudUpdateResult
import com.oplus.pantanal.ums.R
import com.oplus.ums.card.common.observer.CardChangeEvent
import com.garsatia.teltavel.datamanager.bizprocessor.health.subbiz.StepInfoProcessor
import com.garsatia.teltavel.main.TeltaVelViewModel
import com.garsatia.server.repository.db.service_govern_db.entity.NegativeFeedBackEntity
import java.util.concurrent.atomic.AtomicReference
import app.event.UserIntentEvent
import viewstate.StateConverter

/**
 * Produces a value from a captured object of varying type; [kind] selects which one.
 * Most kinds build a log message, kind 1 loads string resources and kind 2 converts view model state.
 */
class ObjectLogSupplier(val value: Any?, val kind: Int) : () -> Any? {
    /**
     * Casts happen only when invoked, so a value of the wrong type for its kind throws at that
     * point. Kinds 0, 3 and 8 accept null; the others cast to non-null types.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> "subscribePackageAccessChangeObservable " + (value as CardChangeEvent?)
        // Returns a string array rather than a message; the caller must treat the result by kind.
        1 -> (value as StepInfoProcessor).context.resources
            .getStringArray(R.array.health_authorization_conclusion_formats)
        2 -> StateConverter.convert((value as TeltaVelViewModel).uiState)
        3 -> "checkCloudUpdate parse: " + (value as CloudUpdateResult?)
        4 -> "getInstalledLocalPackages, result = " + (value as HashMap<*, *>)
        // Logs true only when the reference holds exactly Boolean true; null or any other value
        // logs false.
        5 -> ("storeFile. result is " + (value as AtomicReference<*>).get() == true)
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
