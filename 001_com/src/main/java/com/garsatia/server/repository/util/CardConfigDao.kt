/*
 * Reads and writes seedling_info rows through the LocalRepositoryDatabase singleton, which is
 * fetched on first use. Inserts go through SeedlingInfoInsertAdapter inside runInTransaction, and
 * deletes run directly on the writable database. Reads build a parameterised IN query and map each
 * cursor row to SeedlingInfo by column name. Each call catches any Throwable and passes it to
 * DatabaseThrowableHandler.handleDbError; writes then return normally, while reads return null.
 */
package com.garsatia.server.repository.util

import androidx.sqlite.db.SimpleSQLiteQuery
import com.garsatia.server.repository.db.LocalRepositoryDatabase
import com.garsatia.server.repository.db.service_govern_db.dao.SeedlingInfoInsertAdapter
import com.garsatia.server.repository.db.service_govern_db.entity.SeedlingInfo
import context.AppContextHolder

/** Keeps the seedling infos (a service's card sizes, entries and card configs) in the seedling_info table. */
class CardConfigDao {
    /**
     * The first access fetches the singleton from the application context held by
     * AppContextHolder.
     */
    private val database: LocalRepositoryDatabase by lazy { LocalRepositoryDatabase.getInstance(AppContextHolder.getApplication()) }
    private val insertAdapter by lazy { SeedlingInfoInsertAdapter(database) }

    /** Stores [seedlings] in one transaction; a row of the same service and size is replaced. */
    fun insertSeedlings(seedlings: List<SeedlingInfo>) {
        // runInTransaction commits only when the insert returns; if it throws, nothing is
        // committed and the error reaches onFailure.
        database.runCatching { runInTransaction { insertAdapter.insert(seedlings) } }
            .onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
    }

    /** Drops the service's rows. */
    fun deleteSeedlingsByServiceId(serviceId: String) {
        database.runCatching { openHelper.writableDatabase.delete("seedling_info", "serviceId = ?", arrayOf(serviceId)) }
            .onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
    }

    /** The service's rows in size order; null when the table can't be read. */
    fun getSeedlingsByServiceId(serviceId: String): List<SeedlingInfo>? = getSeedlingsByServiceIds(listOf(serviceId))

    fun getSeedlingsByServiceIds(serviceIds: List<String>): List<SeedlingInfo>? = database.runCatching {
        // For ["a", "b"] this gives "?,?" and the SQL "IN (?,?)"; an empty list gives "IN ()",
        // which matches no rows.
        val marks = serviceIds.joinToString(",") { "?" }
        // use closes the cursor even when mapping a row throws.
        query(SimpleSQLiteQuery("SELECT * FROM seedling_info WHERE serviceId IN ($marks) ORDER BY serviceId, size", serviceIds.toTypedArray())).use { c ->
            val list = ArrayList<SeedlingInfo>()
            while (c.moveToNext()) {
                // getColumnIndexOrThrow throws when a column is missing, and runCatching turns
                // that into the null result.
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
        // null rather than an empty list, so callers can tell a failed read from a service with no
        // rows.
        null
    }
}
