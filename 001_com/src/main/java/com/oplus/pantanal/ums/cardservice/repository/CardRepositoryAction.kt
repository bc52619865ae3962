/*
 * A no-argument task whose kind picks the job: kind 0 inserts the CacheDataEntity list in second
 * through the repository's DAO directly, so DAO errors propagate instead of being caught, and any
 * other kind only returns a log message built from an intent and a LongRef expiry.
 */
package com.oplus.pantanal.ums.cardservice.repository

import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CacheDataEntity
import java.io.Serializable
import kotlin.jvm.internal.Ref

class CardRepositoryAction(@JvmField val kind: Int, @JvmField val first: Any?, @JvmField val second: Serializable?) : () -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val insertList = second as List<CacheDataEntity>
                (first as CacheDataRepository).cacheDao.insertEntities(insertList)
                Unit
            }
            else -> {
                val intent = first as GarsatiaIntent
                val expiredMills = second as Ref.LongRef
                "startUserEventHandler intentId:${intent.intentId} expiredMills:${expiredMills.element}"
            }
        }
    }
}
