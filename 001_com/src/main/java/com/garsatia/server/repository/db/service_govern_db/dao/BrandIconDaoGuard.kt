/*
 * Wraps the brand icon DAO taken from the shared SettingDatabase. Each query, insert and delete
 * catches any Throwable, passes it with the database to DatabaseThrowableHandler, and returns a
 * fallback value instead of throwing. The database and the inner DAO are both created lazily on
 * first use, and the DAO is created only after the database.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import com.garsatia.server.repository.db.SettingDatabase
import com.garsatia.server.repository.db.service_govern_db.entity.BrandIconEntity
import com.garsatia.server.repository.util.DatabaseThrowableHandler

/**
 * Delegates to the Room DAO, reporting failures through [DatabaseThrowableHandler]
 * and returning a default value instead of throwing.
 */
internal class BrandIconDaoGuard : BrandIconDao {
    /**
     * Kotlin's default lazy is synchronized, so threads making concurrent first calls share one
     * database instance.
     */
    private val databaseLazy: Lazy<SettingDatabase> =
        lazy { SettingDatabase.getInstance() }
    private val brandIconDaoLazy: Lazy<BrandIconDao> =
        lazy { database.getBrandIconDao() }
    val database: SettingDatabase
        get() = databaseLazy.value
    private val brandIconDao: BrandIconDao
        get() = brandIconDaoLazy.value

    override fun getAll(): List<BrandIconEntity> {
        // The database is read outside runCatching, so an exception while obtaining it escapes
        // instead of being reported. The handler receives this same instance.
        val database = this.database
        return runCatching { brandIconDao.getAll() }
            .onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
            .getOrNull() ?: emptyList()
    }

    /**
     * Returns null both when nothing matches and when the query fails.
     */
    override fun findCloudUrl(brandCode: String): String? {
        val database = this.database
        return runCatching { brandIconDao.findCloudUrl(brandCode) }
            .onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
            .getOrNull()
    }

    /**
     * On failure this returns 0L instead of the value the inner insert would give.
     */
    override fun insert(info: BrandIconEntity): Long {
        val database = this.database
        return runCatching { brandIconDao.insert(info) }
            .onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
            .getOrNull() ?: 0L
    }

    override fun findLocalUrl(brandCode: String): String? {
        val database = this.database
        return runCatching { brandIconDao.findLocalUrl(brandCode) }
            .onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
            .getOrNull()
    }

    override fun deleteByBrandCodes(brandCodes: List<String>) {
        val database = this.database
        // Failures are reported and swallowed, so the caller gets no sign that the delete did not
        // run.
        runCatching { brandIconDao.deleteByBrandCodes(brandCodes) }
            .onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
    }
}
