/*
 * Each override runs the real DAO through safeCall. safeCall logs the method name and catches
 * anything the block throws, including errors. It passes the failure to the database's
 * handleDatabaseError and returns null. Each caller turns that null into its empty value: an empty
 * array, an empty list, 0, or nothing for replaceAll.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.data.po.CardConfigPo
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Wraps the CardConfig table DAO so that database errors are reported and logged, and callers get
 * an empty result instead of an exception.
 */
class CardConfigSafeDao : CardConfigDao, KoinComponent {

    val database by inject<CardConfigDatabase>()

    /**
     * Created on first use. The synchronized mode makes all threads share one DAO instance.
     */
    private val dao: CardConfigDao by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { database.getCardConfigDao() }

    override fun insertAll(cardConfigs: List<CardConfigPo>): LongArray =
        safeCall("insertAll") { dao.insertAll(cardConfigs) } ?: longArrayOf()

    override fun replaceAll(cardConfigs: List<CardConfigPo>) {
        safeCall("replaceAll") { dao.replaceAll(cardConfigs) }
    }

    override fun getByType(type: Int): List<CardConfigPo> = safeCall("getByType") { dao.getByType(type) } ?: emptyList()

    override fun getAll(): List<CardConfigPo> = safeCall("getAll") { dao.getAll() } ?: emptyList()

    override fun count(): Int = safeCall("count") { dao.count() } ?: 0

    override fun getTypes(): List<Int> = safeCall("getTypes") { dao.getTypes() } ?: emptyList()

    private inline fun <R> safeCall(name: String, block: () -> R): R? {
        // The database is fetched before runCatching so the failure handler can use it. Because of
        // this, a failure to obtain the database itself is not caught here.
        val db = database
        return runCatching {
            CardLogger.debug(TAG, name)
            block()
        }.onFailure { db.handleDatabaseError(it) }.getOrNull()
    }

    private companion object {
        const val TAG = "CardConfigSafeDao"
    }
}
