/*
 * Builds a log message only when invoked, with selector choosing both the message and the cast
 * applied to payload.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import com.garsatia.server.repository.db.local_respository_db.entity.ApkInfo
import com.garsatia.server.repository.db.service_govern_db.data.ActionMappingConfig
import java.util.LinkedList

class DeferredLogSupplier(private val payload: Any?, private val selector: Int) :
    () -> Any? {
    override fun invoke(): Any? {
        return when (selector) {
            0 -> {
                // Selector 0 needs a non-null String; selector 1 and the else branch use nullable
                // casts, so a null payload prints as "null".
                val metadataKey = payload as String
                "parseServiceInfo: : No meta-data<$metadataKey> for Card Service"
            }
            1 -> "checkCloudUpdate parse: " + (payload as ActionMappingConfig?)
            2 -> "scanAccessPkgs, tasks = " + (payload as LinkedList<*>)
            else -> {
                "isUpkNeedRescan apkInfo: " + (payload as ApkInfo?)
            }
        }
    }
}
