/*
 * Casts a single captured value to the type its kind expects and returns a log string or, for kind
 * 2, a new UleServiceManagerImpl. The cast runs only on invoke, so a value of the wrong type
 * throws at that point.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.dynamic.manager.RunningManager
import com.oplus.ums.dynamic.manager.impl.UleServiceManagerImpl
import com.garsatia.server.repository.db.service_govern_db.entity.NegativeFeedBackEntity
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.servicedecision.decisionmanager.bean.CloudIntentConfig
import java.util.concurrent.atomic.AtomicReference

/**
 * Produces a value from a captured object of varying type; [kind] selects which one.
 * Kind 2 creates the service manager implementation, the others build log messages.
 */
class ObjectEventLogSupplier(val value: Any?, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> "filterSubscribeSeedingCardConfig remove:" + (value as RawCardConfigPO)
        1 -> "queryFromProvider error: " + (value as Throwable)
        // Builds a new manager from the RunningManager's staticManagerApi on every invoke; nothing
        // is cached.
        2 -> UleServiceManagerImpl((value as RunningManager).staticManagerApi)
        3 -> "[filterPersistentEntranceResults] after filter subdomainSwitchOffList  results:" +
            (value as AtomicReference<*>).get()
        4 -> {
            // Kind 4 accepts null: the safe calls turn a null config, or a null intent list, into
            // the text null.
            val config = value as CloudIntentConfig?
            val version = config?.version
            val size = config?.cloudIntentList?.size
            "checkCloudUpdate version : $version, size : $size"
        }
        5 -> "recoverOriginResultToSceneResult: original form resultEntity:" + (value as ResultEntity) + " "
        else -> "dealWithCloseReminder: insert newFeedbackEntity :" + (value as NegativeFeedBackEntity)
    }
}
