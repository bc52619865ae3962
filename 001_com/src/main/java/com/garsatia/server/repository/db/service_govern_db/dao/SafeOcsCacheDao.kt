/*
 * Forwards each OcsCacheDao call to the DAO from LocalRepositoryDatabase inside runCatching. A
 * thrown error goes to DatabaseThrowableHandler with the database, and the caller gets an empty
 * result instead.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import com.garsatia.server.repository.db.LocalRepositoryDatabase
import com.garsatia.server.repository.db.local_respository_db.entity.OcsCacheData
import com.garsatia.server.repository.util.DatabaseThrowableHandler
import context.AppContextHolder

internal class SafeOcsCacheDao : OcsCacheDao {
  private val database: LocalRepositoryDatabase by lazy {
    LocalRepositoryDatabase.getInstance(AppContextHolder.getApplication())
  }

  /**
   * First touched inside runCatching, so a failure while getting the DAO is reported like a query
   * failure.
   */
  private val delegate: OcsCacheDao by lazy { database.ocsCacheDao() }

  override fun insertOcsCaches(datas: ArrayList<OcsCacheData>): LongArray {
    // Read outside runCatching, so an error opening the database reaches the caller unhandled.
    val database = database
    return runCatching {
      delegate.insertOcsCaches(datas)
    }.onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
      .getOrNull() ?: longArrayOf()
  }

  override fun getOcsCachesByPkgs(pkgs: MutableList<String>): List<OcsCacheData> {
    val database = database
    return runCatching {
      delegate.getOcsCachesByPkgs(pkgs)
    }.onFailure { DatabaseThrowableHandler.handleDbError(database, it) }.getOrNull() ?: listOf()
  }

  /**
   * run { } drops the Result, so a failed delete only reaches the handler.
   */
  override fun deleteOcsCaches(pkgs: ArrayList<String>) {
    val database = database
    return runCatching {
      delegate.deleteOcsCaches(pkgs)
    }.onFailure { DatabaseThrowableHandler.handleDbError(database, it) }.run { }
  }
}
