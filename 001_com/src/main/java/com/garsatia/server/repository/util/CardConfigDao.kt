package com.garsatia.server.repository.util

import androidx.sqlite.db.SimpleSQLiteQuery
import com.garsatia.server.repository.db.LocalRepositoryDatabase
import com.garsatia.server.repository.db.service_govern_db.entity.SeedlingInfo
import context.AppContextHolder

/** Reads the seedling infos (a service's card sizes, entries and card configs) from the seedling_info table. */
class CardConfigDao {
    private val database: LocalRepositoryDatabase by lazy { LocalRepositoryDatabase.getInstance(AppContextHolder.getApplication()) }

    /** The service's rows in size order; null when the table can't be read. */
    fun getSeedlingsByServiceId(serviceId: String): List<SeedlingInfo>? = getSeedlingsByServiceIds(listOf(serviceId))

    fun getSeedlingsByServiceIds(serviceIds: List<String>): List<SeedlingInfo>? = database.runCatching {
        val marks = serviceIds.joinToString(",") { "?" }
        query(SimpleSQLiteQuery("SELECT * FROM seedling_info WHERE serviceId IN ($marks) ORDER BY serviceId, size", serviceIds.toTypedArray())).use { c ->
            val list = ArrayList<SeedlingInfo>()
            while (c.moveToNext()) {
                list += SeedlingInfo(
                    c.getString(c.getColumnIndexOrThrow("serviceId")),
                    c.getInt(c.getColumnIndexOrThrow("size")),
                    c.getInt(c.getColumnIndexOrThrow("cardType")),
                    c.getInt(c.getColumnIndexOrThrow("supportEntry")),
                    c.getString(c.getColumnIndexOrThrow("supportSize")),
                    c.getString(c.getColumnIndexOrThrow("packageName")),
                    c.getInt(c.getColumnIndexOrThrow("type")),
                    c.getString(c.getColumnIndexOrThrow("full_card_info"))
                )
            }
            list
        }
    }.getOrElse {
        DatabaseThrowableHandler.handleDbError(database, it)
        null
    }
}
