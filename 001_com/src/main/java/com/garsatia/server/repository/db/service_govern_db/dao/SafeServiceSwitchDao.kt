/*
 * Forwards each ServiceSwitchDao call to the DAO from the SettingDatabase singleton, wrapping it
 * in runCatching. On a thrown error the database and the throwable go to
 * DatabaseThrowableHandler.handleDbError, and a fallback is returned: 0 for int results, an empty
 * list or array where the return type is non-null, and null for cursors and nullable lists. Both
 * fields are lazy, and the DAO is built from the database on the first call that needs it. Callers
 * therefore cannot tell a failed query from one that matched nothing.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import android.database.Cursor
import com.garsatia.server.repository.db.SettingDatabase
import com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity
import com.garsatia.server.repository.util.DatabaseThrowableHandler

internal class SafeServiceSwitchDao : ServiceSwitchDao {
  /**
   * Initialized on first read, which in every method happens outside runCatching, so an error from
   * getInstance is thrown to the caller rather than handled.
   */
  private val database: SettingDatabase by lazy { SettingDatabase.getInstance() }

  /**
   * First touched inside runCatching, so a failure while getting the DAO goes through the handler
   * and yields the fallback.
   */
  private val delegate: ServiceSwitchDao by lazy { database.getServiceSwitchDao() }

  /**
   * Returns the delegate's count, or 0 after an error, the same value as an update that changed no
   * rows.
   */
  override fun updateCloseEntry(id: Int, brandCode: String): Int {
    val database = database// 需要显式拿本地变量，否则lambda里访问的还是属性
    return runCatching {
      delegate.updateCloseEntry(id, brandCode)
    }.onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
        .getOrNull() ?: 0
  }

  override fun updateBrandSwitch(switchId: Int, brandCode: String): Int {
    val database = database// 需要显式拿本地变量，否则lambda里访问的还是属性
    return runCatching {
      delegate.updateBrandSwitch(switchId, brandCode)
    }.onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
        .getOrNull() ?: 0
  }

  /**
   * Gives emptyList() on failure, so an empty table and a failed read look alike.
   */
  override fun getAll(): List<ServiceSwitchEntity> {
    val database = database// 需要显式拿本地变量，否则lambda里访问的还是属性
    return runCatching {
      delegate.getAll()
    }.onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
        .getOrNull() ?: emptyList()
  }

  /**
   * After a failure the LongArray has size 0 rather than one id per entity in result.
   */
  override fun insertAll(result: MutableList<ServiceSwitchEntity>): LongArray {
    val database = database// 需要显式拿本地变量，否则lambda里访问的还是属性
    return runCatching {
      delegate.insertAll(result)
    }.onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
        .getOrNull() ?: longArrayOf()
  }

  /**
   * Declared nullable, so a failure comes back as null rather than an empty list, and callers see
   * both null and empty results.
   */
  override fun getEnabledByBrandCode(brandCode: String): List<ServiceSwitchEntity>? {
    val database = database// 需要显式拿本地变量，否则lambda里访问的还是属性
    return runCatching {
      delegate.getEnabledByBrandCode(brandCode)
    }.onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
        .getOrNull()
  }

  override fun getBySubDomain(subDomain: String): List<ServiceSwitchEntity> {
    val database = database// 需要显式拿本地变量，否则lambda里访问的还是属性
    return runCatching {
      delegate.getBySubDomain(subDomain)
    }.onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
        .getOrNull() ?: emptyList()
  }

  /**
   * A failure yields 0, which a caller cannot tell apart from a query result of 0.
   */
  override fun getSubDomainSwitch(subdomain: String): Int {
    val database = database// 需要显式拿本地变量，否则lambda里访问的还是属性
    return runCatching {
      delegate.getSubDomainSwitch(subdomain)
    }.onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
        .getOrNull() ?: 0
  }

  /**
   * The cursor is passed through as returned and is not closed here, so closing any non-null
   * cursor is left to the caller; on failure the caller gets null.
   */
  override fun queryCursorAll(): Cursor? {
    val database = database// 需要显式拿本地变量，否则lambda里访问的还是属性
    return runCatching {
      delegate.queryCursorAll()
    }.onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
        .getOrNull()
  }

  override fun queryCursorBySubDomain(subdomain: String): Cursor? {
    val database = database// 需要显式拿本地变量，否则lambda里访问的还是属性
    return runCatching {
      delegate.queryCursorBySubDomain(subdomain)
    }.onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
        .getOrNull()
  }

  override fun queryCursorAllSwitches(): Cursor? {
    val database = database// 需要显式拿本地变量，否则lambda里访问的还是属性
    return runCatching {
      delegate.queryCursorAllSwitches()
    }.onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
        .getOrNull()
  }

  /**
   * Both arguments reach the delegate unchanged, with no check on empty strings here.
   */
  override fun getBrandAndSubdomainSwitch(
      packageName: String,
      subdomain: String,
    ): Cursor? {
    val database = database// 需要显式拿本地变量，否则lambda里访问的还是属性
    return runCatching {
      delegate.getBrandAndSubdomainSwitch(packageName, subdomain)
    }.onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
        .getOrNull()
  }

  override fun getSwitchByPackageName(packageName: String): Cursor? {
    val database = database// 需要显式拿本地变量，否则lambda里访问的还是属性
    return runCatching {
      delegate.getSwitchByPackageName(packageName)
    }.onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
        .getOrNull()
  }

  override fun queryCursorAllEnabled(): Cursor? {
    val database = database// 需要显式拿本地变量，否则lambda里访问的还是属性
    return runCatching {
      delegate.queryCursorAllEnabled()
    }.onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
        .getOrNull()
  }

  /**
   * The domains list is handed over as is, and a failure gives 0 whatever its size.
   */
  override fun updateSwitch(
      id: Int,
      brandCode: String,
      domains: MutableList<String>,
    ): Int {
    val database = database// 需要显式拿本地变量，否则lambda里访问的还是属性
    return runCatching {
      delegate.updateSwitch(id, brandCode, domains)
    }.onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
        .getOrNull() ?: 0
  }

  override fun queryCursorBySupportEntry(switchId: Int): Cursor? {
    val database = database// 需要显式拿本地变量，否则lambda里访问的还是属性
    return runCatching {
      delegate.queryCursorBySupportEntry(switchId)
    }.onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
        .getOrNull()
  }

  override fun queryCursorByIds(subdomains: ArrayList<String>): Cursor? {
    val database = database// 需要显式拿本地变量，否则lambda里访问的还是属性
    return runCatching {
      delegate.queryCursorByIds(subdomains)
    }.onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
        .getOrNull()
  }

  override fun getSubDomainsByBrandCode(brandCode: String): List<String> {
    val database = database// 需要显式拿本地变量，否则lambda里访问的还是属性
    return runCatching {
      delegate.getSubDomainsByBrandCode(brandCode)
    }.onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
        .getOrNull() ?: emptyList()
  }

  /**
   * Like getAllSwitches and getAllSubDomainNames, returns null on error rather than an empty list.
   */
  override fun getAllSubDomains(): List<String>? {
    val database = database// 需要显式拿本地变量，否则lambda里访问的还是属性
    return runCatching {
      delegate.getAllSubDomains()
    }.onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
        .getOrNull()
  }

  override fun getByBrandCode(brandCode: String): List<ServiceSwitchEntity> {
    val database = database// 需要显式拿本地变量，否则lambda里访问的还是属性
    return runCatching {
      delegate.getByBrandCode(brandCode)
    }.onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
        .getOrNull() ?: emptyList()
  }

  override fun getAllSwitches(): List<ServiceSwitchEntity>? {
    val database = database// 需要显式拿本地变量，否则lambda里访问的还是属性
    return runCatching {
      delegate.getAllSwitches()
    }.onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
        .getOrNull()
  }

  override fun getBySubDomains(subDomains: ArrayList<String>): List<ServiceSwitchEntity> {
    val database = database// 需要显式拿本地变量，否则lambda里访问的还是属性
    return runCatching {
      delegate.getBySubDomains(subDomains)
    }.onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
        .getOrNull() ?: emptyList()
  }

  /**
   * 0 on error, so a caller reading the result as rows updated sees the same value as a miss.
   */
  override fun updateSwitchEntity(entity: ServiceSwitchEntity): Int {
    val database = database// 需要显式拿本地变量，否则lambda里访问的还是属性
    return runCatching {
      delegate.updateSwitchEntity(entity)
    }.onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
        .getOrNull() ?: 0
  }

  /**
   * run { } discards the Result, so a failed delete reaches only the handler and the method still
   * returns normally.
   */
  override fun deleteByIds(switches: ArrayList<ServiceSwitchEntity>) {
    val database = database// 需要显式拿本地变量，否则lambda里访问的还是属性
    return runCatching {
      delegate.deleteByIds(switches)
    }.onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
    .run { }
  }

  override fun updateSubDomainSwitch(id: Int, subdomain: String): Int {
    val database = database// 需要显式拿本地变量，否则lambda里访问的还是属性
    return runCatching {
      delegate.updateSubDomainSwitch(id, subdomain)
    }.onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
        .getOrNull() ?: 0
  }

  override fun getAllSubDomainNames(): List<String>? {
    val database = database// 需要显式拿本地变量，否则lambda里访问的还是属性
    return runCatching {
      delegate.getAllSubDomainNames()
    }.onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
        .getOrNull()
  }

  override fun queryCursorBySupportEntryAndSubDomain(id: Int, subdomain: String): Cursor? {
    val database = database// 需要显式拿本地变量，否则lambda里访问的还是属性
    return runCatching {
      delegate.queryCursorBySupportEntryAndSubDomain(id, subdomain)
    }.onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
        .getOrNull()
  }

  /**
   * Returns the delegate's int result, or 0 if the call throws.
   */
  override fun hideSwitch(subdomain: String, brandCode: String): Int {
    val database = database// 需要显式拿本地变量，否则lambda里访问的还是属性
    return runCatching {
      delegate.hideSwitch(subdomain, brandCode)
    }.onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
        .getOrNull() ?: 0
  }

  /**
   * closeStatus and the subdomain list are forwarded unchanged, and any error collapses to 0.
   */
  override fun updateSubdomainEnable(closeStatus: Int, subdomains: ArrayList<String>): Int {
    val database = database// 需要显式拿本地变量，否则lambda里访问的还是属性
    return runCatching {
      delegate.updateSubdomainEnable(closeStatus, subdomains)
    }.onFailure { DatabaseThrowableHandler.handleDbError(database, it) }.getOrNull() ?: 0
  }

  /**
   * Like the other cursor queries, returns null on error after the handler has seen the throwable.
   */
  override fun queryCursorByBrand(brandCode: String): Cursor? {
    val database = database// 需要显式拿本地变量，否则lambda里访问的还是属性
    return runCatching {
      delegate.queryCursorByBrand(brandCode)
    }.onFailure { DatabaseThrowableHandler.handleDbError(database, it) }.getOrNull()
  }
}
