/*
 * Reads and writes two Room tables, service_cache and intent_cache. The writers use insertion
 * adapters and shared delete statements that init creates once, and each runs its work inside a
 * transaction through CoroutinesRoom.execute(…, true, …). The readers bind their arguments into a
 * pooled RoomSQLiteQuery, then either map the cursor inline or pass the statement to a mapping
 * callable. The join queries return maps from each intent row to the services whose singleAction
 * equals its query_action. Every inline read closes its cursor and then releases its statement in
 * a finally block. queryByIds is the only blocking method here; every other method suspends.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import android.database.Cursor
import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.withTransaction
import com.garsatia.server.repository.db.ServiceGovernDatabase
import app.seedling.ActionInfo
import app.seedling.SeedlingCacheInfo
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable
import androidx.room.util.appendPlaceholders

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "LocalVariableName")
public class SeedlingCacheInfoDaoImpl(
  __db: ServiceGovernDatabase,
) : SeedlingCacheInfoDao {
  @JvmField
  public val __db: RoomDatabase

  /**
   * Used only by updateQuery to write the ActionInfo keys.
   */
  @JvmField
  public val __insertionAdapterOfActionInfo: IntentCacheInsertionAdapter

  /**
   * Used only by insertService to write SeedlingCacheInfo rows.
   */
  @JvmField
  public val __insertionAdapterOfSeedlingCacheInfo: ServiceCacheInsertionAdapter

  /**
   * Used only by deleteInvalid, which binds its single parameter. Every acquire must be paired
   * with a release so that the compiled statement can be handed out again.
   */
  @JvmField
  public val __preparedStmtOfDeleteOlderThan: IntentCacheDeleteExpired

  /**
   * Used only by clearIntentCache, which binds nothing.
   */
  @JvmField
  public val __preparedStmtOfDeleteAll: IntentCacheClearStatement

  /**
   * Used only by clearServiceCache, which binds nothing.
   */
  @JvmField
  public val __preparedStmtOfDeleteAllServices: ServiceCacheDeleteAllStatement

  /**
   * Each helper is built once per DAO instance and reused by every call, so all of them work
   * against the same database passed in here.
   */
  init {
    this.__db = __db
    this.__insertionAdapterOfActionInfo = IntentCacheInsertionAdapter(__db)
    this.__insertionAdapterOfSeedlingCacheInfo = ServiceCacheInsertionAdapter(__db)
    this.__preparedStmtOfDeleteOlderThan = IntentCacheDeleteExpired(__db)
    this.__preparedStmtOfDeleteAll = IntentCacheClearStatement(__db)
    this.__preparedStmtOfDeleteAllServices = ServiceCacheDeleteAllStatement(__db)
  }

  /**
   * Inserts the whole list in a single transaction on Room's write path. If any insert throws,
   * endTransaction runs before setTransactionSuccessful has been called, so the entire batch rolls
   * back. The returned array holds one row id per list element, in list order. An empty list
   * commits an empty transaction and returns an empty array.
   */
  public override suspend fun insertService(list: List<SeedlingCacheInfo>): LongArray = CoroutinesRoom.execute(__db, true,
      object : Callable<LongArray> {
    public override fun call(): LongArray {
      __db.beginTransaction()
      try {
        val _result: LongArray = __insertionAdapterOfSeedlingCacheInfo.insertAndReturnIdsArray(list)
        // Success must be marked before returning; otherwise endTransaction in the finally block
        // rolls the transaction back.
        __db.setTransactionSuccessful()
        return _result
      } finally {
        __db.endTransaction()
      }
    }
  })

  /**
   * Deletes through the shared statement, with timestamp bound as its only argument. Returns the
   * number of rows removed as reported by executeUpdateDelete, which is 0 when nothing matches.
   */
  public override suspend fun deleteInvalid(timestamp: Long): Int = CoroutinesRoom.execute(__db, true,
      object : Callable<Int> {
    public override fun call(): Int {
      val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteOlderThan.acquire()
      var _argIndex: Int = 1
      // SQLite parameters are 1-based, so the first ? is index 1.
      _stmt.bindLong(_argIndex, timestamp)
      try {
        // The transaction opens inside the try whose finally releases the statement. The statement
        // therefore goes back to its holder whether the delete commits or throws.
        __db.beginTransaction()
        try {
          val _result: Int = _stmt.executeUpdateDelete()
          __db.setTransactionSuccessful()
          return _result
        } finally {
          __db.endTransaction()
        }
      } finally {
        // Without this release, the holder keeps treating the statement as in use.
        __preparedStmtOfDeleteOlderThan.release(_stmt)
      }
    }
  })

  /**
   * Uses the same acquire, transaction and release order as deleteInvalid, with nothing to bind.
   * Returns the number of rows removed, which is 0 on an already empty table.
   */
  public override suspend fun clearIntentCache(): Int = CoroutinesRoom.execute(__db, true, object :
      Callable<Int> {
    public override fun call(): Int {
      val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteAll.acquire()
      try {
        __db.beginTransaction()
        try {
          val _result: Int = _stmt.executeUpdateDelete()
          __db.setTransactionSuccessful()
          return _result
        } finally {
          __db.endTransaction()
        }
      } finally {
        __preparedStmtOfDeleteAll.release(_stmt)
      }
    }
  })

  /**
   * Uses the same pattern again with the service-cache delete statement. It returns the number of
   * deleted rows.
   */
  public override suspend fun clearServiceCache(): Int = CoroutinesRoom.execute(__db, true, object :
      Callable<Int> {
    public override fun call(): Int {
      val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteAllServices.acquire()
      try {
        __db.beginTransaction()
        try {
          val _result: Int = _stmt.executeUpdateDelete()
          __db.setTransactionSuccessful()
          return _result
        } finally {
          __db.endTransaction()
        }
      } finally {
        __preparedStmtOfDeleteAllServices.release(_stmt)
      }
    }
  })

  /**
   * Returns every service_cache row whose serviceId equals key, and an empty list when none match;
   * nothing here limits the result to one row. Binding happens on the caller's coroutine, and the
   * read runs on Room's non-transaction path (inTransaction = false).
   */
  public override suspend fun queryService(key: String): List<SeedlingCacheInfo> {
    val _sql: String = "select * from service_cache where serviceId=?"
    // Takes a pooled query sized for one argument. It is handed back only by the release in the
    // callable's finally block.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    if (key == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, key)
    }
    // Handed to CoroutinesRoom.execute, which ties it to the cancellation of the calling
    // coroutine.
    val _cancellationSignal: CancellationSignal = CancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<List<SeedlingCacheInfo>> {
      public override fun call(): List<SeedlingCacheInfo> {
        // The third argument, false, means the cursor is not copied, so it stays backed by the
        // database until it is closed below.
        val _cursor: Cursor = query(__db, _statement, false)
        try {
          // Column positions are looked up by name once per cursor. A missing column throws
          // IllegalArgumentException here instead of a wrong field being read later.
          val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
          val _cursorIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
          val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
          val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
          val _cursorIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
          val _cursorIndexOfAction: Int = getColumnIndexOrThrow(_cursor, "action")
          val _cursorIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "supportEntry")
          val _cursorIndexOfSupportSize: Int = getColumnIndexOrThrow(_cursor, "supportSize")
          val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
          val _cursorIndexOfPlatformVersion: Int = getColumnIndexOrThrow(_cursor, "platformVersion")
          val _cursorIndexOfHostName: Int = getColumnIndexOrThrow(_cursor, "hostName")
          val _cursorIndexOfHostComponentName: Int = getColumnIndexOrThrow(_cursor,
              "hostComponentName")
          val _cursorIndexOfMinHostVersion: Int = getColumnIndexOrThrow(_cursor, "minHostVersion")
          val _cursorIndexOfCardIds: Int = getColumnIndexOrThrow(_cursor, "cardIds")
          val _cursorIndexOfSingleAction: Int = getColumnIndexOrThrow(_cursor, "singleAction")
          val _cursorIndexOfSeedlingType: Int = getColumnIndexOrThrow(_cursor, "seedlingType")
          val _cursorIndexOfUseTemplate: Int = getColumnIndexOrThrow(_cursor, "use_template")
          val _cursorIndexOfRemindControl: Int = getColumnIndexOrThrow(_cursor, "remindControl")
          val _cursorIndexOfBrandName: Int = getColumnIndexOrThrow(_cursor, "brand_name")
          val _cursorIndexOfBrandCode: Int = getColumnIndexOrThrow(_cursor, "brand_code")
          // The value in the "id" column goes into usageCount, which is assigned after
          // construction rather than passed to the constructor.
          val _cursorIndexOfUsageCount: Int = getColumnIndexOrThrow(_cursor, "id")
          // Presized to the cursor's row count, so the list never grows while rows are added.
          val _result: MutableList<SeedlingCacheInfo> = ArrayList<SeedlingCacheInfo>(_cursor.count)
          while (_cursor.moveToNext()) {
            val _item: SeedlingCacheInfo
            // Text columns go through isNull so that SQL NULL becomes Kotlin null. The numeric
            // columns below are read straight with getLong or getInt, without that check.
            val _tmpServiceId: String?
            if (_cursor.isNull(_cursorIndexOfServiceId)) {
              _tmpServiceId = null
            } else {
              _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
            }
            val _tmpVersionCode: Long
            _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode)
            val _tmpUrl: String?
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl)
            }
            val _tmpName: String?
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName)
            }
            val _tmpDomain: String?
            if (_cursor.isNull(_cursorIndexOfDomain)) {
              _tmpDomain = null
            } else {
              _tmpDomain = _cursor.getString(_cursorIndexOfDomain)
            }
            val _tmpAction: String?
            if (_cursor.isNull(_cursorIndexOfAction)) {
              _tmpAction = null
            } else {
              _tmpAction = _cursor.getString(_cursorIndexOfAction)
            }
            val _tmpSupportEntry: Int
            _tmpSupportEntry = _cursor.getInt(_cursorIndexOfSupportEntry)
            val _tmpSupportSize: String?
            if (_cursor.isNull(_cursorIndexOfSupportSize)) {
              _tmpSupportSize = null
            } else {
              _tmpSupportSize = _cursor.getString(_cursorIndexOfSupportSize)
            }
            val _tmpType: Int
            _tmpType = _cursor.getInt(_cursorIndexOfType)
            val _tmpPlatformVersion: Long
            _tmpPlatformVersion = _cursor.getLong(_cursorIndexOfPlatformVersion)
            val _tmpHostName: String?
            if (_cursor.isNull(_cursorIndexOfHostName)) {
              _tmpHostName = null
            } else {
              _tmpHostName = _cursor.getString(_cursorIndexOfHostName)
            }
            val _tmpHostComponentName: String?
            if (_cursor.isNull(_cursorIndexOfHostComponentName)) {
              _tmpHostComponentName = null
            } else {
              _tmpHostComponentName = _cursor.getString(_cursorIndexOfHostComponentName)
            }
            val _tmpMinHostVersion: Long
            _tmpMinHostVersion = _cursor.getLong(_cursorIndexOfMinHostVersion)
            val _tmpCardIds: Int
            _tmpCardIds = _cursor.getInt(_cursorIndexOfCardIds)
            val _tmpSingleAction: String?
            if (_cursor.isNull(_cursorIndexOfSingleAction)) {
              _tmpSingleAction = null
            } else {
              _tmpSingleAction = _cursor.getString(_cursorIndexOfSingleAction)
            }
            val _tmpSeedlingType: String?
            if (_cursor.isNull(_cursorIndexOfSeedlingType)) {
              _tmpSeedlingType = null
            } else {
              _tmpSeedlingType = _cursor.getString(_cursorIndexOfSeedlingType)
            }
            val _tmpUseTemplate: String?
            if (_cursor.isNull(_cursorIndexOfUseTemplate)) {
              _tmpUseTemplate = null
            } else {
              _tmpUseTemplate = _cursor.getString(_cursorIndexOfUseTemplate)
            }
            val _tmpRemindControl: Int
            _tmpRemindControl = _cursor.getInt(_cursorIndexOfRemindControl)
            val _tmpBrandName: String?
            if (_cursor.isNull(_cursorIndexOfBrandName)) {
              _tmpBrandName = null
            } else {
              _tmpBrandName = _cursor.getString(_cursorIndexOfBrandName)
            }
            val _tmpBrandCode: String?
            if (_cursor.isNull(_cursorIndexOfBrandCode)) {
              _tmpBrandCode = null
            } else {
              _tmpBrandCode = _cursor.getString(_cursorIndexOfBrandCode)
            }
            // The temporaries are passed by position, so this argument order must match
            // SeedlingCacheInfo's constructor. A reordered or added parameter must be mirrored
            // here and in the other mappers below.
            _item = SeedlingCacheInfo(_tmpServiceId,_tmpVersionCode,_tmpUrl,_tmpName,_tmpDomain,_tmpAction,_tmpSupportEntry,_tmpSupportSize,_tmpType,_tmpPlatformVersion,_tmpHostName,_tmpHostComponentName,_tmpMinHostVersion,_tmpCardIds,_tmpSingleAction,_tmpSeedlingType,_tmpUseTemplate,_tmpRemindControl,_tmpBrandName,_tmpBrandCode)
            val _tmpUsageCount: Long
            _tmpUsageCount = _cursor.getLong(_cursorIndexOfUsageCount)
            _item.usageCount = _tmpUsageCount
            _result.add(_item)
          }
          return _result
        } finally {
          // The cursor is closed before its statement returns to the pool. Both steps run even if
          // mapping throws partway through.
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  /**
   * Blocking lookup of many ids at once. One placeholder is added per id: ["a", "b", "c"] gives "…
   * in (?,?,?)", argCount 3, bound at indexes 1, 2 and 3. A duplicate id is bound twice, but each
   * matching row is still returned once. An empty list binds nothing, and the SQL ends in "in ()".
   */
  public override fun queryByIds(serviceIds: List<String>): List<SeedlingCacheInfo> {
    val _stringBuilder: StringBuilder = StringBuilder("select * from service_cache where serviceId in (")
    val _inputSize: Int = serviceIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _argCount: Int = 0 + _inputSize
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount)
    var _argIndex: Int = 1
    for (_item: String? in serviceIds) {
      // A null element binds NULL. Because "serviceId in (NULL)" is never true in SQL, that
      // element matches no row.
      if (_item == null) {
        _statement.bindNull(_argIndex)
      } else {
        _statement.bindString(_argIndex, _item)
      }
      _argIndex++
    }
    // Room throws if this blocking read is made from inside a suspending transaction, such as the
    // one updateCache opens.
    __db.assertNotSuspendingTransaction()
    // Runs on the calling thread; unlike the suspend readers, it is not moved to Room's executor.
    val _cursor: Cursor = query(__db, _statement, false)
    try {
      val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
      val _cursorIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
      val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
      val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _cursorIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
      val _cursorIndexOfAction: Int = getColumnIndexOrThrow(_cursor, "action")
      val _cursorIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "supportEntry")
      val _cursorIndexOfSupportSize: Int = getColumnIndexOrThrow(_cursor, "supportSize")
      val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
      val _cursorIndexOfPlatformVersion: Int = getColumnIndexOrThrow(_cursor, "platformVersion")
      val _cursorIndexOfHostName: Int = getColumnIndexOrThrow(_cursor, "hostName")
      val _cursorIndexOfHostComponentName: Int = getColumnIndexOrThrow(_cursor, "hostComponentName")
      val _cursorIndexOfMinHostVersion: Int = getColumnIndexOrThrow(_cursor, "minHostVersion")
      val _cursorIndexOfCardIds: Int = getColumnIndexOrThrow(_cursor, "cardIds")
      val _cursorIndexOfSingleAction: Int = getColumnIndexOrThrow(_cursor, "singleAction")
      val _cursorIndexOfSeedlingType: Int = getColumnIndexOrThrow(_cursor, "seedlingType")
      val _cursorIndexOfUseTemplate: Int = getColumnIndexOrThrow(_cursor, "use_template")
      val _cursorIndexOfRemindControl: Int = getColumnIndexOrThrow(_cursor, "remindControl")
      val _cursorIndexOfBrandName: Int = getColumnIndexOrThrow(_cursor, "brand_name")
      val _cursorIndexOfBrandCode: Int = getColumnIndexOrThrow(_cursor, "brand_code")
      val _cursorIndexOfUsageCount: Int = getColumnIndexOrThrow(_cursor, "id")
      val _result: MutableList<SeedlingCacheInfo> = ArrayList<SeedlingCacheInfo>(_cursor.count)
      // Maps each row exactly as queryService does, including taking usageCount from the "id"
      // column.
      while (_cursor.moveToNext()) {
        val _item_1: SeedlingCacheInfo
        val _tmpServiceId: String?
        if (_cursor.isNull(_cursorIndexOfServiceId)) {
          _tmpServiceId = null
        } else {
          _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
        }
        val _tmpVersionCode: Long
        _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode)
        val _tmpUrl: String?
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl)
        }
        val _tmpName: String?
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName)
        }
        val _tmpDomain: String?
        if (_cursor.isNull(_cursorIndexOfDomain)) {
          _tmpDomain = null
        } else {
          _tmpDomain = _cursor.getString(_cursorIndexOfDomain)
        }
        val _tmpAction: String?
        if (_cursor.isNull(_cursorIndexOfAction)) {
          _tmpAction = null
        } else {
          _tmpAction = _cursor.getString(_cursorIndexOfAction)
        }
        val _tmpSupportEntry: Int
        _tmpSupportEntry = _cursor.getInt(_cursorIndexOfSupportEntry)
        val _tmpSupportSize: String?
        if (_cursor.isNull(_cursorIndexOfSupportSize)) {
          _tmpSupportSize = null
        } else {
          _tmpSupportSize = _cursor.getString(_cursorIndexOfSupportSize)
        }
        val _tmpType: Int
        _tmpType = _cursor.getInt(_cursorIndexOfType)
        val _tmpPlatformVersion: Long
        _tmpPlatformVersion = _cursor.getLong(_cursorIndexOfPlatformVersion)
        val _tmpHostName: String?
        if (_cursor.isNull(_cursorIndexOfHostName)) {
          _tmpHostName = null
        } else {
          _tmpHostName = _cursor.getString(_cursorIndexOfHostName)
        }
        val _tmpHostComponentName: String?
        if (_cursor.isNull(_cursorIndexOfHostComponentName)) {
          _tmpHostComponentName = null
        } else {
          _tmpHostComponentName = _cursor.getString(_cursorIndexOfHostComponentName)
        }
        val _tmpMinHostVersion: Long
        _tmpMinHostVersion = _cursor.getLong(_cursorIndexOfMinHostVersion)
        val _tmpCardIds: Int
        _tmpCardIds = _cursor.getInt(_cursorIndexOfCardIds)
        val _tmpSingleAction: String?
        if (_cursor.isNull(_cursorIndexOfSingleAction)) {
          _tmpSingleAction = null
        } else {
          _tmpSingleAction = _cursor.getString(_cursorIndexOfSingleAction)
        }
        val _tmpSeedlingType: String?
        if (_cursor.isNull(_cursorIndexOfSeedlingType)) {
          _tmpSeedlingType = null
        } else {
          _tmpSeedlingType = _cursor.getString(_cursorIndexOfSeedlingType)
        }
        val _tmpUseTemplate: String?
        if (_cursor.isNull(_cursorIndexOfUseTemplate)) {
          _tmpUseTemplate = null
        } else {
          _tmpUseTemplate = _cursor.getString(_cursorIndexOfUseTemplate)
        }
        val _tmpRemindControl: Int
        _tmpRemindControl = _cursor.getInt(_cursorIndexOfRemindControl)
        val _tmpBrandName: String?
        if (_cursor.isNull(_cursorIndexOfBrandName)) {
          _tmpBrandName = null
        } else {
          _tmpBrandName = _cursor.getString(_cursorIndexOfBrandName)
        }
        val _tmpBrandCode: String?
        if (_cursor.isNull(_cursorIndexOfBrandCode)) {
          _tmpBrandCode = null
        } else {
          _tmpBrandCode = _cursor.getString(_cursorIndexOfBrandCode)
        }
        _item_1 = SeedlingCacheInfo(_tmpServiceId,_tmpVersionCode,_tmpUrl,_tmpName,_tmpDomain,_tmpAction,_tmpSupportEntry,_tmpSupportSize,_tmpType,_tmpPlatformVersion,_tmpHostName,_tmpHostComponentName,_tmpMinHostVersion,_tmpCardIds,_tmpSingleAction,_tmpSeedlingType,_tmpUseTemplate,_tmpRemindControl,_tmpBrandName,_tmpBrandCode)
        val _tmpUsageCount: Long
        _tmpUsageCount = _cursor.getLong(_cursorIndexOfUsageCount)
        _item_1.usageCount = _tmpUsageCount
        _result.add(_item_1)
      }
      return _result
    } finally {
      // Cleanup happens on the caller's thread, in the same order as queryService: cursor first,
      // then statement.
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * The SQL joins intent_cache to service_cache on query_action = singleAction and filters on
   * query_action, not on serviceId. Cursor mapping is done by ServiceMappingQuery.
   */
  public override suspend fun queryServices(actions: ArrayList<String>):
      Map<ActionInfo, List<SeedlingCacheInfo>> {
    // The placeholders come right after the opening parenthesis, and argCount uses the same
    // actions.size. For ["x", "y"], the SQL ends "in (?,?)" and two values are bound.
    val _stringBuilder: StringBuilder = StringBuilder("select * from intent_cache left join service_cache on intent_cache.query_action = service_cache.singleAction where intent_cache.query_action in (")
    val _inputSize: Int = actions.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _argCount: Int = 0 + _inputSize
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount)
    // This query has no other parameters, so the actions are bound from index 1 up.
    var _argIndex: Int = 1
    for (_item: String? in actions) {
      if (_item == null) {
        _statement.bindNull(_argIndex)
      } else {
        _statement.bindString(_argIndex, _item)
      }
      _argIndex++
    }
    val _cancellationSignal: CancellationSignal = CancellationSignal()
    // The mapping callable gets this DAO and the already bound statement, and runs on Room's query
    // path. The map it returns is handed straight back.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal,
        ServiceMappingQuery(this,_statement))
      }

  /**
   * Returns the given actions' intents for which updateTime + randomTime + intentCount + oneHour
   * >= end, each joined with its services. Example: updateTime 1000, randomTime 50, intentCount
   * 100, oneHour 60 and end 1200 give 1210 >= 1200, so that intent is kept.
   */
  public override suspend fun queryInTimeServices(
    intentNames: ArrayList<String>,
    end: Long,
    intentCount: Long,
    oneHour: Long,
  ): Map<ActionInfo, List<SeedlingCacheInfo>> {
    val _stringBuilder: StringBuilder = StringBuilder("select * from intent_cache left join service_cache on intent_cache.query_action = service_cache.singleAction where (intent_cache.updateTime + intent_cache.randomTime + ? + ? >= ?) AND (intent_cache.query_action in (")
    val _inputSize: Int = intentNames.size
    appendPlaceholders(_stringBuilder, _inputSize)
    // The doubled parenthesis closes both the IN list and the bracketed AND term opened in the
    // base SQL.
    _stringBuilder.append("))")
    val _sql: String = _stringBuilder.toString()
    // Three fixed parameters come before the list, so names start at index 4. Two names give
    // argCount 5, and the SQL ends "in (?,?))".
    val _argCount: Int = 3 + _inputSize
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount)
    var _argIndex: Int = 1
    // Binding follows the order of the ? marks in the SQL (intentCount, oneHour, end), not the
    // order of this method's parameters.
    _statement.bindLong(_argIndex, intentCount)
    _argIndex = 2
    _statement.bindLong(_argIndex, oneHour)
    _argIndex = 3
    _statement.bindLong(_argIndex, end)
    _argIndex = 4
    for (_item: String? in intentNames) {
      if (_item == null) {
        _statement.bindNull(_argIndex)
      } else {
        _statement.bindString(_argIndex, _item)
      }
      _argIndex++
    }
    val _cancellationSignal: CancellationSignal = CancellationSignal()
    // A separate mapping callable turns the joined cursor into the returned map.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal,
        ServiceMappingAltQuery(this,_statement))
      }

  /**
   * Returns the given actions' intents for which updateTime + randomTime + oneHour < end, with no
   * fourth term as in queryInTimeServices. Example: updateTime 1000, randomTime 50, oneHour 60 and
   * end 1200 give 1110 < 1200, so that intent is returned.
   */
  public override suspend fun queryOverTimeServices(
    intentNames: ArrayList<String>,
    end: Long,
    oneHour: Long,
  ): Map<ActionInfo, List<SeedlingCacheInfo>> {
    val _stringBuilder: StringBuilder = StringBuilder("select * from intent_cache left join service_cache on intent_cache.query_action = service_cache.singleAction where (intent_cache.updateTime + intent_cache.randomTime + ? < ?) AND (intent_cache.query_action in (")
    val _inputSize: Int = intentNames.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append("))")
    val _sql: String = _stringBuilder.toString()
    // Two fixed parameters come before the list, so names are bound from index 3. Three names give
    // argCount 5.
    val _argCount: Int = 2 + _inputSize
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount)
    var _argIndex: Int = 1
    // This order matches the SQL: oneHour fills the first ? and end fills the second.
    _statement.bindLong(_argIndex, oneHour)
    _argIndex = 2
    _statement.bindLong(_argIndex, end)
    _argIndex = 3
    for (_item: String? in intentNames) {
      if (_item == null) {
        _statement.bindNull(_argIndex)
      } else {
        _statement.bindString(_argIndex, _item)
      }
      _argIndex++
    }
    val _cancellationSignal: CancellationSignal = CancellationSignal()
    // The map is built by the IntentCacheMapLoader callable from this DAO and the bound statement.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal,
        IntentCacheMapLoader(this,_statement))
      }

  /**
   * Reads intent_cache alone, with no join, so no service columns are involved. An empty or
   * unmatched list of names gives no rows. The list is mapped by ResultListCallable.
   */
  public override suspend fun queryActionInfoByActions(intentNames: ArrayList<String>): List<ActionInfo> {
    val _stringBuilder: StringBuilder = StringBuilder("SELECT * FROM intent_cache where intent_cache.query_action IN (")
    val _inputSize: Int = intentNames.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _argCount: Int = 0 + _inputSize
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount)
    var _argIndex: Int = 1
    for (_item: String? in intentNames) {
      if (_item == null) {
        _statement.bindNull(_argIndex)
      } else {
        _statement.bindString(_argIndex, _item)
      }
      _argIndex++
    }
    val _cancellationSignal: CancellationSignal = CancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal,
        ResultListCallable(this,_statement))
      }

  /**
   * Overload with no action filter: it covers every intent for which updateTime + randomTime +
   * oneDayMillis + oneHour >= timestamp. Example: updateTime 500, randomTime 0, oneDayMillis 400,
   * oneHour 100 and timestamp 900 give 1000 >= 900, so the intent is returned with its services.
   */
  public override suspend fun queryInTimeServices(
    timestamp: Long,
    oneDayMillis: Long,
    oneHour: Long,
  ): Map<ActionInfo, List<SeedlingCacheInfo>> {
    val _sql: String = "select * from intent_cache left join service_cache on intent_cache.query_action = service_cache.singleAction where (intent_cache.updateTime + intent_cache.randomTime + ? + ? >= ?)"
    // The SQL has exactly three ? marks and no list, so the pooled query is sized 3.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
    var _argIndex: Int = 1
    // Bound in SQL order (oneDayMillis, oneHour, timestamp), unlike the method's parameter order,
    // where timestamp comes first.
    _statement.bindLong(_argIndex, oneDayMillis)
    _argIndex = 2
    _statement.bindLong(_argIndex, oneHour)
    _argIndex = 3
    _statement.bindLong(_argIndex, timestamp)
    val _cancellationSignal: CancellationSignal = CancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object :
        Callable<Map<ActionInfo, List<SeedlingCacheInfo>>> {
      public override fun call(): Map<ActionInfo, List<SeedlingCacheInfo>> {
        val _cursor: Cursor = query(__db, _statement, false)
        try {
          // Columns from both joined tables are looked up in the one cursor by name. The intent
          // columns build the key and the service columns build the values.
          val _cursorIndexOfQueryName: Int = getColumnIndexOrThrow(_cursor, "query_action")
          val _cursorIndexOfQueryType: Int = getColumnIndexOrThrow(_cursor, "query_domain")
          val _cursorIndexOfCreateTime: Int = getColumnIndexOrThrow(_cursor, "createTime")
          val _cursorIndexOfUpdateTime: Int = getColumnIndexOrThrow(_cursor, "updateTime")
          val _cursorIndexOfRandomTime: Int = getColumnIndexOrThrow(_cursor, "randomTime")
          val _cursorIndexOfSource: Int = getColumnIndexOrThrow(_cursor, "source")
          val _cursorIndexOfPassinglyRequestCount: Int = getColumnIndexOrThrow(_cursor, "passinglyRequestCount")
          val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
          val _cursorIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
          val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
          val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
          val _cursorIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
          val _cursorIndexOfAction: Int = getColumnIndexOrThrow(_cursor, "action")
          val _cursorIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "supportEntry")
          val _cursorIndexOfSupportSize: Int = getColumnIndexOrThrow(_cursor, "supportSize")
          val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
          val _cursorIndexOfPlatformVersion: Int = getColumnIndexOrThrow(_cursor, "platformVersion")
          val _cursorIndexOfHostName: Int = getColumnIndexOrThrow(_cursor, "hostName")
          val _cursorIndexOfHostComponentName: Int = getColumnIndexOrThrow(_cursor, "hostComponentName")
          val _cursorIndexOfMinHostVersion: Int = getColumnIndexOrThrow(_cursor, "minHostVersion")
          val _cursorIndexOfCardIds: Int = getColumnIndexOrThrow(_cursor, "cardIds")
          val _cursorIndexOfSingleAction: Int = getColumnIndexOrThrow(_cursor, "singleAction")
          val _cursorIndexOfSeedlingType: Int = getColumnIndexOrThrow(_cursor, "seedlingType")
          val _cursorIndexOfUseTemplate: Int = getColumnIndexOrThrow(_cursor, "use_template")
          val _cursorIndexOfRemindControl: Int = getColumnIndexOrThrow(_cursor, "remindControl")
          val _cursorIndexOfBrandName: Int = getColumnIndexOrThrow(_cursor, "brand_name")
          val _cursorIndexOfBrandCode: Int = getColumnIndexOrThrow(_cursor, "brand_code")
          val _cursorIndexOfUsageCount: Int = getColumnIndexOrThrow(_cursor, "id")
          // LinkedHashMap keeps the keys in the order each intent first appears in the cursor.
          val _result: MutableMap<ActionInfo, MutableList<SeedlingCacheInfo>> = LinkedHashMap<ActionInfo, MutableList<SeedlingCacheInfo>>()
          // Each joined row carries one intent and at most one service. An intent matching three
          // services arrives as three rows that repeat the same intent columns.
          while (_cursor.moveToNext()) {
            val _key: ActionInfo
            val _tmpQueryName: String?
            if (_cursor.isNull(_cursorIndexOfQueryName)) {
              _tmpQueryName = null
            } else {
              _tmpQueryName = _cursor.getString(_cursorIndexOfQueryName)
            }
            val _tmpQueryType: String?
            if (_cursor.isNull(_cursorIndexOfQueryType)) {
              _tmpQueryType = null
            } else {
              _tmpQueryType = _cursor.getString(_cursorIndexOfQueryType)
            }
            val _tmpCreateTime: Long
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime)
            val _tmpUpdateTime: Long
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime)
            val _tmpRandomTime: Long
            _tmpRandomTime = _cursor.getLong(_cursorIndexOfRandomTime)
            val _tmpSource: Int
            _tmpSource = _cursor.getInt(_cursorIndexOfSource)
            val _tmpPassinglyRequestCount: Int
            _tmpPassinglyRequestCount = _cursor.getInt(_cursorIndexOfPassinglyRequestCount)
            _key = ActionInfo(_tmpQueryName,_tmpQueryType,_tmpCreateTime,_tmpUpdateTime,_tmpRandomTime,_tmpSource,_tmpPassinglyRequestCount)
            // Rows whose ActionInfo values are equal by equals and hashCode share one list, so
            // those three rows collapse into one key holding three services. The key is stored
            // before the empty-join check, so an intent with no service still appears, with an
            // empty list.
            var _tmpValue: MutableList<SeedlingCacheInfo>? = _result.get(_key)
            if (_tmpValue == null) {
              _tmpValue = ArrayList<SeedlingCacheInfo>()
              _result.put(_key, _tmpValue)
            }
            // The left join found no service row for this intent
            if (_cursor.isNull(_cursorIndexOfServiceId)
                && _cursor.isNull(_cursorIndexOfVersionCode)
                && _cursor.isNull(_cursorIndexOfUrl)
                && _cursor.isNull(_cursorIndexOfName)
                && _cursor.isNull(_cursorIndexOfDomain)
                && _cursor.isNull(_cursorIndexOfAction)
                && _cursor.isNull(_cursorIndexOfSupportEntry)
                && _cursor.isNull(_cursorIndexOfSupportSize)
                && _cursor.isNull(_cursorIndexOfType)
                && _cursor.isNull(_cursorIndexOfPlatformVersion)
                && _cursor.isNull(_cursorIndexOfHostName)
                && _cursor.isNull(_cursorIndexOfHostComponentName)
                && _cursor.isNull(_cursorIndexOfMinHostVersion)
                && _cursor.isNull(_cursorIndexOfCardIds)
                && _cursor.isNull(_cursorIndexOfSingleAction)
                && _cursor.isNull(_cursorIndexOfSeedlingType)
                && _cursor.isNull(_cursorIndexOfUseTemplate)
                && _cursor.isNull(_cursorIndexOfRemindControl)
                && _cursor.isNull(_cursorIndexOfBrandName)
                && _cursor.isNull(_cursorIndexOfBrandCode)
                && _cursor.isNull(_cursorIndexOfUsageCount)) {
              // Skipping here leaves that intent's list empty rather than adding a service built
              // from NULL columns.
              continue
            }
            // Maps the service half of the row exactly as queryService does.
            val _item_1: SeedlingCacheInfo
            val _tmpServiceId: String?
            if (_cursor.isNull(_cursorIndexOfServiceId)) {
              _tmpServiceId = null
            } else {
              _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
            }
            val _tmpVersionCode: Long
            _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode)
            val _tmpUrl: String?
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl)
            }
            val _tmpName: String?
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName)
            }
            val _tmpDomain: String?
            if (_cursor.isNull(_cursorIndexOfDomain)) {
              _tmpDomain = null
            } else {
              _tmpDomain = _cursor.getString(_cursorIndexOfDomain)
            }
            val _tmpAction: String?
            if (_cursor.isNull(_cursorIndexOfAction)) {
              _tmpAction = null
            } else {
              _tmpAction = _cursor.getString(_cursorIndexOfAction)
            }
            val _tmpSupportEntry: Int
            _tmpSupportEntry = _cursor.getInt(_cursorIndexOfSupportEntry)
            val _tmpSupportSize: String?
            if (_cursor.isNull(_cursorIndexOfSupportSize)) {
              _tmpSupportSize = null
            } else {
              _tmpSupportSize = _cursor.getString(_cursorIndexOfSupportSize)
            }
            val _tmpType: Int
            _tmpType = _cursor.getInt(_cursorIndexOfType)
            val _tmpPlatformVersion: Long
            _tmpPlatformVersion = _cursor.getLong(_cursorIndexOfPlatformVersion)
            val _tmpHostName: String?
            if (_cursor.isNull(_cursorIndexOfHostName)) {
              _tmpHostName = null
            } else {
              _tmpHostName = _cursor.getString(_cursorIndexOfHostName)
            }
            val _tmpHostComponentName: String?
            if (_cursor.isNull(_cursorIndexOfHostComponentName)) {
              _tmpHostComponentName = null
            } else {
              _tmpHostComponentName = _cursor.getString(_cursorIndexOfHostComponentName)
            }
            val _tmpMinHostVersion: Long
            _tmpMinHostVersion = _cursor.getLong(_cursorIndexOfMinHostVersion)
            val _tmpCardIds: Int
            _tmpCardIds = _cursor.getInt(_cursorIndexOfCardIds)
            val _tmpSingleAction: String?
            if (_cursor.isNull(_cursorIndexOfSingleAction)) {
              _tmpSingleAction = null
            } else {
              _tmpSingleAction = _cursor.getString(_cursorIndexOfSingleAction)
            }
            val _tmpSeedlingType: String?
            if (_cursor.isNull(_cursorIndexOfSeedlingType)) {
              _tmpSeedlingType = null
            } else {
              _tmpSeedlingType = _cursor.getString(_cursorIndexOfSeedlingType)
            }
            val _tmpUseTemplate: String?
            if (_cursor.isNull(_cursorIndexOfUseTemplate)) {
              _tmpUseTemplate = null
            } else {
              _tmpUseTemplate = _cursor.getString(_cursorIndexOfUseTemplate)
            }
            val _tmpRemindControl: Int
            _tmpRemindControl = _cursor.getInt(_cursorIndexOfRemindControl)
            val _tmpBrandName: String?
            if (_cursor.isNull(_cursorIndexOfBrandName)) {
              _tmpBrandName = null
            } else {
              _tmpBrandName = _cursor.getString(_cursorIndexOfBrandName)
            }
            val _tmpBrandCode: String?
            if (_cursor.isNull(_cursorIndexOfBrandCode)) {
              _tmpBrandCode = null
            } else {
              _tmpBrandCode = _cursor.getString(_cursorIndexOfBrandCode)
            }
            _item_1 = SeedlingCacheInfo(_tmpServiceId,_tmpVersionCode,_tmpUrl,_tmpName,_tmpDomain,_tmpAction,_tmpSupportEntry,_tmpSupportSize,_tmpType,_tmpPlatformVersion,_tmpHostName,_tmpHostComponentName,_tmpMinHostVersion,_tmpCardIds,_tmpSingleAction,_tmpSeedlingType,_tmpUseTemplate,_tmpRemindControl,_tmpBrandName,_tmpBrandCode)
            val _tmpUsageCount: Long
            _tmpUsageCount = _cursor.getLong(_cursorIndexOfUsageCount)
            _item_1.usageCount = _tmpUsageCount
            // The service is appended to the list of the intent it joined with.
            _tmpValue.add(_item_1)
          }
          return _result
        } finally {
          // The cursor is closed and the statement released whether the map was completed or
          // mapping threw.
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  /**
   * Writes the intent rows in one transaction; a row replacing one of the same action drops the
   * services cached for it.
   */
  public override suspend fun updateQuery(keys: ArrayList<ActionInfo?>): LongArray =
      CoroutinesRoom.execute(__db, true, Callable<LongArray> {
        // Runs on Room's transaction path (inTransaction = true) and opens its own transaction. If
        // any key fails to insert, endTransaction runs with no success mark and none of the keys
        // are kept. Returns one row id per key, in list order.
        __db.beginTransaction()
        try {
          val _result: LongArray = __insertionAdapterOfActionInfo.insertAndReturnIdsArray(keys)
          __db.setTransactionSuccessful()
          // As the last expression of the lambda, this is the Callable's return value.
          _result
        } finally {
          __db.endTransaction()
        }
      })

  public override suspend fun updateCache(newServiceMap: Map<ActionInfo, List<SeedlingCacheInfo>>):
      Unit {
    // Runs the inherited updateCache inside withTransaction. Whatever it writes through this
    // database commits together, or is rolled back if it throws. Suspend DAO calls made from
    // inside it run within that open transaction.
    return __db.withTransaction { super.updateCache(newServiceMap) }
  }
}
