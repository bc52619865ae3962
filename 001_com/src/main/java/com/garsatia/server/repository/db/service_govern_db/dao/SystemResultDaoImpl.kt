/*
 * Stores, changes and reads SystemResultEntity rows of the system_decision_result table through
 * Room, implementing SystemResultDao over one ServiceGovernDatabase. Each write does its work
 * inside a transaction on __db that is ended in a finally block, so a thrown error leaves the
 * transaction unmarked and it is rolled back. Six writes borrow a prepared statement from a holder
 * built in init and return it afterwards, while the two list-keyed deletes compile fresh SQL on
 * each call. Each read acquires a pooled RoomSQLiteQuery, walks the cursor by column name and
 * builds entities from 45 column values; observeSystemResults repeats that mapping inside a Flow.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import com.garsatia.server.repository.db.ServiceGovernDatabase
import com.garsatia.server.repository.db.service_govern_db.entity.SystemResultEntity
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.Callable

/**
 * Receives the concrete ServiceGovernDatabase. The methods below use it only through the
 * RoomDatabase calls for transactions, compileStatement and queries, while the helper objects
 * built in init are handed the concrete database itself.
 */
public class SystemResultDaoImpl(
  database: ServiceGovernDatabase,
) : SystemResultDao {
  /**
   * Shared by every method and by the Flow's callable: transactions are opened on it, list-sized
   * SQL is compiled on it and cursors are queried from it, so all work here runs against this one
   * database.
   */
  private val __db: RoomDatabase

  /**
   * Performs the entity inserts for insertSystemResults, the only method that uses it, and is
   * called only while that method's transaction is open.
   */
  private val __insertionAdapterOfSystemResultEntity: SystemResultInsertAdapter

  /**
   * Deletes by entity for deleteSystemResults only; the count its handleMultiple call returns
   * becomes that method's return value.
   */
  private val __deletionAdapterOfSystemResultEntity: SystemResultDeleteAdapter

  /**
   * Used only by updateSystemResults, whose return value is the count this adapter's
   * handleMultiple call reports.
   */
  private val __updateAdapterOfSystemResultEntity: SystemResultUpdateAdapter

  /**
   * Holder of the prepared statement for updateCreateTimeByInstance. acquire() hands out the
   * statement and release() must follow once the work is done, which that method does in an outer
   * finally block.
   */
  private val __preparedStmtOfUpdateCreateTimeByInstance:
      UpdateSystemCreateTimeByInstanceStatement

  /**
   * Statement holder for updateCreateTimeByServiceId, used with the same acquire-then-release
   * pairing; it is bound with a Long first and a String second.
   */
  private val __preparedStmtOfUpdateCreateTimeByServiceId: UpdateSystemCreateTimeByServiceIdStatement

  /**
   * Statement holder behind deleteByServiceAndInstance, bound with two nullable strings in the
   * order serviceId, then serviceInstanceId.
   */
  private val __preparedStmtOfDeleteDecisionByServiceStatement: DeleteDecisionByServiceStatement

  /**
   * Statement holder behind deleteExpiredResults, bound with two Longs: the time argument first
   * and the bootTime argument second.
   */
  private val __preparedStmtOfSystemDecisionResultDeleteExpired:
      SystemDecisionResultDeleteExpired

  /**
   * Statement holder behind deleteRebootCleanResults; nothing is bound to it before it runs.
   */
  private val __preparedStmtOfSystemDecisionResultDeleteOnReboot:
      SystemDecisionResultDeleteOnReboot

  /**
   * Statement holder behind clearSystemResults, run with no bound arguments; the method returns
   * the row count its statement reports.
   */
  private val __preparedStmtOfSystemResultDeleteAllStatement: SystemResultDeleteAllStatement

  /**
   * Assigns every field exactly once. The fields are vals declared without initializers, so Kotlin
   * requires each one to be set here before the instance can be used. None of the helpers reads
   * another, so their construction order does not matter, but each is built from the same database
   * that __db holds, which keeps adapters, statements and queries on one database.
   */
  init {
    // Set from the same constructor argument that every helper below receives.
    this.__db = database
    // Built once and reused by every insertSystemResults call; it is not rebuilt per call.
    this.__insertionAdapterOfSystemResultEntity = SystemResultInsertAdapter(database)
    this.__deletionAdapterOfSystemResultEntity = SystemResultDeleteAdapter(database)
    this.__updateAdapterOfSystemResultEntity = SystemResultUpdateAdapter(database)
    // This and the five other statement holders each prepare one fixed statement; the two
    // list-keyed deletes have no holder, because their SQL text changes with the list size.
    this.__preparedStmtOfUpdateCreateTimeByInstance =
        UpdateSystemCreateTimeByInstanceStatement(database)
    this.__preparedStmtOfDeleteDecisionByServiceStatement = DeleteDecisionByServiceStatement(database)
    this.__preparedStmtOfUpdateCreateTimeByServiceId = UpdateSystemCreateTimeByServiceIdStatement(database)
    this.__preparedStmtOfSystemDecisionResultDeleteExpired =
        SystemDecisionResultDeleteExpired(database)
    this.__preparedStmtOfSystemDecisionResultDeleteOnReboot =
        SystemDecisionResultDeleteOnReboot(database)
    this.__preparedStmtOfSystemResultDeleteAllStatement = SystemResultDeleteAllStatement(database)
  }

  /**
   * Inserts the whole list in one transaction, so either every entity is kept or, if the adapter
   * throws, the transaction ends unmarked and none of the inserts are kept. The LongArray is
   * exactly what the insertion adapter returns; this method adds nothing to it.
   */
  public override fun insertSystemResults(entities: ArrayList<SystemResultEntity>): LongArray {
    // Room's guard that rejects this blocking call when it is made from inside a suspending
    // transaction. It runs before beginTransaction, so a misuse fails before anything is opened.
    __db.assertNotSuspendingTransaction()
    // Opened just before the try, so the endTransaction in finally is reached only after a
    // transaction has really begun.
    __db.beginTransaction()
    try {
      // The adapter runs all inserts while the transaction is open; an exception here skips
      // setTransactionSuccessful below.
      val _result: LongArray = __insertionAdapterOfSystemResultEntity.insertAndReturnIdsArray(entities)
      // Marks the transaction for commit. It must come after the insert returns, because an
      // exception thrown before this point skips it and endTransaction then rolls everything back.
      __db.setTransactionSuccessful()
      // Returning from inside try still runs the finally block, so the commit happens in
      // endTransaction after the result has been computed.
      return _result
    } finally {
      // Ends the transaction on every path: it commits when marked successful above and rolls back
      // otherwise.
      __db.endTransaction()
    }
  }

  /**
   * Deletes the given entities in one transaction and returns the adapter's count. The vararg
   * arrives as an array and is passed to handleMultiple unchanged.
   */
  public override fun deleteSystemResults(vararg entities: SystemResultEntity): Int {
    // Same guard as in every blocking write here: rejected when called inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction()
    // Starts at zero and is added to only once, so the returned value equals the single
    // handleMultiple count.
    var _total: Int = 0
    __db.beginTransaction()
    try {
      // If handleMultiple throws, the total is never returned and endTransaction rolls back any
      // rows already deleted in this call.
      _total +=__deletionAdapterOfSystemResultEntity.handleMultiple(entities)
      // Only reached after every delete succeeded, so a partial delete is never committed.
      __db.setTransactionSuccessful()
      return _total
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Updates the given entities in one transaction and returns the adapter's count of changed rows.
   * The steps match deleteSystemResults, except that the input is a List instead of a vararg.
   */
  public override fun updateSystemResults(entities: List<SystemResultEntity>): Int {
    __db.assertNotSuspendingTransaction()
    var _total: Int = 0
    __db.beginTransaction()
    try {
      // handleMultiple runs while the transaction is open, so all the updates commit together at
      // endTransaction or none of them do.
      _total +=__updateAdapterOfSystemResultEntity.handleMultiple(entities)
      // Commit mark set only after the whole batch has been handled.
      __db.setTransactionSuccessful()
      return _total
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Binds time, serviceId and instanceId to placeholders 1, 2 and 3 of the holder's statement,
   * runs it in a transaction and returns how many rows it changed. The SQL itself lives in
   * UpdateSystemCreateTimeByInstanceStatement.
   */
  public override fun updateCreateTimeByInstance(
    time: Long,
    serviceId: String?,
    instanceId: String?,
  ): Int {
    __db.assertNotSuspendingTransaction()
    // Borrowed before binding; once the outer try below is entered, every path returns it to the
    // holder with release.
    val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateCreateTimeByInstance.acquire()
    // SQLite placeholders are numbered from 1, so the first argument goes to index 1, not 0.
    var _argIndex: Int = 1
    // time is a non-null Long and always goes through bindLong.
    _stmt.bindLong(_argIndex, time)
    _argIndex = 2
    // A null serviceId is bound as SQL NULL instead of a string, so placeholder 2 is always set on
    // this call.
    if (serviceId == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, serviceId)
    }
    // Placeholder 3 takes instanceId, which is a nullable String in this method.
    _argIndex = 3
    // instanceId follows the same null-or-string rule as serviceId above.
    if (instanceId == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, instanceId)
    }
    // Two nested try blocks: the inner one pairs beginTransaction with endTransaction, and the
    // outer one makes sure release runs even if beginTransaction itself throws.
    try {
      __db.beginTransaction()
      try {
        // executeUpdateDelete returns the number of rows the statement changed; 0 means no row
        // matched.
        val _result: Int = _stmt.executeUpdateDelete()
        // Reached only when the update did not throw, so a failed update is rolled back by the
        // endTransaction below.
        __db.setTransactionSuccessful()
        return _result
      } finally {
        __db.endTransaction()
      }
    } finally {
      // Returns the statement to the holder last, after the transaction has already ended.
      __preparedStmtOfUpdateCreateTimeByInstance.release(_stmt)
    }
  }

  /**
   * Deletes the rows whose serviceId is one of ids, in one transaction, and returns how many were
   * removed. The ids are compared with the serviceId column, the same column getSystemResultsByIds
   * reads by.
   */
  public override fun deleteSystemResultsByIds(ids: List<String>): Int {
    __db.assertNotSuspendingTransaction()
    // Only the opening of the SQL; the placeholder list and closing parenthesis are appended
    // below, because their count depends on ids.size.
    val _stringBuilder: StringBuilder = StringBuilder("delete from system_decision_result where serviceId in (")
    val _inputSize: Int = ids.size
    // Appends one placeholder per id, separated by commas: for three ids the list becomes ?,?,?
    // and the finished SQL ends in serviceId in (?,?,?).
    appendPlaceholders(_stringBuilder, _inputSize)
    // Closes the IN list after the placeholders.
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // Compiled on every call instead of borrowed from a holder, because the SQL text changes with
    // the number of ids.
    val _stmt: SupportSQLiteStatement = __db.compileStatement(_sql)
    // Binding starts at 1 to line up with the first appended placeholder.
    var _argIndex: Int = 1
    // Binds the ids in list order to placeholders 1 to n; with ids a and b, a goes to 1 and b to
    // 2, matching the two placeholders appended above.
    for (_item: String in ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindString(_argIndex, _item)
      }
      // Advances once per id, so after the loop the index is one past the last placeholder filled.
      _argIndex++
    }
    // The delete runs inside its own transaction like the other writes.
    __db.beginTransaction()
    try {
      // The count is taken before setTransactionSuccessful, so it is the number of rows the delete
      // reported, even though the commit happens later in endTransaction.
      val _result: Int = _stmt.executeUpdateDelete()
      __db.setTransactionSuccessful()
      return _result
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Sets the row's create time for serviceId, binding createTime as argument 1 and serviceId
   * as argument 2, and returns the number of rows changed. serviceId is non-null, so it is
   * always bound as a string.
   */
  public override fun updateCreateTimeByServiceId(createTime: Long, serviceId: String): Int {
    __db.assertNotSuspendingTransaction()
    // Borrowed from its holder before binding and given back in the outer finally, whether the
    // update returns or throws.
    val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateCreateTimeByServiceId.acquire()
    var _argIndex: Int = 1
    // createTime is bound first, then serviceId as the second placeholder.
    _stmt.bindLong(_argIndex, createTime)
    _argIndex = 2
    _stmt.bindString(_argIndex, serviceId)
    // The transaction is opened inside the outer try, so a failure in beginTransaction still
    // reaches release.
    try {
      __db.beginTransaction()
      try {
        // The changed-row count of the update is what the method returns; 0 when nothing matched.
        val _result: Int = _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
        return _result
      } finally {
        __db.endTransaction()
      }
    } finally {
      // Released after endTransaction has run, so the holder gets its statement back only once the
      // transaction is finished.
      __preparedStmtOfUpdateCreateTimeByServiceId.release(_stmt)
    }
  }

  /**
   * Deletes rows that match serviceId and serviceInstanceId and returns the count. Either may be
   * null, and a null is bound as SQL NULL.
   */
  public override fun deleteByServiceAndInstance(serviceId: String?, serviceInstanceId: String?): Int {
    // Same guard as the other blocking writes: the call is rejected inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction()
    // Taken from the holder for this delete and released in the outer finally below.
    val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteDecisionByServiceStatement.acquire()
    var _argIndex: Int = 1
    // serviceId goes to placeholder 1, through bindNull when it is null.
    if (serviceId == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, serviceId)
    }
    // serviceInstanceId fills placeholder 2 by the same null-or-string rule.
    _argIndex = 2
    if (serviceInstanceId == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, serviceInstanceId)
    }
    // Outer try guarantees the release of the statement; the inner one guarantees the end of the
    // transaction.
    try {
      __db.beginTransaction()
      try {
        // Number of rows the holder's delete removed, returned after the transaction is marked
        // successful.
        val _result: Int = _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
        return _result
      } finally {
        __db.endTransaction()
      }
    } finally {
      // Released after endTransaction, so the statement is back in the holder before the caller
      // sees the result or the exception.
      __preparedStmtOfDeleteDecisionByServiceStatement.release(_stmt)
    }
  }

  /**
   * Runs the holder's delete with time bound to placeholder 1 and bootTime to placeholder 2, in
   * one transaction, and returns the number of removed rows. Both are plain Longs, so nothing is
   * ever bound as NULL; which rows count as expired is decided by the SQL held in
   * SystemDecisionResultDeleteExpired.
   */
  public override fun deleteExpiredResults(time: Long, bootTime: Long): Int {
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfSystemDecisionResultDeleteExpired.acquire()
    var _argIndex: Int = 1
    // time is bound first.
    _stmt.bindLong(_argIndex, time)
    _argIndex = 2
    // bootTime is bound second; since both arguments are Longs, swapping them at a call site would
    // not raise any error, it would only feed each value into the other's placeholder.
    _stmt.bindLong(_argIndex, bootTime)
    try {
      __db.beginTransaction()
      try {
        // Rows removed by the expiry delete, returned once the transaction is marked successful.
        val _result: Int = _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
        return _result
      } finally {
        __db.endTransaction()
      }
    } finally {
      // Statement returned to its holder on both the normal and the exceptional path.
      __preparedStmtOfSystemDecisionResultDeleteExpired.release(_stmt)
    }
  }

  /**
   * Runs the holder's delete with no arguments in one transaction and returns how many rows it
   * removed; which rows go is fixed entirely by the holder's SQL.
   */
  public override fun deleteRebootCleanResults(): Int {
    __db.assertNotSuspendingTransaction()
    // Nothing is bound after acquire; the statement runs exactly as the holder prepared it.
    val _stmt: SupportSQLiteStatement = __preparedStmtOfSystemDecisionResultDeleteOnReboot.acquire()
    try {
      __db.beginTransaction()
      try {
        // Count of rows removed by this delete.
        val _result: Int = _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
        return _result
      } finally {
        __db.endTransaction()
      }
    } finally {
      // Returned to the holder after the transaction has ended.
      __preparedStmtOfSystemDecisionResultDeleteOnReboot.release(_stmt)
    }
  }

  /**
   * Runs SystemResultDeleteAllStatement's statement with no arguments in one transaction and
   * returns the number of rows it reports removed.
   */
  public override fun clearSystemResults(): Int {
    __db.assertNotSuspendingTransaction()
    // No binding step follows, because this statement is run without any arguments.
    val _stmt: SupportSQLiteStatement = __preparedStmtOfSystemResultDeleteAllStatement.acquire()
    try {
      __db.beginTransaction()
      try {
        // The reported count is returned only on the path where the transaction is marked
        // successful.
        val _result: Int = _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
        return _result
      } finally {
        __db.endTransaction()
      }
    } finally {
      // Release comes last so that the statement is not handed back while still in use.
      __preparedStmtOfSystemResultDeleteAllStatement.release(_stmt)
    }
  }

  /**
   * Reads every row of system_decision_result into a new list, one entity per row in cursor order;
   * with an empty table it returns an empty list, not null. No transaction is opened for this
   * read.
   */
  public override fun getAllSystemResults(): List<SystemResultEntity> {
    // select * returns all columns; each one is then found by name, so a change in the table's
    // column order does not affect the mapping below.
    val _sql: String = "select * from system_decision_result"
    // Borrows a pooled query object with zero bind arguments; it must be released, which the
    // finally block does after the cursor is closed.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    // Checked after the query object is acquired but before any cursor is opened.
    __db.assertNotSuspendingTransaction()
    // Opens the cursor through Room's query helper; everything after it sits inside try, so the
    // finally block closes the cursor.
    val _cursor: Cursor = query(__db, _statement, false)
    try {
      // Each getColumnIndexOrThrow lookup throws before any row is read if the cursor lacks that
      // column, so every name here must match a column name exactly, including the snake_case ones
      // such as support_entry.
      val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
      val _cursorIndexOfServiceInstanceId: Int = getColumnIndexOrThrow(_cursor,
          "serviceInstanceId")
      val _cursorIndexOfCardType: Int = getColumnIndexOrThrow(_cursor, "cardType")
      val _cursorIndexOfSize: Int = getColumnIndexOrThrow(_cursor, "size")
      val _cursorIndexOfScore: Int = getColumnIndexOrThrow(_cursor, "score")
      // The column is named support_entry while its value feeds the entity's supportEntry
      // argument.
      val _cursorIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "support_entry")
      val _cursorIndexOfParam: Int = getColumnIndexOrThrow(_cursor, "param")
      val _cursorIndexOfTimestamp: Int = getColumnIndexOrThrow(_cursor, "timestamp")
      val _cursorIndexOfIntentSrc: Int = getColumnIndexOrThrow(_cursor, "intentSrc")
      val _cursorIndexOfCapabilityID: Int = getColumnIndexOrThrow(_cursor, "capabilityID")
      val _cursorIndexOfHostPackage: Int = getColumnIndexOrThrow(_cursor, "hostPackage")
      val _cursorIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
      val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
      val _cursorIndexOfSubDomain: Int = getColumnIndexOrThrow(_cursor, "subDomain")
      val _cursorIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
      val _cursorIndexOfAvailable: Int = getColumnIndexOrThrow(_cursor, "available")
      val _cursorIndexOfIsParamsSendToSeedling: Int = getColumnIndexOrThrow(_cursor,
          "isParamsSendToSeedling")
      val _cursorIndexOfPolicyName: Int = getColumnIndexOrThrow(_cursor, "policyName")
      val _cursorIndexOfCannotFenroLia: Int = getColumnIndexOrThrow(_cursor,
          "cannotFenroLia")
      val _cursorIndexOfIntentCategory: Int = getColumnIndexOrThrow(_cursor, "intentCategory")
      val _cursorIndexOfExpireTime: Int = getColumnIndexOrThrow(_cursor, "expireTime")
      val _cursorIndexOfCreateTime: Int = getColumnIndexOrThrow(_cursor, "createTime")
      val _cursorIndexOfForceRebuildSeedling: Int = getColumnIndexOrThrow(_cursor,
          "forceRebuildSeedling")
      val _cursorIndexOfSeedlingUiPolicy: Int = getColumnIndexOrThrow(_cursor, "seedlingUiPolicy")
      val _cursorIndexOfServiceCategory: Int = getColumnIndexOrThrow(_cursor, "serviceCategory")
      val _cursorIndexOfChannelType: Int = getColumnIndexOrThrow(_cursor, "channelType")
      val _cursorIndexOfRebootClean: Int = getColumnIndexOrThrow(_cursor, "rebootClean")
      val _cursorIndexOfSeedlingType: Int = getColumnIndexOrThrow(_cursor, "seedlingType")
      val _cursorIndexOfUseTemplate: Int = getColumnIndexOrThrow(_cursor, "useTemplate")
      val _cursorIndexOfSortable: Int = getColumnIndexOrThrow(_cursor, "sortable")
      val _cursorIndexOfSeedlingCardOptions: Int = getColumnIndexOrThrow(_cursor,
          "seedlingCardOptions")
      val _cursorIndexOfBusinessData: Int = getColumnIndexOrThrow(_cursor, "businessData")
      // Column names and argument names differ here too: the column intent_params feeds the
      // intentParams argument.
      val _cursorIndexOfIntentParams: Int = getColumnIndexOrThrow(_cursor, "intent_params")
      val _cursorIndexOfInstanceId: Int = getColumnIndexOrThrow(_cursor, "instanceId")
      val _cursorIndexOfAction: Int = getColumnIndexOrThrow(_cursor, "action")
      val _cursorIndexOfExtInfo: Int = getColumnIndexOrThrow(_cursor, "extInfo")
      val _cursorIndexOfStoreTime: Int = getColumnIndexOrThrow(_cursor, "storeTime")
      // utrace_context, card_configs and encrypt_mark are also snake_case columns, looked up under
      // exactly those names.
      val _cursorIndexOfUtraceContext: Int = getColumnIndexOrThrow(_cursor, "utrace_context")
      val _cursorIndexOfCardConfigs: Int = getColumnIndexOrThrow(_cursor, "card_configs")
      val _cursorIndexOfSgExtraInfo: Int = getColumnIndexOrThrow(_cursor, "sgExtraInfo")
      val _cursorIndexOfEncryptMark: Int = getColumnIndexOrThrow(_cursor, "encrypt_mark")
      val _cursorIndexOfIsSupportMultiInstance: Int = getColumnIndexOrThrow(_cursor,
          "isSupportMultiInstance")
      val _cursorIndexOfPlatformVersion: Int = getColumnIndexOrThrow(_cursor, "platformVersion")
      val _cursorIndexOfSystemStartBootTime: Int = getColumnIndexOrThrow(_cursor,
          "systemStartBootTime")
      // Presized to the cursor's row count so the list does not have to grow while rows are added;
      // with zero rows it stays empty.
      val _result: ArrayList<SystemResultEntity> = ArrayList<SystemResultEntity>(_cursor.getCount())
      // moveToNext starts from before the first row, so the loop body runs once per row and not at
      // all for an empty result.
      while (_cursor.moveToNext()) {
        val _item: SystemResultEntity
        // Text columns are checked with isNull first, so a NULL cell becomes a Kotlin null instead
        // of being passed through getString.
        val _tmpServiceId: String?
        if (_cursor.isNull(_cursorIndexOfServiceId)) {
          _tmpServiceId = null
        } else {
          _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
        }
        val _tmpServiceInstanceId: String?
        if (_cursor.isNull(_cursorIndexOfServiceInstanceId)) {
          _tmpServiceInstanceId = null
        } else {
          _tmpServiceInstanceId = _cursor.getString(_cursorIndexOfServiceInstanceId)
        }
        val _tmpCardType: Int
        // cardType is a non-null Int, read without an isNull check, so the column is expected to
        // hold a value in every row.
        _tmpCardType = _cursor.getInt(_cursorIndexOfCardType)
        val _tmpSize: String?
        if (_cursor.isNull(_cursorIndexOfSize)) {
          _tmpSize = null
        } else {
          _tmpSize = _cursor.getString(_cursorIndexOfSize)
        }
        val _tmpScore: Float
        // score is the only Float column and is read with getFloat.
        _tmpScore = _cursor.getFloat(_cursorIndexOfScore)
        val _tmpSupportEntry: Int
        _tmpSupportEntry = _cursor.getInt(_cursorIndexOfSupportEntry)
        val _tmpParam: String?
        if (_cursor.isNull(_cursorIndexOfParam)) {
          _tmpParam = null
        } else {
          _tmpParam = _cursor.getString(_cursorIndexOfParam)
        }
        val _tmpTimestamp: Long
        // timestamp is a non-null Long, unlike versionCode below, which keeps a NULL as null.
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp)
        val _tmpIntentSrc: String?
        if (_cursor.isNull(_cursorIndexOfIntentSrc)) {
          _tmpIntentSrc = null
        } else {
          _tmpIntentSrc = _cursor.getString(_cursorIndexOfIntentSrc)
        }
        val _tmpCapabilityID: String?
        if (_cursor.isNull(_cursorIndexOfCapabilityID)) {
          _tmpCapabilityID = null
        } else {
          _tmpCapabilityID = _cursor.getString(_cursorIndexOfCapabilityID)
        }
        val _tmpHostPackage: String?
        if (_cursor.isNull(_cursorIndexOfHostPackage)) {
          _tmpHostPackage = null
        } else {
          _tmpHostPackage = _cursor.getString(_cursorIndexOfHostPackage)
        }
        // versionCode is a Long? value: NULL maps to null, anything else goes through getLong.
        val _tmpVersionCode: Long?
        if (_cursor.isNull(_cursorIndexOfVersionCode)) {
          _tmpVersionCode = null
        } else {
          _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode)
        }
        val _tmpName: String?
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName)
        }
        val _tmpUrl: String?
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl)
        }
        val _tmpSubDomain: String?
        if (_cursor.isNull(_cursorIndexOfSubDomain)) {
          _tmpSubDomain = null
        } else {
          _tmpSubDomain = _cursor.getString(_cursorIndexOfSubDomain)
        }
        val _tmpDomain: String?
        if (_cursor.isNull(_cursorIndexOfDomain)) {
          _tmpDomain = null
        } else {
          _tmpDomain = _cursor.getString(_cursorIndexOfDomain)
        }
        val _tmpAvailable: Int
        // available and isParamsSendToSeedling are read and passed on as Ints; nothing here turns
        // them into Booleans.
        _tmpAvailable = _cursor.getInt(_cursorIndexOfAvailable)
        val _tmpIsParamsSendToSeedling: Int
        _tmpIsParamsSendToSeedling = _cursor.getInt(_cursorIndexOfIsParamsSendToSeedling)
        val _tmpPolicyName: String?
        if (_cursor.isNull(_cursorIndexOfPolicyName)) {
          _tmpPolicyName = null
        } else {
          _tmpPolicyName = _cursor.getString(_cursorIndexOfPolicyName)
        }
        val _tmpCannotFenroLia: Int
        _tmpCannotFenroLia = _cursor.getInt(_cursorIndexOfCannotFenroLia)
        val _tmpIntentCategory: Int
        _tmpIntentCategory = _cursor.getInt(_cursorIndexOfIntentCategory)
        val _tmpExpireTime: Long
        // expireTime and createTime are read as non-null Longs; the same columns appear in the
        // arithmetic of getSystemResultsInRange.
        _tmpExpireTime = _cursor.getLong(_cursorIndexOfExpireTime)
        val _tmpCreateTime: Long
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime)
        val _tmpForceRebuildSeedling: Int
        _tmpForceRebuildSeedling = _cursor.getInt(_cursorIndexOfForceRebuildSeedling)
        val _tmpSeedlingUiPolicy: Int
        _tmpSeedlingUiPolicy = _cursor.getInt(_cursorIndexOfSeedlingUiPolicy)
        val _tmpServiceCategory: Int
        _tmpServiceCategory = _cursor.getInt(_cursorIndexOfServiceCategory)
        val _tmpChannelType: Int
        _tmpChannelType = _cursor.getInt(_cursorIndexOfChannelType)
        val _tmpRebootClean: Int
        _tmpRebootClean = _cursor.getInt(_cursorIndexOfRebootClean)
        val _tmpSeedlingType: Int
        _tmpSeedlingType = _cursor.getInt(_cursorIndexOfSeedlingType)
        val _tmpUseTemplate: Int
        _tmpUseTemplate = _cursor.getInt(_cursorIndexOfUseTemplate)
        val _tmpSortable: Int
        _tmpSortable = _cursor.getInt(_cursorIndexOfSortable)
        val _tmpSeedlingCardOptions: String?
        if (_cursor.isNull(_cursorIndexOfSeedlingCardOptions)) {
          _tmpSeedlingCardOptions = null
        } else {
          _tmpSeedlingCardOptions = _cursor.getString(_cursorIndexOfSeedlingCardOptions)
        }
        val _tmpBusinessData: String?
        if (_cursor.isNull(_cursorIndexOfBusinessData)) {
          _tmpBusinessData = null
        } else {
          _tmpBusinessData = _cursor.getString(_cursorIndexOfBusinessData)
        }
        val _tmpIntentParams: String?
        if (_cursor.isNull(_cursorIndexOfIntentParams)) {
          _tmpIntentParams = null
        } else {
          _tmpIntentParams = _cursor.getString(_cursorIndexOfIntentParams)
        }
        // instanceId is a nullable Long, while serviceInstanceId above is a nullable String; they
        // are separate columns with separate types.
        val _tmpInstanceId: Long?
        if (_cursor.isNull(_cursorIndexOfInstanceId)) {
          _tmpInstanceId = null
        } else {
          _tmpInstanceId = _cursor.getLong(_cursorIndexOfInstanceId)
        }
        val _tmpAction: String?
        if (_cursor.isNull(_cursorIndexOfAction)) {
          _tmpAction = null
        } else {
          _tmpAction = _cursor.getString(_cursorIndexOfAction)
        }
        val _tmpExtInfo: String?
        if (_cursor.isNull(_cursorIndexOfExtInfo)) {
          _tmpExtInfo = null
        } else {
          _tmpExtInfo = _cursor.getString(_cursorIndexOfExtInfo)
        }
        // storeTime is a nullable Long, whereas createTime above is a non-null one.
        val _tmpStoreTime: Long?
        if (_cursor.isNull(_cursorIndexOfStoreTime)) {
          _tmpStoreTime = null
        } else {
          _tmpStoreTime = _cursor.getLong(_cursorIndexOfStoreTime)
        }
        val _tmpUtrace_context: String?
        if (_cursor.isNull(_cursorIndexOfUtraceContext)) {
          _tmpUtrace_context = null
        } else {
          _tmpUtrace_context = _cursor.getString(_cursorIndexOfUtraceContext)
        }
        val _tmpCard_configs: String?
        if (_cursor.isNull(_cursorIndexOfCardConfigs)) {
          _tmpCard_configs = null
        } else {
          _tmpCard_configs = _cursor.getString(_cursorIndexOfCardConfigs)
        }
        val _tmpSgExtraInfo: String?
        if (_cursor.isNull(_cursorIndexOfSgExtraInfo)) {
          _tmpSgExtraInfo = null
        } else {
          _tmpSgExtraInfo = _cursor.getString(_cursorIndexOfSgExtraInfo)
        }
        val _tmpEncrypt_mark: Int
        // encrypt_mark is read as a plain Int and handed to the entity unchanged; no column is
        // decoded or decrypted in this method.
        _tmpEncrypt_mark = _cursor.getInt(_cursorIndexOfEncryptMark)
        val _tmpIsSupportMultiInstance: Int
        _tmpIsSupportMultiInstance = _cursor.getInt(_cursorIndexOfIsSupportMultiInstance)
        val _tmpPlatformVersion: Long
        // platformVersion is a non-null Long, read without an isNull check.
        _tmpPlatformVersion = _cursor.getLong(_cursorIndexOfPlatformVersion)
        val _tmpSystemStartBootTime: Long
        // systemStartBootTime is the last of the 45 columns and the last constructor argument.
        _tmpSystemStartBootTime = _cursor.getLong(_cursorIndexOfSystemStartBootTime)
        // Arguments are positional, so their order must match SystemResultEntity's constructor
        // parameters; adding or moving a column means changing the index lookup, the read and this
        // call together in each of the seven readers in this class.
        _item =
            SystemResultEntity(_tmpServiceId,_tmpServiceInstanceId,_tmpCardType,_tmpSize,_tmpScore,_tmpSupportEntry,_tmpParam,_tmpTimestamp,_tmpIntentSrc,_tmpCapabilityID,_tmpHostPackage,_tmpVersionCode,_tmpName,_tmpUrl,_tmpSubDomain,_tmpDomain,_tmpAvailable,_tmpIsParamsSendToSeedling,_tmpPolicyName,_tmpCannotFenroLia,_tmpIntentCategory,_tmpExpireTime,_tmpCreateTime,_tmpForceRebuildSeedling,_tmpSeedlingUiPolicy,_tmpServiceCategory,_tmpChannelType,_tmpRebootClean,_tmpSeedlingType,_tmpUseTemplate,_tmpSortable,_tmpSeedlingCardOptions,_tmpBusinessData,_tmpIntentParams,_tmpInstanceId,_tmpAction,_tmpExtInfo,_tmpStoreTime,_tmpUtrace_context,_tmpCard_configs,_tmpSgExtraInfo,_tmpEncrypt_mark,_tmpIsSupportMultiInstance,_tmpPlatformVersion,_tmpSystemStartBootTime)
        // Rows are appended in the order the cursor yields them; the SQL has no order by clause,
        // so that order is whatever SQLite returns.
        _result.add(_item)
      }
      // Returned from inside try, so the cursor and the query object are still cleaned up in
      // finally.
      return _result
    } finally {
      // Closes the cursor before releasing the query object, on both the normal and the
      // exceptional path.
      _cursor.close()
      // Gives the RoomSQLiteQuery back to Room's pool; it must not be used after this.
      _statement.release()
    }
  }

  /**
   * Returns the rows whose action column equals one of keys, mapped in the same way as
   * getAllSystemResults. The SQL is built on each call because the placeholder count follows
   * keys.size.
   */
  public override fun getSystemResultsByActions(keys: ArrayList<String>): List<SystemResultEntity> {
    val _stringBuilder: StringBuilder =
        StringBuilder("select * from system_decision_result where action in (")
    val _inputSize: Int = keys.size
    // With two keys the clause becomes action in (?,?) once the closing parenthesis is appended
    // below.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // No fixed placeholders precede the list, so the argument count is just the number of keys;
    // with three keys it is 0 + 3 = 3.
    val _argCount: Int = 0 + _inputSize
    // The query object is sized for exactly _argCount bindings, one per key.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount)
    var _argIndex: Int = 1
    // Keys bind to placeholders 1 to n in list order; a repeated key only binds the same text
    // twice and does not repeat result rows, because IN matches each row at most once.
    for (_item: String in keys) {
      if (_item == null) {
        _statement.bindNull(_argIndex)
      } else {
        _statement.bindString(_argIndex, _item)
      }
      _argIndex++
    }
    // Checked after binding but before the cursor is opened.
    __db.assertNotSuspendingTransaction()
    // Runs the bound query; each returned row has an action equal to one of the keys.
    val _cursor: Cursor = query(__db, _statement, false)
    try {
      // The same 45 name lookups as in every reader here; a missing column throws before any row
      // is read.
      val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
      val _cursorIndexOfServiceInstanceId: Int = getColumnIndexOrThrow(_cursor,
          "serviceInstanceId")
      val _cursorIndexOfCardType: Int = getColumnIndexOrThrow(_cursor, "cardType")
      val _cursorIndexOfSize: Int = getColumnIndexOrThrow(_cursor, "size")
      val _cursorIndexOfScore: Int = getColumnIndexOrThrow(_cursor, "score")
      val _cursorIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "support_entry")
      val _cursorIndexOfParam: Int = getColumnIndexOrThrow(_cursor, "param")
      val _cursorIndexOfTimestamp: Int = getColumnIndexOrThrow(_cursor, "timestamp")
      val _cursorIndexOfIntentSrc: Int = getColumnIndexOrThrow(_cursor, "intentSrc")
      val _cursorIndexOfCapabilityID: Int = getColumnIndexOrThrow(_cursor, "capabilityID")
      val _cursorIndexOfHostPackage: Int = getColumnIndexOrThrow(_cursor, "hostPackage")
      val _cursorIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
      val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
      val _cursorIndexOfSubDomain: Int = getColumnIndexOrThrow(_cursor, "subDomain")
      val _cursorIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
      val _cursorIndexOfAvailable: Int = getColumnIndexOrThrow(_cursor, "available")
      val _cursorIndexOfIsParamsSendToSeedling: Int = getColumnIndexOrThrow(_cursor,
          "isParamsSendToSeedling")
      val _cursorIndexOfPolicyName: Int = getColumnIndexOrThrow(_cursor, "policyName")
      val _cursorIndexOfCannotFenroLia: Int = getColumnIndexOrThrow(_cursor,
          "cannotFenroLia")
      val _cursorIndexOfIntentCategory: Int = getColumnIndexOrThrow(_cursor, "intentCategory")
      val _cursorIndexOfExpireTime: Int = getColumnIndexOrThrow(_cursor, "expireTime")
      val _cursorIndexOfCreateTime: Int = getColumnIndexOrThrow(_cursor, "createTime")
      val _cursorIndexOfForceRebuildSeedling: Int = getColumnIndexOrThrow(_cursor,
          "forceRebuildSeedling")
      val _cursorIndexOfSeedlingUiPolicy: Int = getColumnIndexOrThrow(_cursor, "seedlingUiPolicy")
      val _cursorIndexOfServiceCategory: Int = getColumnIndexOrThrow(_cursor, "serviceCategory")
      val _cursorIndexOfChannelType: Int = getColumnIndexOrThrow(_cursor, "channelType")
      val _cursorIndexOfRebootClean: Int = getColumnIndexOrThrow(_cursor, "rebootClean")
      val _cursorIndexOfSeedlingType: Int = getColumnIndexOrThrow(_cursor, "seedlingType")
      val _cursorIndexOfUseTemplate: Int = getColumnIndexOrThrow(_cursor, "useTemplate")
      val _cursorIndexOfSortable: Int = getColumnIndexOrThrow(_cursor, "sortable")
      val _cursorIndexOfSeedlingCardOptions: Int = getColumnIndexOrThrow(_cursor,
          "seedlingCardOptions")
      val _cursorIndexOfBusinessData: Int = getColumnIndexOrThrow(_cursor, "businessData")
      val _cursorIndexOfIntentParams: Int = getColumnIndexOrThrow(_cursor, "intent_params")
      val _cursorIndexOfInstanceId: Int = getColumnIndexOrThrow(_cursor, "instanceId")
      val _cursorIndexOfAction: Int = getColumnIndexOrThrow(_cursor, "action")
      val _cursorIndexOfExtInfo: Int = getColumnIndexOrThrow(_cursor, "extInfo")
      val _cursorIndexOfStoreTime: Int = getColumnIndexOrThrow(_cursor, "storeTime")
      val _cursorIndexOfUtraceContext: Int = getColumnIndexOrThrow(_cursor, "utrace_context")
      val _cursorIndexOfCardConfigs: Int = getColumnIndexOrThrow(_cursor, "card_configs")
      val _cursorIndexOfSgExtraInfo: Int = getColumnIndexOrThrow(_cursor, "sgExtraInfo")
      val _cursorIndexOfEncryptMark: Int = getColumnIndexOrThrow(_cursor, "encrypt_mark")
      val _cursorIndexOfIsSupportMultiInstance: Int = getColumnIndexOrThrow(_cursor,
          "isSupportMultiInstance")
      val _cursorIndexOfPlatformVersion: Int = getColumnIndexOrThrow(_cursor, "platformVersion")
      val _cursorIndexOfSystemStartBootTime: Int = getColumnIndexOrThrow(_cursor,
          "systemStartBootTime")
      // Presized from getCount, the number of rows that matched one of the keys.
      val _result: ArrayList<SystemResultEntity> = ArrayList<SystemResultEntity>(_cursor.getCount())
      // One entity per matching row; an empty keys list or no matches leaves the list empty.
      while (_cursor.moveToNext()) {
        val _item_1: SystemResultEntity
        // As in every reader, nullable text is checked with isNull before getString.
        val _tmpServiceId: String?
        if (_cursor.isNull(_cursorIndexOfServiceId)) {
          _tmpServiceId = null
        } else {
          _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
        }
        val _tmpServiceInstanceId: String?
        if (_cursor.isNull(_cursorIndexOfServiceInstanceId)) {
          _tmpServiceInstanceId = null
        } else {
          _tmpServiceInstanceId = _cursor.getString(_cursorIndexOfServiceInstanceId)
        }
        val _tmpCardType: Int
        _tmpCardType = _cursor.getInt(_cursorIndexOfCardType)
        val _tmpSize: String?
        if (_cursor.isNull(_cursorIndexOfSize)) {
          _tmpSize = null
        } else {
          _tmpSize = _cursor.getString(_cursorIndexOfSize)
        }
        val _tmpScore: Float
        // score again goes through getFloat, the only Float read in the row.
        _tmpScore = _cursor.getFloat(_cursorIndexOfScore)
        val _tmpSupportEntry: Int
        _tmpSupportEntry = _cursor.getInt(_cursorIndexOfSupportEntry)
        val _tmpParam: String?
        if (_cursor.isNull(_cursorIndexOfParam)) {
          _tmpParam = null
        } else {
          _tmpParam = _cursor.getString(_cursorIndexOfParam)
        }
        val _tmpTimestamp: Long
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp)
        val _tmpIntentSrc: String?
        if (_cursor.isNull(_cursorIndexOfIntentSrc)) {
          _tmpIntentSrc = null
        } else {
          _tmpIntentSrc = _cursor.getString(_cursorIndexOfIntentSrc)
        }
        val _tmpCapabilityID: String?
        if (_cursor.isNull(_cursorIndexOfCapabilityID)) {
          _tmpCapabilityID = null
        } else {
          _tmpCapabilityID = _cursor.getString(_cursorIndexOfCapabilityID)
        }
        val _tmpHostPackage: String?
        if (_cursor.isNull(_cursorIndexOfHostPackage)) {
          _tmpHostPackage = null
        } else {
          _tmpHostPackage = _cursor.getString(_cursorIndexOfHostPackage)
        }
        // versionCode keeps NULL as null here as well, because its value is a Long?.
        val _tmpVersionCode: Long?
        if (_cursor.isNull(_cursorIndexOfVersionCode)) {
          _tmpVersionCode = null
        } else {
          _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode)
        }
        val _tmpName: String?
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName)
        }
        val _tmpUrl: String?
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl)
        }
        val _tmpSubDomain: String?
        if (_cursor.isNull(_cursorIndexOfSubDomain)) {
          _tmpSubDomain = null
        } else {
          _tmpSubDomain = _cursor.getString(_cursorIndexOfSubDomain)
        }
        val _tmpDomain: String?
        if (_cursor.isNull(_cursorIndexOfDomain)) {
          _tmpDomain = null
        } else {
          _tmpDomain = _cursor.getString(_cursorIndexOfDomain)
        }
        val _tmpAvailable: Int
        _tmpAvailable = _cursor.getInt(_cursorIndexOfAvailable)
        val _tmpIsParamsSendToSeedling: Int
        _tmpIsParamsSendToSeedling = _cursor.getInt(_cursorIndexOfIsParamsSendToSeedling)
        val _tmpPolicyName: String?
        if (_cursor.isNull(_cursorIndexOfPolicyName)) {
          _tmpPolicyName = null
        } else {
          _tmpPolicyName = _cursor.getString(_cursorIndexOfPolicyName)
        }
        val _tmpCannotFenroLia: Int
        _tmpCannotFenroLia = _cursor.getInt(_cursorIndexOfCannotFenroLia)
        val _tmpIntentCategory: Int
        _tmpIntentCategory = _cursor.getInt(_cursorIndexOfIntentCategory)
        val _tmpExpireTime: Long
        _tmpExpireTime = _cursor.getLong(_cursorIndexOfExpireTime)
        val _tmpCreateTime: Long
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime)
        val _tmpForceRebuildSeedling: Int
        _tmpForceRebuildSeedling = _cursor.getInt(_cursorIndexOfForceRebuildSeedling)
        val _tmpSeedlingUiPolicy: Int
        _tmpSeedlingUiPolicy = _cursor.getInt(_cursorIndexOfSeedlingUiPolicy)
        val _tmpServiceCategory: Int
        _tmpServiceCategory = _cursor.getInt(_cursorIndexOfServiceCategory)
        val _tmpChannelType: Int
        _tmpChannelType = _cursor.getInt(_cursorIndexOfChannelType)
        val _tmpRebootClean: Int
        _tmpRebootClean = _cursor.getInt(_cursorIndexOfRebootClean)
        val _tmpSeedlingType: Int
        _tmpSeedlingType = _cursor.getInt(_cursorIndexOfSeedlingType)
        val _tmpUseTemplate: Int
        _tmpUseTemplate = _cursor.getInt(_cursorIndexOfUseTemplate)
        val _tmpSortable: Int
        _tmpSortable = _cursor.getInt(_cursorIndexOfSortable)
        val _tmpSeedlingCardOptions: String?
        if (_cursor.isNull(_cursorIndexOfSeedlingCardOptions)) {
          _tmpSeedlingCardOptions = null
        } else {
          _tmpSeedlingCardOptions = _cursor.getString(_cursorIndexOfSeedlingCardOptions)
        }
        val _tmpBusinessData: String?
        if (_cursor.isNull(_cursorIndexOfBusinessData)) {
          _tmpBusinessData = null
        } else {
          _tmpBusinessData = _cursor.getString(_cursorIndexOfBusinessData)
        }
        val _tmpIntentParams: String?
        if (_cursor.isNull(_cursorIndexOfIntentParams)) {
          _tmpIntentParams = null
        } else {
          _tmpIntentParams = _cursor.getString(_cursorIndexOfIntentParams)
        }
        // instanceId is read as a nullable Long, the same as in the other readers.
        val _tmpInstanceId: Long?
        if (_cursor.isNull(_cursorIndexOfInstanceId)) {
          _tmpInstanceId = null
        } else {
          _tmpInstanceId = _cursor.getLong(_cursorIndexOfInstanceId)
        }
        val _tmpAction: String?
        if (_cursor.isNull(_cursorIndexOfAction)) {
          _tmpAction = null
        } else {
          _tmpAction = _cursor.getString(_cursorIndexOfAction)
        }
        val _tmpExtInfo: String?
        if (_cursor.isNull(_cursorIndexOfExtInfo)) {
          _tmpExtInfo = null
        } else {
          _tmpExtInfo = _cursor.getString(_cursorIndexOfExtInfo)
        }
        // storeTime is nullable, so its isNull check decides between null and getLong.
        val _tmpStoreTime: Long?
        if (_cursor.isNull(_cursorIndexOfStoreTime)) {
          _tmpStoreTime = null
        } else {
          _tmpStoreTime = _cursor.getLong(_cursorIndexOfStoreTime)
        }
        val _tmpUtrace_context: String?
        if (_cursor.isNull(_cursorIndexOfUtraceContext)) {
          _tmpUtrace_context = null
        } else {
          _tmpUtrace_context = _cursor.getString(_cursorIndexOfUtraceContext)
        }
        val _tmpCard_configs: String?
        if (_cursor.isNull(_cursorIndexOfCardConfigs)) {
          _tmpCard_configs = null
        } else {
          _tmpCard_configs = _cursor.getString(_cursorIndexOfCardConfigs)
        }
        val _tmpSgExtraInfo: String?
        if (_cursor.isNull(_cursorIndexOfSgExtraInfo)) {
          _tmpSgExtraInfo = null
        } else {
          _tmpSgExtraInfo = _cursor.getString(_cursorIndexOfSgExtraInfo)
        }
        // encrypt_mark is passed through as an Int without any transformation.
        val _tmpEncrypt_mark: Int
        _tmpEncrypt_mark = _cursor.getInt(_cursorIndexOfEncryptMark)
        val _tmpIsSupportMultiInstance: Int
        _tmpIsSupportMultiInstance = _cursor.getInt(_cursorIndexOfIsSupportMultiInstance)
        val _tmpPlatformVersion: Long
        // platformVersion is read as a non-null Long.
        _tmpPlatformVersion = _cursor.getLong(_cursorIndexOfPlatformVersion)
        val _tmpSystemStartBootTime: Long
        _tmpSystemStartBootTime = _cursor.getLong(_cursorIndexOfSystemStartBootTime)
        // Built from the same 45 values in the same positional order as in the other readers.
        _item_1 =
            SystemResultEntity(_tmpServiceId,_tmpServiceInstanceId,_tmpCardType,_tmpSize,_tmpScore,_tmpSupportEntry,_tmpParam,_tmpTimestamp,_tmpIntentSrc,_tmpCapabilityID,_tmpHostPackage,_tmpVersionCode,_tmpName,_tmpUrl,_tmpSubDomain,_tmpDomain,_tmpAvailable,_tmpIsParamsSendToSeedling,_tmpPolicyName,_tmpCannotFenroLia,_tmpIntentCategory,_tmpExpireTime,_tmpCreateTime,_tmpForceRebuildSeedling,_tmpSeedlingUiPolicy,_tmpServiceCategory,_tmpChannelType,_tmpRebootClean,_tmpSeedlingType,_tmpUseTemplate,_tmpSortable,_tmpSeedlingCardOptions,_tmpBusinessData,_tmpIntentParams,_tmpInstanceId,_tmpAction,_tmpExtInfo,_tmpStoreTime,_tmpUtrace_context,_tmpCard_configs,_tmpSgExtraInfo,_tmpEncrypt_mark,_tmpIsSupportMultiInstance,_tmpPlatformVersion,_tmpSystemStartBootTime)
        // Added in cursor order; no sorting or de-duplication happens here.
        _result.add(_item_1)
      }
      return _result
    } finally {
      // Closed before the query object is released, as in the other readers.
      _cursor.close()
      // Returns the query object to Room's pool once the cursor is closed.
      _statement.release()
    }
  }

  /**
   * Returns the first row whose serviceId equals the argument, or null when no row matches. A null
   * argument is bound as NULL, and because serviceId = NULL is never true in SQL, a null argument
   * always yields null.
   */
  public override fun getSystemResultById(serviceId: String?): SystemResultEntity? {
    // A single placeholder compared with =, so one bound argument fills it.
    val _sql: String = "select * from system_decision_result where serviceId = ?"
    // Acquired with room for exactly one argument.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    // A null serviceId goes to bindNull; the = comparison then matches no row.
    if (serviceId == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, serviceId)
    }
    // Checked after the argument is bound and before the cursor is opened.
    __db.assertNotSuspendingTransaction()
    // The cursor may hold more than one row; only the first is used below.
    val _cursor: Cursor = query(__db, _statement, false)
    try {
      // Same by-name lookups as in the list readers, done once even though at most one row is
      // mapped.
      val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
      val _cursorIndexOfServiceInstanceId: Int = getColumnIndexOrThrow(_cursor,
          "serviceInstanceId")
      val _cursorIndexOfCardType: Int = getColumnIndexOrThrow(_cursor, "cardType")
      val _cursorIndexOfSize: Int = getColumnIndexOrThrow(_cursor, "size")
      val _cursorIndexOfScore: Int = getColumnIndexOrThrow(_cursor, "score")
      val _cursorIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "support_entry")
      val _cursorIndexOfParam: Int = getColumnIndexOrThrow(_cursor, "param")
      val _cursorIndexOfTimestamp: Int = getColumnIndexOrThrow(_cursor, "timestamp")
      val _cursorIndexOfIntentSrc: Int = getColumnIndexOrThrow(_cursor, "intentSrc")
      val _cursorIndexOfCapabilityID: Int = getColumnIndexOrThrow(_cursor, "capabilityID")
      val _cursorIndexOfHostPackage: Int = getColumnIndexOrThrow(_cursor, "hostPackage")
      val _cursorIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
      val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
      val _cursorIndexOfSubDomain: Int = getColumnIndexOrThrow(_cursor, "subDomain")
      val _cursorIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
      val _cursorIndexOfAvailable: Int = getColumnIndexOrThrow(_cursor, "available")
      val _cursorIndexOfIsParamsSendToSeedling: Int = getColumnIndexOrThrow(_cursor,
          "isParamsSendToSeedling")
      val _cursorIndexOfPolicyName: Int = getColumnIndexOrThrow(_cursor, "policyName")
      val _cursorIndexOfCannotFenroLia: Int = getColumnIndexOrThrow(_cursor,
          "cannotFenroLia")
      val _cursorIndexOfIntentCategory: Int = getColumnIndexOrThrow(_cursor, "intentCategory")
      val _cursorIndexOfExpireTime: Int = getColumnIndexOrThrow(_cursor, "expireTime")
      val _cursorIndexOfCreateTime: Int = getColumnIndexOrThrow(_cursor, "createTime")
      val _cursorIndexOfForceRebuildSeedling: Int = getColumnIndexOrThrow(_cursor,
          "forceRebuildSeedling")
      val _cursorIndexOfSeedlingUiPolicy: Int = getColumnIndexOrThrow(_cursor, "seedlingUiPolicy")
      val _cursorIndexOfServiceCategory: Int = getColumnIndexOrThrow(_cursor, "serviceCategory")
      val _cursorIndexOfChannelType: Int = getColumnIndexOrThrow(_cursor, "channelType")
      val _cursorIndexOfRebootClean: Int = getColumnIndexOrThrow(_cursor, "rebootClean")
      val _cursorIndexOfSeedlingType: Int = getColumnIndexOrThrow(_cursor, "seedlingType")
      val _cursorIndexOfUseTemplate: Int = getColumnIndexOrThrow(_cursor, "useTemplate")
      val _cursorIndexOfSortable: Int = getColumnIndexOrThrow(_cursor, "sortable")
      val _cursorIndexOfSeedlingCardOptions: Int = getColumnIndexOrThrow(_cursor,
          "seedlingCardOptions")
      val _cursorIndexOfBusinessData: Int = getColumnIndexOrThrow(_cursor, "businessData")
      val _cursorIndexOfIntentParams: Int = getColumnIndexOrThrow(_cursor, "intent_params")
      val _cursorIndexOfInstanceId: Int = getColumnIndexOrThrow(_cursor, "instanceId")
      val _cursorIndexOfAction: Int = getColumnIndexOrThrow(_cursor, "action")
      val _cursorIndexOfExtInfo: Int = getColumnIndexOrThrow(_cursor, "extInfo")
      val _cursorIndexOfStoreTime: Int = getColumnIndexOrThrow(_cursor, "storeTime")
      val _cursorIndexOfUtraceContext: Int = getColumnIndexOrThrow(_cursor, "utrace_context")
      val _cursorIndexOfCardConfigs: Int = getColumnIndexOrThrow(_cursor, "card_configs")
      val _cursorIndexOfSgExtraInfo: Int = getColumnIndexOrThrow(_cursor, "sgExtraInfo")
      val _cursorIndexOfEncryptMark: Int = getColumnIndexOrThrow(_cursor, "encrypt_mark")
      val _cursorIndexOfIsSupportMultiInstance: Int = getColumnIndexOrThrow(_cursor,
          "isSupportMultiInstance")
      val _cursorIndexOfPlatformVersion: Int = getColumnIndexOrThrow(_cursor, "platformVersion")
      val _cursorIndexOfSystemStartBootTime: Int = getColumnIndexOrThrow(_cursor,
          "systemStartBootTime")
      // A single result instead of a list: at most one entity is built.
      val _result: SystemResultEntity?
      if (_cursor.moveToFirst()) {
        // The first row is read column by column exactly like one loop pass in the list readers.
        val _tmpServiceId: String?
        if (_cursor.isNull(_cursorIndexOfServiceId)) {
          _tmpServiceId = null
        } else {
          _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
        }
        val _tmpServiceInstanceId: String?
        if (_cursor.isNull(_cursorIndexOfServiceInstanceId)) {
          _tmpServiceInstanceId = null
        } else {
          _tmpServiceInstanceId = _cursor.getString(_cursorIndexOfServiceInstanceId)
        }
        val _tmpCardType: Int
        _tmpCardType = _cursor.getInt(_cursorIndexOfCardType)
        val _tmpSize: String?
        if (_cursor.isNull(_cursorIndexOfSize)) {
          _tmpSize = null
        } else {
          _tmpSize = _cursor.getString(_cursorIndexOfSize)
        }
        val _tmpScore: Float
        _tmpScore = _cursor.getFloat(_cursorIndexOfScore)
        val _tmpSupportEntry: Int
        _tmpSupportEntry = _cursor.getInt(_cursorIndexOfSupportEntry)
        val _tmpParam: String?
        if (_cursor.isNull(_cursorIndexOfParam)) {
          _tmpParam = null
        } else {
          _tmpParam = _cursor.getString(_cursorIndexOfParam)
        }
        val _tmpTimestamp: Long
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp)
        val _tmpIntentSrc: String?
        if (_cursor.isNull(_cursorIndexOfIntentSrc)) {
          _tmpIntentSrc = null
        } else {
          _tmpIntentSrc = _cursor.getString(_cursorIndexOfIntentSrc)
        }
        val _tmpCapabilityID: String?
        if (_cursor.isNull(_cursorIndexOfCapabilityID)) {
          _tmpCapabilityID = null
        } else {
          _tmpCapabilityID = _cursor.getString(_cursorIndexOfCapabilityID)
        }
        val _tmpHostPackage: String?
        if (_cursor.isNull(_cursorIndexOfHostPackage)) {
          _tmpHostPackage = null
        } else {
          _tmpHostPackage = _cursor.getString(_cursorIndexOfHostPackage)
        }
        val _tmpVersionCode: Long?
        if (_cursor.isNull(_cursorIndexOfVersionCode)) {
          _tmpVersionCode = null
        } else {
          _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode)
        }
        val _tmpName: String?
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName)
        }
        val _tmpUrl: String?
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl)
        }
        val _tmpSubDomain: String?
        if (_cursor.isNull(_cursorIndexOfSubDomain)) {
          _tmpSubDomain = null
        } else {
          _tmpSubDomain = _cursor.getString(_cursorIndexOfSubDomain)
        }
        val _tmpDomain: String?
        if (_cursor.isNull(_cursorIndexOfDomain)) {
          _tmpDomain = null
        } else {
          _tmpDomain = _cursor.getString(_cursorIndexOfDomain)
        }
        val _tmpAvailable: Int
        _tmpAvailable = _cursor.getInt(_cursorIndexOfAvailable)
        val _tmpIsParamsSendToSeedling: Int
        _tmpIsParamsSendToSeedling = _cursor.getInt(_cursorIndexOfIsParamsSendToSeedling)
        val _tmpPolicyName: String?
        if (_cursor.isNull(_cursorIndexOfPolicyName)) {
          _tmpPolicyName = null
        } else {
          _tmpPolicyName = _cursor.getString(_cursorIndexOfPolicyName)
        }
        val _tmpCannotFenroLia: Int
        _tmpCannotFenroLia = _cursor.getInt(_cursorIndexOfCannotFenroLia)
        val _tmpIntentCategory: Int
        _tmpIntentCategory = _cursor.getInt(_cursorIndexOfIntentCategory)
        val _tmpExpireTime: Long
        _tmpExpireTime = _cursor.getLong(_cursorIndexOfExpireTime)
        val _tmpCreateTime: Long
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime)
        val _tmpForceRebuildSeedling: Int
        _tmpForceRebuildSeedling = _cursor.getInt(_cursorIndexOfForceRebuildSeedling)
        val _tmpSeedlingUiPolicy: Int
        _tmpSeedlingUiPolicy = _cursor.getInt(_cursorIndexOfSeedlingUiPolicy)
        val _tmpServiceCategory: Int
        _tmpServiceCategory = _cursor.getInt(_cursorIndexOfServiceCategory)
        val _tmpChannelType: Int
        _tmpChannelType = _cursor.getInt(_cursorIndexOfChannelType)
        val _tmpRebootClean: Int
        _tmpRebootClean = _cursor.getInt(_cursorIndexOfRebootClean)
        val _tmpSeedlingType: Int
        _tmpSeedlingType = _cursor.getInt(_cursorIndexOfSeedlingType)
        val _tmpUseTemplate: Int
        _tmpUseTemplate = _cursor.getInt(_cursorIndexOfUseTemplate)
        val _tmpSortable: Int
        _tmpSortable = _cursor.getInt(_cursorIndexOfSortable)
        val _tmpSeedlingCardOptions: String?
        if (_cursor.isNull(_cursorIndexOfSeedlingCardOptions)) {
          _tmpSeedlingCardOptions = null
        } else {
          _tmpSeedlingCardOptions = _cursor.getString(_cursorIndexOfSeedlingCardOptions)
        }
        val _tmpBusinessData: String?
        if (_cursor.isNull(_cursorIndexOfBusinessData)) {
          _tmpBusinessData = null
        } else {
          _tmpBusinessData = _cursor.getString(_cursorIndexOfBusinessData)
        }
        val _tmpIntentParams: String?
        if (_cursor.isNull(_cursorIndexOfIntentParams)) {
          _tmpIntentParams = null
        } else {
          _tmpIntentParams = _cursor.getString(_cursorIndexOfIntentParams)
        }
        val _tmpInstanceId: Long?
        if (_cursor.isNull(_cursorIndexOfInstanceId)) {
          _tmpInstanceId = null
        } else {
          _tmpInstanceId = _cursor.getLong(_cursorIndexOfInstanceId)
        }
        val _tmpAction: String?
        if (_cursor.isNull(_cursorIndexOfAction)) {
          _tmpAction = null
        } else {
          _tmpAction = _cursor.getString(_cursorIndexOfAction)
        }
        val _tmpExtInfo: String?
        if (_cursor.isNull(_cursorIndexOfExtInfo)) {
          _tmpExtInfo = null
        } else {
          _tmpExtInfo = _cursor.getString(_cursorIndexOfExtInfo)
        }
        val _tmpStoreTime: Long?
        if (_cursor.isNull(_cursorIndexOfStoreTime)) {
          _tmpStoreTime = null
        } else {
          _tmpStoreTime = _cursor.getLong(_cursorIndexOfStoreTime)
        }
        val _tmpUtrace_context: String?
        if (_cursor.isNull(_cursorIndexOfUtraceContext)) {
          _tmpUtrace_context = null
        } else {
          _tmpUtrace_context = _cursor.getString(_cursorIndexOfUtraceContext)
        }
        val _tmpCard_configs: String?
        if (_cursor.isNull(_cursorIndexOfCardConfigs)) {
          _tmpCard_configs = null
        } else {
          _tmpCard_configs = _cursor.getString(_cursorIndexOfCardConfigs)
        }
        val _tmpSgExtraInfo: String?
        if (_cursor.isNull(_cursorIndexOfSgExtraInfo)) {
          _tmpSgExtraInfo = null
        } else {
          _tmpSgExtraInfo = _cursor.getString(_cursorIndexOfSgExtraInfo)
        }
        val _tmpEncrypt_mark: Int
        _tmpEncrypt_mark = _cursor.getInt(_cursorIndexOfEncryptMark)
        val _tmpIsSupportMultiInstance: Int
        _tmpIsSupportMultiInstance = _cursor.getInt(_cursorIndexOfIsSupportMultiInstance)
        val _tmpPlatformVersion: Long
        _tmpPlatformVersion = _cursor.getLong(_cursorIndexOfPlatformVersion)
        val _tmpSystemStartBootTime: Long
        _tmpSystemStartBootTime = _cursor.getLong(_cursorIndexOfSystemStartBootTime)
        // The same positional 45-argument construction as in the list readers, done once for the
        // first row.
        _result =
            SystemResultEntity(_tmpServiceId,_tmpServiceInstanceId,_tmpCardType,_tmpSize,_tmpScore,_tmpSupportEntry,_tmpParam,_tmpTimestamp,_tmpIntentSrc,_tmpCapabilityID,_tmpHostPackage,_tmpVersionCode,_tmpName,_tmpUrl,_tmpSubDomain,_tmpDomain,_tmpAvailable,_tmpIsParamsSendToSeedling,_tmpPolicyName,_tmpCannotFenroLia,_tmpIntentCategory,_tmpExpireTime,_tmpCreateTime,_tmpForceRebuildSeedling,_tmpSeedlingUiPolicy,_tmpServiceCategory,_tmpChannelType,_tmpRebootClean,_tmpSeedlingType,_tmpUseTemplate,_tmpSortable,_tmpSeedlingCardOptions,_tmpBusinessData,_tmpIntentParams,_tmpInstanceId,_tmpAction,_tmpExtInfo,_tmpStoreTime,_tmpUtrace_context,_tmpCard_configs,_tmpSgExtraInfo,_tmpEncrypt_mark,_tmpIsSupportMultiInstance,_tmpPlatformVersion,_tmpSystemStartBootTime)
      } else {
        // No matching row: the method returns null rather than throwing.
        _result = null
      }
      // Returned from inside try, so the cleanup in finally still runs.
      return _result
    } finally {
      // Closed on both outcomes, found or not found.
      _cursor.close()
      // The query object goes back to the pool after the cursor is closed.
      _statement.release()
    }
  }

  /**
   * Returns every row whose hostPackage equals the argument. A null hostPackage is bound as NULL,
   * and hostPackage = NULL matches nothing, so the result is then an empty list, even for rows
   * whose hostPackage column is NULL.
   */
  public override fun getSystemResultsByHostPackage(hostPackage: String?): List<SystemResultEntity> {
    // One placeholder, compared with =; the trailing space in the text does not change the query.
    val _sql: String = "select * from system_decision_result where hostPackage =? "
    // Sized for the single hostPackage argument.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    // A null argument goes through bindNull; see the method comment for its effect on the result.
    if (hostPackage == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, hostPackage)
    }
    // Checked before the cursor is opened, after binding.
    __db.assertNotSuspendingTransaction()
    // Returns only rows whose hostPackage equals the bound text.
    val _cursor: Cursor = query(__db, _statement, false)
    try {
      // Same 45 lookups; they throw before any row is read if a column is missing.
      val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
      val _cursorIndexOfServiceInstanceId: Int = getColumnIndexOrThrow(_cursor,
          "serviceInstanceId")
      val _cursorIndexOfCardType: Int = getColumnIndexOrThrow(_cursor, "cardType")
      val _cursorIndexOfSize: Int = getColumnIndexOrThrow(_cursor, "size")
      val _cursorIndexOfScore: Int = getColumnIndexOrThrow(_cursor, "score")
      val _cursorIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "support_entry")
      val _cursorIndexOfParam: Int = getColumnIndexOrThrow(_cursor, "param")
      val _cursorIndexOfTimestamp: Int = getColumnIndexOrThrow(_cursor, "timestamp")
      val _cursorIndexOfIntentSrc: Int = getColumnIndexOrThrow(_cursor, "intentSrc")
      val _cursorIndexOfCapabilityID: Int = getColumnIndexOrThrow(_cursor, "capabilityID")
      val _cursorIndexOfHostPackage: Int = getColumnIndexOrThrow(_cursor, "hostPackage")
      val _cursorIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
      val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
      val _cursorIndexOfSubDomain: Int = getColumnIndexOrThrow(_cursor, "subDomain")
      val _cursorIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
      val _cursorIndexOfAvailable: Int = getColumnIndexOrThrow(_cursor, "available")
      val _cursorIndexOfIsParamsSendToSeedling: Int = getColumnIndexOrThrow(_cursor,
          "isParamsSendToSeedling")
      val _cursorIndexOfPolicyName: Int = getColumnIndexOrThrow(_cursor, "policyName")
      val _cursorIndexOfCannotFenroLia: Int = getColumnIndexOrThrow(_cursor,
          "cannotFenroLia")
      val _cursorIndexOfIntentCategory: Int = getColumnIndexOrThrow(_cursor, "intentCategory")
      val _cursorIndexOfExpireTime: Int = getColumnIndexOrThrow(_cursor, "expireTime")
      val _cursorIndexOfCreateTime: Int = getColumnIndexOrThrow(_cursor, "createTime")
      val _cursorIndexOfForceRebuildSeedling: Int = getColumnIndexOrThrow(_cursor,
          "forceRebuildSeedling")
      val _cursorIndexOfSeedlingUiPolicy: Int = getColumnIndexOrThrow(_cursor, "seedlingUiPolicy")
      val _cursorIndexOfServiceCategory: Int = getColumnIndexOrThrow(_cursor, "serviceCategory")
      val _cursorIndexOfChannelType: Int = getColumnIndexOrThrow(_cursor, "channelType")
      val _cursorIndexOfRebootClean: Int = getColumnIndexOrThrow(_cursor, "rebootClean")
      val _cursorIndexOfSeedlingType: Int = getColumnIndexOrThrow(_cursor, "seedlingType")
      val _cursorIndexOfUseTemplate: Int = getColumnIndexOrThrow(_cursor, "useTemplate")
      val _cursorIndexOfSortable: Int = getColumnIndexOrThrow(_cursor, "sortable")
      val _cursorIndexOfSeedlingCardOptions: Int = getColumnIndexOrThrow(_cursor,
          "seedlingCardOptions")
      val _cursorIndexOfBusinessData: Int = getColumnIndexOrThrow(_cursor, "businessData")
      val _cursorIndexOfIntentParams: Int = getColumnIndexOrThrow(_cursor, "intent_params")
      val _cursorIndexOfInstanceId: Int = getColumnIndexOrThrow(_cursor, "instanceId")
      val _cursorIndexOfAction: Int = getColumnIndexOrThrow(_cursor, "action")
      val _cursorIndexOfExtInfo: Int = getColumnIndexOrThrow(_cursor, "extInfo")
      val _cursorIndexOfStoreTime: Int = getColumnIndexOrThrow(_cursor, "storeTime")
      val _cursorIndexOfUtraceContext: Int = getColumnIndexOrThrow(_cursor, "utrace_context")
      val _cursorIndexOfCardConfigs: Int = getColumnIndexOrThrow(_cursor, "card_configs")
      val _cursorIndexOfSgExtraInfo: Int = getColumnIndexOrThrow(_cursor, "sgExtraInfo")
      val _cursorIndexOfEncryptMark: Int = getColumnIndexOrThrow(_cursor, "encrypt_mark")
      val _cursorIndexOfIsSupportMultiInstance: Int = getColumnIndexOrThrow(_cursor,
          "isSupportMultiInstance")
      val _cursorIndexOfPlatformVersion: Int = getColumnIndexOrThrow(_cursor, "platformVersion")
      val _cursorIndexOfSystemStartBootTime: Int = getColumnIndexOrThrow(_cursor,
          "systemStartBootTime")
      // Presized from getCount, the number of rows with that hostPackage.
      val _result: ArrayList<SystemResultEntity> = ArrayList<SystemResultEntity>(_cursor.getCount())
      // One pass per matching row; with no match the list stays empty.
      while (_cursor.moveToNext()) {
        val _item: SystemResultEntity
        val _tmpServiceId: String?
        if (_cursor.isNull(_cursorIndexOfServiceId)) {
          _tmpServiceId = null
        } else {
          _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
        }
        val _tmpServiceInstanceId: String?
        if (_cursor.isNull(_cursorIndexOfServiceInstanceId)) {
          _tmpServiceInstanceId = null
        } else {
          _tmpServiceInstanceId = _cursor.getString(_cursorIndexOfServiceInstanceId)
        }
        val _tmpCardType: Int
        _tmpCardType = _cursor.getInt(_cursorIndexOfCardType)
        val _tmpSize: String?
        if (_cursor.isNull(_cursorIndexOfSize)) {
          _tmpSize = null
        } else {
          _tmpSize = _cursor.getString(_cursorIndexOfSize)
        }
        val _tmpScore: Float
        _tmpScore = _cursor.getFloat(_cursorIndexOfScore)
        val _tmpSupportEntry: Int
        _tmpSupportEntry = _cursor.getInt(_cursorIndexOfSupportEntry)
        val _tmpParam: String?
        if (_cursor.isNull(_cursorIndexOfParam)) {
          _tmpParam = null
        } else {
          _tmpParam = _cursor.getString(_cursorIndexOfParam)
        }
        val _tmpTimestamp: Long
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp)
        val _tmpIntentSrc: String?
        if (_cursor.isNull(_cursorIndexOfIntentSrc)) {
          _tmpIntentSrc = null
        } else {
          _tmpIntentSrc = _cursor.getString(_cursorIndexOfIntentSrc)
        }
        val _tmpCapabilityID: String?
        if (_cursor.isNull(_cursorIndexOfCapabilityID)) {
          _tmpCapabilityID = null
        } else {
          _tmpCapabilityID = _cursor.getString(_cursorIndexOfCapabilityID)
        }
        // Every returned row holds the queried hostPackage here, since the SQL filtered on it.
        val _tmpHostPackage: String?
        if (_cursor.isNull(_cursorIndexOfHostPackage)) {
          _tmpHostPackage = null
        } else {
          _tmpHostPackage = _cursor.getString(_cursorIndexOfHostPackage)
        }
        val _tmpVersionCode: Long?
        if (_cursor.isNull(_cursorIndexOfVersionCode)) {
          _tmpVersionCode = null
        } else {
          _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode)
        }
        val _tmpName: String?
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName)
        }
        val _tmpUrl: String?
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl)
        }
        val _tmpSubDomain: String?
        if (_cursor.isNull(_cursorIndexOfSubDomain)) {
          _tmpSubDomain = null
        } else {
          _tmpSubDomain = _cursor.getString(_cursorIndexOfSubDomain)
        }
        val _tmpDomain: String?
        if (_cursor.isNull(_cursorIndexOfDomain)) {
          _tmpDomain = null
        } else {
          _tmpDomain = _cursor.getString(_cursorIndexOfDomain)
        }
        val _tmpAvailable: Int
        _tmpAvailable = _cursor.getInt(_cursorIndexOfAvailable)
        val _tmpIsParamsSendToSeedling: Int
        _tmpIsParamsSendToSeedling = _cursor.getInt(_cursorIndexOfIsParamsSendToSeedling)
        val _tmpPolicyName: String?
        if (_cursor.isNull(_cursorIndexOfPolicyName)) {
          _tmpPolicyName = null
        } else {
          _tmpPolicyName = _cursor.getString(_cursorIndexOfPolicyName)
        }
        val _tmpCannotFenroLia: Int
        _tmpCannotFenroLia = _cursor.getInt(_cursorIndexOfCannotFenroLia)
        val _tmpIntentCategory: Int
        _tmpIntentCategory = _cursor.getInt(_cursorIndexOfIntentCategory)
        val _tmpExpireTime: Long
        _tmpExpireTime = _cursor.getLong(_cursorIndexOfExpireTime)
        val _tmpCreateTime: Long
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime)
        val _tmpForceRebuildSeedling: Int
        _tmpForceRebuildSeedling = _cursor.getInt(_cursorIndexOfForceRebuildSeedling)
        val _tmpSeedlingUiPolicy: Int
        _tmpSeedlingUiPolicy = _cursor.getInt(_cursorIndexOfSeedlingUiPolicy)
        val _tmpServiceCategory: Int
        _tmpServiceCategory = _cursor.getInt(_cursorIndexOfServiceCategory)
        val _tmpChannelType: Int
        _tmpChannelType = _cursor.getInt(_cursorIndexOfChannelType)
        val _tmpRebootClean: Int
        _tmpRebootClean = _cursor.getInt(_cursorIndexOfRebootClean)
        val _tmpSeedlingType: Int
        _tmpSeedlingType = _cursor.getInt(_cursorIndexOfSeedlingType)
        val _tmpUseTemplate: Int
        _tmpUseTemplate = _cursor.getInt(_cursorIndexOfUseTemplate)
        val _tmpSortable: Int
        _tmpSortable = _cursor.getInt(_cursorIndexOfSortable)
        val _tmpSeedlingCardOptions: String?
        if (_cursor.isNull(_cursorIndexOfSeedlingCardOptions)) {
          _tmpSeedlingCardOptions = null
        } else {
          _tmpSeedlingCardOptions = _cursor.getString(_cursorIndexOfSeedlingCardOptions)
        }
        val _tmpBusinessData: String?
        if (_cursor.isNull(_cursorIndexOfBusinessData)) {
          _tmpBusinessData = null
        } else {
          _tmpBusinessData = _cursor.getString(_cursorIndexOfBusinessData)
        }
        val _tmpIntentParams: String?
        if (_cursor.isNull(_cursorIndexOfIntentParams)) {
          _tmpIntentParams = null
        } else {
          _tmpIntentParams = _cursor.getString(_cursorIndexOfIntentParams)
        }
        val _tmpInstanceId: Long?
        if (_cursor.isNull(_cursorIndexOfInstanceId)) {
          _tmpInstanceId = null
        } else {
          _tmpInstanceId = _cursor.getLong(_cursorIndexOfInstanceId)
        }
        val _tmpAction: String?
        if (_cursor.isNull(_cursorIndexOfAction)) {
          _tmpAction = null
        } else {
          _tmpAction = _cursor.getString(_cursorIndexOfAction)
        }
        val _tmpExtInfo: String?
        if (_cursor.isNull(_cursorIndexOfExtInfo)) {
          _tmpExtInfo = null
        } else {
          _tmpExtInfo = _cursor.getString(_cursorIndexOfExtInfo)
        }
        val _tmpStoreTime: Long?
        if (_cursor.isNull(_cursorIndexOfStoreTime)) {
          _tmpStoreTime = null
        } else {
          _tmpStoreTime = _cursor.getLong(_cursorIndexOfStoreTime)
        }
        val _tmpUtrace_context: String?
        if (_cursor.isNull(_cursorIndexOfUtraceContext)) {
          _tmpUtrace_context = null
        } else {
          _tmpUtrace_context = _cursor.getString(_cursorIndexOfUtraceContext)
        }
        val _tmpCard_configs: String?
        if (_cursor.isNull(_cursorIndexOfCardConfigs)) {
          _tmpCard_configs = null
        } else {
          _tmpCard_configs = _cursor.getString(_cursorIndexOfCardConfigs)
        }
        val _tmpSgExtraInfo: String?
        if (_cursor.isNull(_cursorIndexOfSgExtraInfo)) {
          _tmpSgExtraInfo = null
        } else {
          _tmpSgExtraInfo = _cursor.getString(_cursorIndexOfSgExtraInfo)
        }
        val _tmpEncrypt_mark: Int
        _tmpEncrypt_mark = _cursor.getInt(_cursorIndexOfEncryptMark)
        val _tmpIsSupportMultiInstance: Int
        _tmpIsSupportMultiInstance = _cursor.getInt(_cursorIndexOfIsSupportMultiInstance)
        val _tmpPlatformVersion: Long
        _tmpPlatformVersion = _cursor.getLong(_cursorIndexOfPlatformVersion)
        val _tmpSystemStartBootTime: Long
        _tmpSystemStartBootTime = _cursor.getLong(_cursorIndexOfSystemStartBootTime)
        // Positional arguments in the same order as in every other reader in this class.
        _item =
            SystemResultEntity(_tmpServiceId,_tmpServiceInstanceId,_tmpCardType,_tmpSize,_tmpScore,_tmpSupportEntry,_tmpParam,_tmpTimestamp,_tmpIntentSrc,_tmpCapabilityID,_tmpHostPackage,_tmpVersionCode,_tmpName,_tmpUrl,_tmpSubDomain,_tmpDomain,_tmpAvailable,_tmpIsParamsSendToSeedling,_tmpPolicyName,_tmpCannotFenroLia,_tmpIntentCategory,_tmpExpireTime,_tmpCreateTime,_tmpForceRebuildSeedling,_tmpSeedlingUiPolicy,_tmpServiceCategory,_tmpChannelType,_tmpRebootClean,_tmpSeedlingType,_tmpUseTemplate,_tmpSortable,_tmpSeedlingCardOptions,_tmpBusinessData,_tmpIntentParams,_tmpInstanceId,_tmpAction,_tmpExtInfo,_tmpStoreTime,_tmpUtrace_context,_tmpCard_configs,_tmpSgExtraInfo,_tmpEncrypt_mark,_tmpIsSupportMultiInstance,_tmpPlatformVersion,_tmpSystemStartBootTime)
        _result.add(_item)
      }
      // A list is always returned, never null; it may be empty.
      return _result
    } finally {
      // Closed before the query object is released.
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Returns a Flow of the whole table as lists of entities. Room's createFlow runs the callable
   * when the Flow is collected and again whenever system_decision_result is reported changed, so
   * each emission is a fresh full read; nothing runs until a collector starts.
   */
  public override fun observeSystemResults(): Flow<List<SystemResultEntity>> {
    // Same SQL as getAllSystemResults, so each emission holds the same rows that
    // getAllSystemResults would return at that moment.
    val _sql: String = "select * from system_decision_result"
    // Acquired once per call to observeSystemResults, outside the callable, so every re-run of the
    // query reuses this one object; it is therefore not released after each read.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    // false means the query is not wrapped in a transaction; the table array names the only table
    // whose changes trigger a new read.
    return CoroutinesRoom.createFlow(__db, false, arrayOf("system_decision_result"),
        object : Callable<List<SystemResultEntity>> {
      // Runs on each emission; it maps rows exactly like getAllSystemResults and returns a new
      // list every time.
      public override fun call(): List<SystemResultEntity> {
        // Opens a new cursor for this run from the shared query object.
        val _cursor: Cursor = query(__db, _statement, false)
        try {
          // The column indexes are looked up again on every run, since each run opens a new
          // cursor.
          val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
          val _cursorIndexOfServiceInstanceId: Int = getColumnIndexOrThrow(_cursor,
              "serviceInstanceId")
          val _cursorIndexOfCardType: Int = getColumnIndexOrThrow(_cursor, "cardType")
          val _cursorIndexOfSize: Int = getColumnIndexOrThrow(_cursor, "size")
          val _cursorIndexOfScore: Int = getColumnIndexOrThrow(_cursor, "score")
          val _cursorIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "support_entry")
          val _cursorIndexOfParam: Int = getColumnIndexOrThrow(_cursor, "param")
          val _cursorIndexOfTimestamp: Int = getColumnIndexOrThrow(_cursor, "timestamp")
          val _cursorIndexOfIntentSrc: Int = getColumnIndexOrThrow(_cursor, "intentSrc")
          val _cursorIndexOfCapabilityID: Int = getColumnIndexOrThrow(_cursor, "capabilityID")
          val _cursorIndexOfHostPackage: Int = getColumnIndexOrThrow(_cursor, "hostPackage")
          val _cursorIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
          val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
          val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
          val _cursorIndexOfSubDomain: Int = getColumnIndexOrThrow(_cursor, "subDomain")
          val _cursorIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
          val _cursorIndexOfAvailable: Int = getColumnIndexOrThrow(_cursor, "available")
          val _cursorIndexOfIsParamsSendToSeedling: Int = getColumnIndexOrThrow(_cursor,
              "isParamsSendToSeedling")
          val _cursorIndexOfPolicyName: Int = getColumnIndexOrThrow(_cursor, "policyName")
          val _cursorIndexOfCannotFenroLia: Int = getColumnIndexOrThrow(_cursor,
              "cannotFenroLia")
          val _cursorIndexOfIntentCategory: Int = getColumnIndexOrThrow(_cursor, "intentCategory")
          val _cursorIndexOfExpireTime: Int = getColumnIndexOrThrow(_cursor, "expireTime")
          val _cursorIndexOfCreateTime: Int = getColumnIndexOrThrow(_cursor, "createTime")
          val _cursorIndexOfForceRebuildSeedling: Int = getColumnIndexOrThrow(_cursor,
              "forceRebuildSeedling")
          val _cursorIndexOfSeedlingUiPolicy: Int = getColumnIndexOrThrow(_cursor,
              "seedlingUiPolicy")
          val _cursorIndexOfServiceCategory: Int = getColumnIndexOrThrow(_cursor,
              "serviceCategory")
          val _cursorIndexOfChannelType: Int = getColumnIndexOrThrow(_cursor, "channelType")
          val _cursorIndexOfRebootClean: Int = getColumnIndexOrThrow(_cursor, "rebootClean")
          val _cursorIndexOfSeedlingType: Int = getColumnIndexOrThrow(_cursor, "seedlingType")
          val _cursorIndexOfUseTemplate: Int = getColumnIndexOrThrow(_cursor, "useTemplate")
          val _cursorIndexOfSortable: Int = getColumnIndexOrThrow(_cursor, "sortable")
          val _cursorIndexOfSeedlingCardOptions: Int = getColumnIndexOrThrow(_cursor,
              "seedlingCardOptions")
          val _cursorIndexOfBusinessData: Int = getColumnIndexOrThrow(_cursor, "businessData")
          val _cursorIndexOfIntentParams: Int = getColumnIndexOrThrow(_cursor, "intent_params")
          val _cursorIndexOfInstanceId: Int = getColumnIndexOrThrow(_cursor, "instanceId")
          val _cursorIndexOfAction: Int = getColumnIndexOrThrow(_cursor, "action")
          val _cursorIndexOfExtInfo: Int = getColumnIndexOrThrow(_cursor, "extInfo")
          val _cursorIndexOfStoreTime: Int = getColumnIndexOrThrow(_cursor, "storeTime")
          val _cursorIndexOfUtraceContext: Int = getColumnIndexOrThrow(_cursor, "utrace_context")
          val _cursorIndexOfCardConfigs: Int = getColumnIndexOrThrow(_cursor, "card_configs")
          val _cursorIndexOfSgExtraInfo: Int = getColumnIndexOrThrow(_cursor, "sgExtraInfo")
          val _cursorIndexOfEncryptMark: Int = getColumnIndexOrThrow(_cursor, "encrypt_mark")
          val _cursorIndexOfIsSupportMultiInstance: Int = getColumnIndexOrThrow(_cursor,
              "isSupportMultiInstance")
          val _cursorIndexOfPlatformVersion: Int = getColumnIndexOrThrow(_cursor,
              "platformVersion")
          val _cursorIndexOfSystemStartBootTime: Int = getColumnIndexOrThrow(_cursor,
              "systemStartBootTime")
          // Presized to this run's row count; each run builds its own list, so earlier emissions
          // are not changed.
          val _result: ArrayList<SystemResultEntity> =
              ArrayList<SystemResultEntity>(_cursor.getCount())
          // One entity per row of the current table contents.
          while (_cursor.moveToNext()) {
            val _item: SystemResultEntity
            val _tmpServiceId: String?
            if (_cursor.isNull(_cursorIndexOfServiceId)) {
              _tmpServiceId = null
            } else {
              _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
            }
            val _tmpServiceInstanceId: String?
            if (_cursor.isNull(_cursorIndexOfServiceInstanceId)) {
              _tmpServiceInstanceId = null
            } else {
              _tmpServiceInstanceId = _cursor.getString(_cursorIndexOfServiceInstanceId)
            }
            val _tmpCardType: Int
            _tmpCardType = _cursor.getInt(_cursorIndexOfCardType)
            val _tmpSize: String?
            if (_cursor.isNull(_cursorIndexOfSize)) {
              _tmpSize = null
            } else {
              _tmpSize = _cursor.getString(_cursorIndexOfSize)
            }
            val _tmpScore: Float
            _tmpScore = _cursor.getFloat(_cursorIndexOfScore)
            val _tmpSupportEntry: Int
            _tmpSupportEntry = _cursor.getInt(_cursorIndexOfSupportEntry)
            val _tmpParam: String?
            if (_cursor.isNull(_cursorIndexOfParam)) {
              _tmpParam = null
            } else {
              _tmpParam = _cursor.getString(_cursorIndexOfParam)
            }
            val _tmpTimestamp: Long
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp)
            val _tmpIntentSrc: String?
            if (_cursor.isNull(_cursorIndexOfIntentSrc)) {
              _tmpIntentSrc = null
            } else {
              _tmpIntentSrc = _cursor.getString(_cursorIndexOfIntentSrc)
            }
            val _tmpCapabilityID: String?
            if (_cursor.isNull(_cursorIndexOfCapabilityID)) {
              _tmpCapabilityID = null
            } else {
              _tmpCapabilityID = _cursor.getString(_cursorIndexOfCapabilityID)
            }
            val _tmpHostPackage: String?
            if (_cursor.isNull(_cursorIndexOfHostPackage)) {
              _tmpHostPackage = null
            } else {
              _tmpHostPackage = _cursor.getString(_cursorIndexOfHostPackage)
            }
            val _tmpVersionCode: Long?
            if (_cursor.isNull(_cursorIndexOfVersionCode)) {
              _tmpVersionCode = null
            } else {
              _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode)
            }
            val _tmpName: String?
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName)
            }
            val _tmpUrl: String?
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl)
            }
            val _tmpSubDomain: String?
            if (_cursor.isNull(_cursorIndexOfSubDomain)) {
              _tmpSubDomain = null
            } else {
              _tmpSubDomain = _cursor.getString(_cursorIndexOfSubDomain)
            }
            val _tmpDomain: String?
            if (_cursor.isNull(_cursorIndexOfDomain)) {
              _tmpDomain = null
            } else {
              _tmpDomain = _cursor.getString(_cursorIndexOfDomain)
            }
            val _tmpAvailable: Int
            _tmpAvailable = _cursor.getInt(_cursorIndexOfAvailable)
            val _tmpIsParamsSendToSeedling: Int
            _tmpIsParamsSendToSeedling = _cursor.getInt(_cursorIndexOfIsParamsSendToSeedling)
            val _tmpPolicyName: String?
            if (_cursor.isNull(_cursorIndexOfPolicyName)) {
              _tmpPolicyName = null
            } else {
              _tmpPolicyName = _cursor.getString(_cursorIndexOfPolicyName)
            }
            val _tmpCannotFenroLia: Int
            _tmpCannotFenroLia = _cursor.getInt(_cursorIndexOfCannotFenroLia)
            val _tmpIntentCategory: Int
            _tmpIntentCategory = _cursor.getInt(_cursorIndexOfIntentCategory)
            val _tmpExpireTime: Long
            _tmpExpireTime = _cursor.getLong(_cursorIndexOfExpireTime)
            val _tmpCreateTime: Long
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime)
            val _tmpForceRebuildSeedling: Int
            _tmpForceRebuildSeedling = _cursor.getInt(_cursorIndexOfForceRebuildSeedling)
            val _tmpSeedlingUiPolicy: Int
            _tmpSeedlingUiPolicy = _cursor.getInt(_cursorIndexOfSeedlingUiPolicy)
            val _tmpServiceCategory: Int
            _tmpServiceCategory = _cursor.getInt(_cursorIndexOfServiceCategory)
            val _tmpChannelType: Int
            _tmpChannelType = _cursor.getInt(_cursorIndexOfChannelType)
            val _tmpRebootClean: Int
            _tmpRebootClean = _cursor.getInt(_cursorIndexOfRebootClean)
            val _tmpSeedlingType: Int
            _tmpSeedlingType = _cursor.getInt(_cursorIndexOfSeedlingType)
            val _tmpUseTemplate: Int
            _tmpUseTemplate = _cursor.getInt(_cursorIndexOfUseTemplate)
            val _tmpSortable: Int
            _tmpSortable = _cursor.getInt(_cursorIndexOfSortable)
            val _tmpSeedlingCardOptions: String?
            if (_cursor.isNull(_cursorIndexOfSeedlingCardOptions)) {
              _tmpSeedlingCardOptions = null
            } else {
              _tmpSeedlingCardOptions = _cursor.getString(_cursorIndexOfSeedlingCardOptions)
            }
            val _tmpBusinessData: String?
            if (_cursor.isNull(_cursorIndexOfBusinessData)) {
              _tmpBusinessData = null
            } else {
              _tmpBusinessData = _cursor.getString(_cursorIndexOfBusinessData)
            }
            val _tmpIntentParams: String?
            if (_cursor.isNull(_cursorIndexOfIntentParams)) {
              _tmpIntentParams = null
            } else {
              _tmpIntentParams = _cursor.getString(_cursorIndexOfIntentParams)
            }
            // instanceId stays a nullable Long in the observed lists too.
            val _tmpInstanceId: Long?
            if (_cursor.isNull(_cursorIndexOfInstanceId)) {
              _tmpInstanceId = null
            } else {
              _tmpInstanceId = _cursor.getLong(_cursorIndexOfInstanceId)
            }
            val _tmpAction: String?
            if (_cursor.isNull(_cursorIndexOfAction)) {
              _tmpAction = null
            } else {
              _tmpAction = _cursor.getString(_cursorIndexOfAction)
            }
            val _tmpExtInfo: String?
            if (_cursor.isNull(_cursorIndexOfExtInfo)) {
              _tmpExtInfo = null
            } else {
              _tmpExtInfo = _cursor.getString(_cursorIndexOfExtInfo)
            }
            val _tmpStoreTime: Long?
            if (_cursor.isNull(_cursorIndexOfStoreTime)) {
              _tmpStoreTime = null
            } else {
              _tmpStoreTime = _cursor.getLong(_cursorIndexOfStoreTime)
            }
            val _tmpUtrace_context: String?
            if (_cursor.isNull(_cursorIndexOfUtraceContext)) {
              _tmpUtrace_context = null
            } else {
              _tmpUtrace_context = _cursor.getString(_cursorIndexOfUtraceContext)
            }
            val _tmpCard_configs: String?
            if (_cursor.isNull(_cursorIndexOfCardConfigs)) {
              _tmpCard_configs = null
            } else {
              _tmpCard_configs = _cursor.getString(_cursorIndexOfCardConfigs)
            }
            val _tmpSgExtraInfo: String?
            if (_cursor.isNull(_cursorIndexOfSgExtraInfo)) {
              _tmpSgExtraInfo = null
            } else {
              _tmpSgExtraInfo = _cursor.getString(_cursorIndexOfSgExtraInfo)
            }
            val _tmpEncrypt_mark: Int
            _tmpEncrypt_mark = _cursor.getInt(_cursorIndexOfEncryptMark)
            val _tmpIsSupportMultiInstance: Int
            _tmpIsSupportMultiInstance = _cursor.getInt(_cursorIndexOfIsSupportMultiInstance)
            val _tmpPlatformVersion: Long
            _tmpPlatformVersion = _cursor.getLong(_cursorIndexOfPlatformVersion)
            val _tmpSystemStartBootTime: Long
            _tmpSystemStartBootTime = _cursor.getLong(_cursorIndexOfSystemStartBootTime)
            // Built with the same 45 positional arguments as in the blocking readers.
            _item =
                SystemResultEntity(_tmpServiceId,_tmpServiceInstanceId,_tmpCardType,_tmpSize,_tmpScore,_tmpSupportEntry,_tmpParam,_tmpTimestamp,_tmpIntentSrc,_tmpCapabilityID,_tmpHostPackage,_tmpVersionCode,_tmpName,_tmpUrl,_tmpSubDomain,_tmpDomain,_tmpAvailable,_tmpIsParamsSendToSeedling,_tmpPolicyName,_tmpCannotFenroLia,_tmpIntentCategory,_tmpExpireTime,_tmpCreateTime,_tmpForceRebuildSeedling,_tmpSeedlingUiPolicy,_tmpServiceCategory,_tmpChannelType,_tmpRebootClean,_tmpSeedlingType,_tmpUseTemplate,_tmpSortable,_tmpSeedlingCardOptions,_tmpBusinessData,_tmpIntentParams,_tmpInstanceId,_tmpAction,_tmpExtInfo,_tmpStoreTime,_tmpUtrace_context,_tmpCard_configs,_tmpSgExtraInfo,_tmpEncrypt_mark,_tmpIsSupportMultiInstance,_tmpPlatformVersion,_tmpSystemStartBootTime)
            _result.add(_item)
          }
          // This list becomes one emission of the Flow.
          return _result
        } finally {
          // Only the cursor is closed here; the query object has to outlive this run, because the
          // next table change calls this method again with it.
          _cursor.close()
        }
      }

      // Releases the shared query once this callable is garbage-collected.
      public fun finalize() {
        // The only place the shared query object is handed back.
        _statement.release()
      }
    })
  }

  /**
   * Deletes the rows whose hostPackage is one of hostPackages, in one transaction, and returns the
   * number removed. It follows the same build, compile, bind and run steps as
   * deleteSystemResultsByIds, on a different column.
   */
  public override fun deleteByHostPackages(hostPackages: List<String>): Int {
    // Guard against a blocking call inside a suspending transaction, checked before any SQL is
    // built.
    __db.assertNotSuspendingTransaction()
    // The filter is on hostPackage, matching the column getSystemResultsByHostPackage compares
    // with =.
    val _stringBuilder: StringBuilder = StringBuilder("delete from system_decision_result where hostPackage in (")
    val _inputSize: Int = hostPackages.size
    // Two packages give hostPackage in (?,?) after the closing parenthesis.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // Compiled on every call, because the SQL text changes with the list size.
    val _stmt: SupportSQLiteStatement = __db.compileStatement(_sql)
    var _argIndex: Int = 1
    // Packages bind to placeholders 1 to n in list order; a repeated package deletes nothing
    // extra, because IN matches each row at most once.
    for (_item: String in hostPackages) {
      if (_item == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindString(_argIndex, _item)
      }
      _argIndex++
    }
    // The delete runs in its own transaction, like every write here.
    __db.beginTransaction()
    try {
      // Number of rows removed across all listed packages.
      val _result: Int = _stmt.executeUpdateDelete()
      __db.setTransactionSuccessful()
      // The return happens inside try, so endTransaction commits before the caller receives the
      // count.
      return _result
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Reads the rows whose serviceId is one of ids, the same column deleteSystemResultsByIds deletes
   * by, so the two methods address the same rows for the same list.
   */
  public override fun getSystemResultsByIds(ids: ArrayList<String>): List<SystemResultEntity> {
    val _stringBuilder: StringBuilder =
        StringBuilder("select * from system_decision_result where serviceId in (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    // Closes the IN list; the trailing space after the parenthesis does not change the query.
    _stringBuilder.append(") ")
    val _sql: String = _stringBuilder.toString()
    // Zero fixed arguments plus one per id; four ids give an argument count of 4.
    val _argCount: Int = 0 + _inputSize
    // Pooled query sized to that argument count.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount)
    var _argIndex: Int = 1
    // ids bind to placeholders 1 to n in list order.
    for (_item: String in ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex)
      } else {
        _statement.bindString(_argIndex, _item)
      }
      _argIndex++
    }
    // Checked after binding, before the cursor is opened.
    __db.assertNotSuspendingTransaction()
    // Each returned row has a serviceId equal to one of the ids.
    val _cursor: Cursor = query(__db, _statement, false)
    try {
      // Same column lookups as in every reader; a missing column throws here.
      val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
      val _cursorIndexOfServiceInstanceId: Int = getColumnIndexOrThrow(_cursor,
          "serviceInstanceId")
      val _cursorIndexOfCardType: Int = getColumnIndexOrThrow(_cursor, "cardType")
      val _cursorIndexOfSize: Int = getColumnIndexOrThrow(_cursor, "size")
      val _cursorIndexOfScore: Int = getColumnIndexOrThrow(_cursor, "score")
      val _cursorIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "support_entry")
      val _cursorIndexOfParam: Int = getColumnIndexOrThrow(_cursor, "param")
      val _cursorIndexOfTimestamp: Int = getColumnIndexOrThrow(_cursor, "timestamp")
      val _cursorIndexOfIntentSrc: Int = getColumnIndexOrThrow(_cursor, "intentSrc")
      val _cursorIndexOfCapabilityID: Int = getColumnIndexOrThrow(_cursor, "capabilityID")
      val _cursorIndexOfHostPackage: Int = getColumnIndexOrThrow(_cursor, "hostPackage")
      val _cursorIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
      val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
      val _cursorIndexOfSubDomain: Int = getColumnIndexOrThrow(_cursor, "subDomain")
      val _cursorIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
      val _cursorIndexOfAvailable: Int = getColumnIndexOrThrow(_cursor, "available")
      val _cursorIndexOfIsParamsSendToSeedling: Int = getColumnIndexOrThrow(_cursor,
          "isParamsSendToSeedling")
      val _cursorIndexOfPolicyName: Int = getColumnIndexOrThrow(_cursor, "policyName")
      val _cursorIndexOfCannotFenroLia: Int = getColumnIndexOrThrow(_cursor,
          "cannotFenroLia")
      val _cursorIndexOfIntentCategory: Int = getColumnIndexOrThrow(_cursor, "intentCategory")
      val _cursorIndexOfExpireTime: Int = getColumnIndexOrThrow(_cursor, "expireTime")
      val _cursorIndexOfCreateTime: Int = getColumnIndexOrThrow(_cursor, "createTime")
      val _cursorIndexOfForceRebuildSeedling: Int = getColumnIndexOrThrow(_cursor,
          "forceRebuildSeedling")
      val _cursorIndexOfSeedlingUiPolicy: Int = getColumnIndexOrThrow(_cursor, "seedlingUiPolicy")
      val _cursorIndexOfServiceCategory: Int = getColumnIndexOrThrow(_cursor, "serviceCategory")
      val _cursorIndexOfChannelType: Int = getColumnIndexOrThrow(_cursor, "channelType")
      val _cursorIndexOfRebootClean: Int = getColumnIndexOrThrow(_cursor, "rebootClean")
      val _cursorIndexOfSeedlingType: Int = getColumnIndexOrThrow(_cursor, "seedlingType")
      val _cursorIndexOfUseTemplate: Int = getColumnIndexOrThrow(_cursor, "useTemplate")
      val _cursorIndexOfSortable: Int = getColumnIndexOrThrow(_cursor, "sortable")
      val _cursorIndexOfSeedlingCardOptions: Int = getColumnIndexOrThrow(_cursor,
          "seedlingCardOptions")
      val _cursorIndexOfBusinessData: Int = getColumnIndexOrThrow(_cursor, "businessData")
      val _cursorIndexOfIntentParams: Int = getColumnIndexOrThrow(_cursor, "intent_params")
      val _cursorIndexOfInstanceId: Int = getColumnIndexOrThrow(_cursor, "instanceId")
      val _cursorIndexOfAction: Int = getColumnIndexOrThrow(_cursor, "action")
      val _cursorIndexOfExtInfo: Int = getColumnIndexOrThrow(_cursor, "extInfo")
      val _cursorIndexOfStoreTime: Int = getColumnIndexOrThrow(_cursor, "storeTime")
      val _cursorIndexOfUtraceContext: Int = getColumnIndexOrThrow(_cursor, "utrace_context")
      val _cursorIndexOfCardConfigs: Int = getColumnIndexOrThrow(_cursor, "card_configs")
      val _cursorIndexOfSgExtraInfo: Int = getColumnIndexOrThrow(_cursor, "sgExtraInfo")
      val _cursorIndexOfEncryptMark: Int = getColumnIndexOrThrow(_cursor, "encrypt_mark")
      val _cursorIndexOfIsSupportMultiInstance: Int = getColumnIndexOrThrow(_cursor,
          "isSupportMultiInstance")
      val _cursorIndexOfPlatformVersion: Int = getColumnIndexOrThrow(_cursor, "platformVersion")
      val _cursorIndexOfSystemStartBootTime: Int = getColumnIndexOrThrow(_cursor,
          "systemStartBootTime")
      // Presized from the number of matching rows.
      val _result: ArrayList<SystemResultEntity> = ArrayList<SystemResultEntity>(_cursor.getCount())
      // One entity per matching row; ids with no row simply contribute nothing.
      while (_cursor.moveToNext()) {
        val _item_1: SystemResultEntity
        // Text columns are null-checked before getString, as in the other readers.
        val _tmpServiceId: String?
        if (_cursor.isNull(_cursorIndexOfServiceId)) {
          _tmpServiceId = null
        } else {
          _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
        }
        val _tmpServiceInstanceId: String?
        if (_cursor.isNull(_cursorIndexOfServiceInstanceId)) {
          _tmpServiceInstanceId = null
        } else {
          _tmpServiceInstanceId = _cursor.getString(_cursorIndexOfServiceInstanceId)
        }
        val _tmpCardType: Int
        _tmpCardType = _cursor.getInt(_cursorIndexOfCardType)
        val _tmpSize: String?
        if (_cursor.isNull(_cursorIndexOfSize)) {
          _tmpSize = null
        } else {
          _tmpSize = _cursor.getString(_cursorIndexOfSize)
        }
        val _tmpScore: Float
        _tmpScore = _cursor.getFloat(_cursorIndexOfScore)
        val _tmpSupportEntry: Int
        _tmpSupportEntry = _cursor.getInt(_cursorIndexOfSupportEntry)
        val _tmpParam: String?
        if (_cursor.isNull(_cursorIndexOfParam)) {
          _tmpParam = null
        } else {
          _tmpParam = _cursor.getString(_cursorIndexOfParam)
        }
        val _tmpTimestamp: Long
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp)
        val _tmpIntentSrc: String?
        if (_cursor.isNull(_cursorIndexOfIntentSrc)) {
          _tmpIntentSrc = null
        } else {
          _tmpIntentSrc = _cursor.getString(_cursorIndexOfIntentSrc)
        }
        val _tmpCapabilityID: String?
        if (_cursor.isNull(_cursorIndexOfCapabilityID)) {
          _tmpCapabilityID = null
        } else {
          _tmpCapabilityID = _cursor.getString(_cursorIndexOfCapabilityID)
        }
        val _tmpHostPackage: String?
        if (_cursor.isNull(_cursorIndexOfHostPackage)) {
          _tmpHostPackage = null
        } else {
          _tmpHostPackage = _cursor.getString(_cursorIndexOfHostPackage)
        }
        val _tmpVersionCode: Long?
        if (_cursor.isNull(_cursorIndexOfVersionCode)) {
          _tmpVersionCode = null
        } else {
          _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode)
        }
        val _tmpName: String?
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName)
        }
        val _tmpUrl: String?
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl)
        }
        val _tmpSubDomain: String?
        if (_cursor.isNull(_cursorIndexOfSubDomain)) {
          _tmpSubDomain = null
        } else {
          _tmpSubDomain = _cursor.getString(_cursorIndexOfSubDomain)
        }
        val _tmpDomain: String?
        if (_cursor.isNull(_cursorIndexOfDomain)) {
          _tmpDomain = null
        } else {
          _tmpDomain = _cursor.getString(_cursorIndexOfDomain)
        }
        val _tmpAvailable: Int
        _tmpAvailable = _cursor.getInt(_cursorIndexOfAvailable)
        val _tmpIsParamsSendToSeedling: Int
        _tmpIsParamsSendToSeedling = _cursor.getInt(_cursorIndexOfIsParamsSendToSeedling)
        val _tmpPolicyName: String?
        if (_cursor.isNull(_cursorIndexOfPolicyName)) {
          _tmpPolicyName = null
        } else {
          _tmpPolicyName = _cursor.getString(_cursorIndexOfPolicyName)
        }
        val _tmpCannotFenroLia: Int
        _tmpCannotFenroLia = _cursor.getInt(_cursorIndexOfCannotFenroLia)
        val _tmpIntentCategory: Int
        _tmpIntentCategory = _cursor.getInt(_cursorIndexOfIntentCategory)
        val _tmpExpireTime: Long
        _tmpExpireTime = _cursor.getLong(_cursorIndexOfExpireTime)
        val _tmpCreateTime: Long
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime)
        val _tmpForceRebuildSeedling: Int
        _tmpForceRebuildSeedling = _cursor.getInt(_cursorIndexOfForceRebuildSeedling)
        val _tmpSeedlingUiPolicy: Int
        _tmpSeedlingUiPolicy = _cursor.getInt(_cursorIndexOfSeedlingUiPolicy)
        val _tmpServiceCategory: Int
        _tmpServiceCategory = _cursor.getInt(_cursorIndexOfServiceCategory)
        val _tmpChannelType: Int
        _tmpChannelType = _cursor.getInt(_cursorIndexOfChannelType)
        val _tmpRebootClean: Int
        _tmpRebootClean = _cursor.getInt(_cursorIndexOfRebootClean)
        val _tmpSeedlingType: Int
        _tmpSeedlingType = _cursor.getInt(_cursorIndexOfSeedlingType)
        val _tmpUseTemplate: Int
        _tmpUseTemplate = _cursor.getInt(_cursorIndexOfUseTemplate)
        val _tmpSortable: Int
        _tmpSortable = _cursor.getInt(_cursorIndexOfSortable)
        val _tmpSeedlingCardOptions: String?
        if (_cursor.isNull(_cursorIndexOfSeedlingCardOptions)) {
          _tmpSeedlingCardOptions = null
        } else {
          _tmpSeedlingCardOptions = _cursor.getString(_cursorIndexOfSeedlingCardOptions)
        }
        val _tmpBusinessData: String?
        if (_cursor.isNull(_cursorIndexOfBusinessData)) {
          _tmpBusinessData = null
        } else {
          _tmpBusinessData = _cursor.getString(_cursorIndexOfBusinessData)
        }
        val _tmpIntentParams: String?
        if (_cursor.isNull(_cursorIndexOfIntentParams)) {
          _tmpIntentParams = null
        } else {
          _tmpIntentParams = _cursor.getString(_cursorIndexOfIntentParams)
        }
        val _tmpInstanceId: Long?
        if (_cursor.isNull(_cursorIndexOfInstanceId)) {
          _tmpInstanceId = null
        } else {
          _tmpInstanceId = _cursor.getLong(_cursorIndexOfInstanceId)
        }
        val _tmpAction: String?
        if (_cursor.isNull(_cursorIndexOfAction)) {
          _tmpAction = null
        } else {
          _tmpAction = _cursor.getString(_cursorIndexOfAction)
        }
        val _tmpExtInfo: String?
        if (_cursor.isNull(_cursorIndexOfExtInfo)) {
          _tmpExtInfo = null
        } else {
          _tmpExtInfo = _cursor.getString(_cursorIndexOfExtInfo)
        }
        val _tmpStoreTime: Long?
        if (_cursor.isNull(_cursorIndexOfStoreTime)) {
          _tmpStoreTime = null
        } else {
          _tmpStoreTime = _cursor.getLong(_cursorIndexOfStoreTime)
        }
        val _tmpUtrace_context: String?
        if (_cursor.isNull(_cursorIndexOfUtraceContext)) {
          _tmpUtrace_context = null
        } else {
          _tmpUtrace_context = _cursor.getString(_cursorIndexOfUtraceContext)
        }
        val _tmpCard_configs: String?
        if (_cursor.isNull(_cursorIndexOfCardConfigs)) {
          _tmpCard_configs = null
        } else {
          _tmpCard_configs = _cursor.getString(_cursorIndexOfCardConfigs)
        }
        val _tmpSgExtraInfo: String?
        if (_cursor.isNull(_cursorIndexOfSgExtraInfo)) {
          _tmpSgExtraInfo = null
        } else {
          _tmpSgExtraInfo = _cursor.getString(_cursorIndexOfSgExtraInfo)
        }
        val _tmpEncrypt_mark: Int
        _tmpEncrypt_mark = _cursor.getInt(_cursorIndexOfEncryptMark)
        val _tmpIsSupportMultiInstance: Int
        _tmpIsSupportMultiInstance = _cursor.getInt(_cursorIndexOfIsSupportMultiInstance)
        val _tmpPlatformVersion: Long
        _tmpPlatformVersion = _cursor.getLong(_cursorIndexOfPlatformVersion)
        val _tmpSystemStartBootTime: Long
        _tmpSystemStartBootTime = _cursor.getLong(_cursorIndexOfSystemStartBootTime)
        // Positional construction in the shared 45-column order.
        _item_1 =
            SystemResultEntity(_tmpServiceId,_tmpServiceInstanceId,_tmpCardType,_tmpSize,_tmpScore,_tmpSupportEntry,_tmpParam,_tmpTimestamp,_tmpIntentSrc,_tmpCapabilityID,_tmpHostPackage,_tmpVersionCode,_tmpName,_tmpUrl,_tmpSubDomain,_tmpDomain,_tmpAvailable,_tmpIsParamsSendToSeedling,_tmpPolicyName,_tmpCannotFenroLia,_tmpIntentCategory,_tmpExpireTime,_tmpCreateTime,_tmpForceRebuildSeedling,_tmpSeedlingUiPolicy,_tmpServiceCategory,_tmpChannelType,_tmpRebootClean,_tmpSeedlingType,_tmpUseTemplate,_tmpSortable,_tmpSeedlingCardOptions,_tmpBusinessData,_tmpIntentParams,_tmpInstanceId,_tmpAction,_tmpExtInfo,_tmpStoreTime,_tmpUtrace_context,_tmpCard_configs,_tmpSgExtraInfo,_tmpEncrypt_mark,_tmpIsSupportMultiInstance,_tmpPlatformVersion,_tmpSystemStartBootTime)
        _result.add(_item_1)
      }
      return _result
    } finally {
      // Cursor closed before the query object goes back to the pool.
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Returns the rows for which expireTime*60000+createTime is below start and
   * expireTime*60000+systemStartBootTime is above end; both conditions must hold for a row to be
   * returned. The arithmetic runs in SQLite, not in Kotlin.
   */
  public override fun getSystemResultsInRange(start: Long, end: Long): List<SystemResultEntity> {
    // Example: expireTime 2, createTime 1000000 and systemStartBootTime 500000 give 120000+1000000
    // = 1120000 and 120000+500000 = 620000; with start 1200000 and end 600000 both tests pass and
    // the row is returned, but with end 700000 the second test fails and it is left out.
    val _sql: String = "select * from system_decision_result where expireTime*60000+createTime<? and expireTime*60000+systemStartBootTime > ?"
    // Two fixed arguments, so the query object is sized for 2.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
    var _argIndex: Int = 1
    // start fills the first placeholder, the one compared with the createTime sum.
    _statement.bindLong(_argIndex, start)
    _argIndex = 2
    // end fills the second placeholder, the one compared with the systemStartBootTime sum;
    // swapping start and end at a call site still runs without error but selects different rows.
    _statement.bindLong(_argIndex, end)
    // Checked after both values are bound.
    __db.assertNotSuspendingTransaction()
    // Opens the cursor over the rows that passed both conditions.
    val _cursor: Cursor = query(__db, _statement, false)
    try {
      // Same 45 lookups, made once before the loop.
      val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
      val _cursorIndexOfServiceInstanceId: Int = getColumnIndexOrThrow(_cursor,
          "serviceInstanceId")
      val _cursorIndexOfCardType: Int = getColumnIndexOrThrow(_cursor, "cardType")
      val _cursorIndexOfSize: Int = getColumnIndexOrThrow(_cursor, "size")
      val _cursorIndexOfScore: Int = getColumnIndexOrThrow(_cursor, "score")
      val _cursorIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "support_entry")
      val _cursorIndexOfParam: Int = getColumnIndexOrThrow(_cursor, "param")
      val _cursorIndexOfTimestamp: Int = getColumnIndexOrThrow(_cursor, "timestamp")
      val _cursorIndexOfIntentSrc: Int = getColumnIndexOrThrow(_cursor, "intentSrc")
      val _cursorIndexOfCapabilityID: Int = getColumnIndexOrThrow(_cursor, "capabilityID")
      val _cursorIndexOfHostPackage: Int = getColumnIndexOrThrow(_cursor, "hostPackage")
      val _cursorIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
      val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
      val _cursorIndexOfSubDomain: Int = getColumnIndexOrThrow(_cursor, "subDomain")
      val _cursorIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
      val _cursorIndexOfAvailable: Int = getColumnIndexOrThrow(_cursor, "available")
      val _cursorIndexOfIsParamsSendToSeedling: Int = getColumnIndexOrThrow(_cursor,
          "isParamsSendToSeedling")
      val _cursorIndexOfPolicyName: Int = getColumnIndexOrThrow(_cursor, "policyName")
      val _cursorIndexOfCannotFenroLia: Int = getColumnIndexOrThrow(_cursor,
          "cannotFenroLia")
      val _cursorIndexOfIntentCategory: Int = getColumnIndexOrThrow(_cursor, "intentCategory")
      val _cursorIndexOfExpireTime: Int = getColumnIndexOrThrow(_cursor, "expireTime")
      val _cursorIndexOfCreateTime: Int = getColumnIndexOrThrow(_cursor, "createTime")
      val _cursorIndexOfForceRebuildSeedling: Int = getColumnIndexOrThrow(_cursor,
          "forceRebuildSeedling")
      val _cursorIndexOfSeedlingUiPolicy: Int = getColumnIndexOrThrow(_cursor, "seedlingUiPolicy")
      val _cursorIndexOfServiceCategory: Int = getColumnIndexOrThrow(_cursor, "serviceCategory")
      val _cursorIndexOfChannelType: Int = getColumnIndexOrThrow(_cursor, "channelType")
      val _cursorIndexOfRebootClean: Int = getColumnIndexOrThrow(_cursor, "rebootClean")
      val _cursorIndexOfSeedlingType: Int = getColumnIndexOrThrow(_cursor, "seedlingType")
      val _cursorIndexOfUseTemplate: Int = getColumnIndexOrThrow(_cursor, "useTemplate")
      val _cursorIndexOfSortable: Int = getColumnIndexOrThrow(_cursor, "sortable")
      val _cursorIndexOfSeedlingCardOptions: Int = getColumnIndexOrThrow(_cursor,
          "seedlingCardOptions")
      val _cursorIndexOfBusinessData: Int = getColumnIndexOrThrow(_cursor, "businessData")
      val _cursorIndexOfIntentParams: Int = getColumnIndexOrThrow(_cursor, "intent_params")
      val _cursorIndexOfInstanceId: Int = getColumnIndexOrThrow(_cursor, "instanceId")
      val _cursorIndexOfAction: Int = getColumnIndexOrThrow(_cursor, "action")
      val _cursorIndexOfExtInfo: Int = getColumnIndexOrThrow(_cursor, "extInfo")
      val _cursorIndexOfStoreTime: Int = getColumnIndexOrThrow(_cursor, "storeTime")
      val _cursorIndexOfUtraceContext: Int = getColumnIndexOrThrow(_cursor, "utrace_context")
      val _cursorIndexOfCardConfigs: Int = getColumnIndexOrThrow(_cursor, "card_configs")
      val _cursorIndexOfSgExtraInfo: Int = getColumnIndexOrThrow(_cursor, "sgExtraInfo")
      val _cursorIndexOfEncryptMark: Int = getColumnIndexOrThrow(_cursor, "encrypt_mark")
      val _cursorIndexOfIsSupportMultiInstance: Int = getColumnIndexOrThrow(_cursor,
          "isSupportMultiInstance")
      val _cursorIndexOfPlatformVersion: Int = getColumnIndexOrThrow(_cursor, "platformVersion")
      val _cursorIndexOfSystemStartBootTime: Int = getColumnIndexOrThrow(_cursor,
          "systemStartBootTime")
      // Presized from the number of rows inside the range.
      val _result: ArrayList<SystemResultEntity> = ArrayList<SystemResultEntity>(_cursor.getCount())
      // One entity per row that passed both range tests.
      while (_cursor.moveToNext()) {
        val _item: SystemResultEntity
        val _tmpServiceId: String?
        if (_cursor.isNull(_cursorIndexOfServiceId)) {
          _tmpServiceId = null
        } else {
          _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
        }
        val _tmpServiceInstanceId: String?
        if (_cursor.isNull(_cursorIndexOfServiceInstanceId)) {
          _tmpServiceInstanceId = null
        } else {
          _tmpServiceInstanceId = _cursor.getString(_cursorIndexOfServiceInstanceId)
        }
        val _tmpCardType: Int
        _tmpCardType = _cursor.getInt(_cursorIndexOfCardType)
        val _tmpSize: String?
        if (_cursor.isNull(_cursorIndexOfSize)) {
          _tmpSize = null
        } else {
          _tmpSize = _cursor.getString(_cursorIndexOfSize)
        }
        val _tmpScore: Float
        _tmpScore = _cursor.getFloat(_cursorIndexOfScore)
        val _tmpSupportEntry: Int
        _tmpSupportEntry = _cursor.getInt(_cursorIndexOfSupportEntry)
        val _tmpParam: String?
        if (_cursor.isNull(_cursorIndexOfParam)) {
          _tmpParam = null
        } else {
          _tmpParam = _cursor.getString(_cursorIndexOfParam)
        }
        val _tmpTimestamp: Long
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp)
        val _tmpIntentSrc: String?
        if (_cursor.isNull(_cursorIndexOfIntentSrc)) {
          _tmpIntentSrc = null
        } else {
          _tmpIntentSrc = _cursor.getString(_cursorIndexOfIntentSrc)
        }
        val _tmpCapabilityID: String?
        if (_cursor.isNull(_cursorIndexOfCapabilityID)) {
          _tmpCapabilityID = null
        } else {
          _tmpCapabilityID = _cursor.getString(_cursorIndexOfCapabilityID)
        }
        val _tmpHostPackage: String?
        if (_cursor.isNull(_cursorIndexOfHostPackage)) {
          _tmpHostPackage = null
        } else {
          _tmpHostPackage = _cursor.getString(_cursorIndexOfHostPackage)
        }
        val _tmpVersionCode: Long?
        if (_cursor.isNull(_cursorIndexOfVersionCode)) {
          _tmpVersionCode = null
        } else {
          _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode)
        }
        val _tmpName: String?
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName)
        }
        val _tmpUrl: String?
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl)
        }
        val _tmpSubDomain: String?
        if (_cursor.isNull(_cursorIndexOfSubDomain)) {
          _tmpSubDomain = null
        } else {
          _tmpSubDomain = _cursor.getString(_cursorIndexOfSubDomain)
        }
        val _tmpDomain: String?
        if (_cursor.isNull(_cursorIndexOfDomain)) {
          _tmpDomain = null
        } else {
          _tmpDomain = _cursor.getString(_cursorIndexOfDomain)
        }
        val _tmpAvailable: Int
        _tmpAvailable = _cursor.getInt(_cursorIndexOfAvailable)
        val _tmpIsParamsSendToSeedling: Int
        _tmpIsParamsSendToSeedling = _cursor.getInt(_cursorIndexOfIsParamsSendToSeedling)
        val _tmpPolicyName: String?
        if (_cursor.isNull(_cursorIndexOfPolicyName)) {
          _tmpPolicyName = null
        } else {
          _tmpPolicyName = _cursor.getString(_cursorIndexOfPolicyName)
        }
        val _tmpCannotFenroLia: Int
        _tmpCannotFenroLia = _cursor.getInt(_cursorIndexOfCannotFenroLia)
        val _tmpIntentCategory: Int
        _tmpIntentCategory = _cursor.getInt(_cursorIndexOfIntentCategory)
        // expireTime is read back as the same Long the range arithmetic used.
        val _tmpExpireTime: Long
        _tmpExpireTime = _cursor.getLong(_cursorIndexOfExpireTime)
        // createTime, which the first range condition added to the scaled expireTime.
        val _tmpCreateTime: Long
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime)
        val _tmpForceRebuildSeedling: Int
        _tmpForceRebuildSeedling = _cursor.getInt(_cursorIndexOfForceRebuildSeedling)
        val _tmpSeedlingUiPolicy: Int
        _tmpSeedlingUiPolicy = _cursor.getInt(_cursorIndexOfSeedlingUiPolicy)
        val _tmpServiceCategory: Int
        _tmpServiceCategory = _cursor.getInt(_cursorIndexOfServiceCategory)
        val _tmpChannelType: Int
        _tmpChannelType = _cursor.getInt(_cursorIndexOfChannelType)
        val _tmpRebootClean: Int
        _tmpRebootClean = _cursor.getInt(_cursorIndexOfRebootClean)
        val _tmpSeedlingType: Int
        _tmpSeedlingType = _cursor.getInt(_cursorIndexOfSeedlingType)
        val _tmpUseTemplate: Int
        _tmpUseTemplate = _cursor.getInt(_cursorIndexOfUseTemplate)
        val _tmpSortable: Int
        _tmpSortable = _cursor.getInt(_cursorIndexOfSortable)
        val _tmpSeedlingCardOptions: String?
        if (_cursor.isNull(_cursorIndexOfSeedlingCardOptions)) {
          _tmpSeedlingCardOptions = null
        } else {
          _tmpSeedlingCardOptions = _cursor.getString(_cursorIndexOfSeedlingCardOptions)
        }
        val _tmpBusinessData: String?
        if (_cursor.isNull(_cursorIndexOfBusinessData)) {
          _tmpBusinessData = null
        } else {
          _tmpBusinessData = _cursor.getString(_cursorIndexOfBusinessData)
        }
        val _tmpIntentParams: String?
        if (_cursor.isNull(_cursorIndexOfIntentParams)) {
          _tmpIntentParams = null
        } else {
          _tmpIntentParams = _cursor.getString(_cursorIndexOfIntentParams)
        }
        val _tmpInstanceId: Long?
        if (_cursor.isNull(_cursorIndexOfInstanceId)) {
          _tmpInstanceId = null
        } else {
          _tmpInstanceId = _cursor.getLong(_cursorIndexOfInstanceId)
        }
        val _tmpAction: String?
        if (_cursor.isNull(_cursorIndexOfAction)) {
          _tmpAction = null
        } else {
          _tmpAction = _cursor.getString(_cursorIndexOfAction)
        }
        val _tmpExtInfo: String?
        if (_cursor.isNull(_cursorIndexOfExtInfo)) {
          _tmpExtInfo = null
        } else {
          _tmpExtInfo = _cursor.getString(_cursorIndexOfExtInfo)
        }
        val _tmpStoreTime: Long?
        if (_cursor.isNull(_cursorIndexOfStoreTime)) {
          _tmpStoreTime = null
        } else {
          _tmpStoreTime = _cursor.getLong(_cursorIndexOfStoreTime)
        }
        val _tmpUtrace_context: String?
        if (_cursor.isNull(_cursorIndexOfUtraceContext)) {
          _tmpUtrace_context = null
        } else {
          _tmpUtrace_context = _cursor.getString(_cursorIndexOfUtraceContext)
        }
        val _tmpCard_configs: String?
        if (_cursor.isNull(_cursorIndexOfCardConfigs)) {
          _tmpCard_configs = null
        } else {
          _tmpCard_configs = _cursor.getString(_cursorIndexOfCardConfigs)
        }
        val _tmpSgExtraInfo: String?
        if (_cursor.isNull(_cursorIndexOfSgExtraInfo)) {
          _tmpSgExtraInfo = null
        } else {
          _tmpSgExtraInfo = _cursor.getString(_cursorIndexOfSgExtraInfo)
        }
        val _tmpEncrypt_mark: Int
        _tmpEncrypt_mark = _cursor.getInt(_cursorIndexOfEncryptMark)
        val _tmpIsSupportMultiInstance: Int
        _tmpIsSupportMultiInstance = _cursor.getInt(_cursorIndexOfIsSupportMultiInstance)
        val _tmpPlatformVersion: Long
        _tmpPlatformVersion = _cursor.getLong(_cursorIndexOfPlatformVersion)
        // systemStartBootTime, which the second range condition added to the scaled expireTime.
        val _tmpSystemStartBootTime: Long
        _tmpSystemStartBootTime = _cursor.getLong(_cursorIndexOfSystemStartBootTime)
        // The same positional construction as in the other six readers.
        _item =
            SystemResultEntity(_tmpServiceId,_tmpServiceInstanceId,_tmpCardType,_tmpSize,_tmpScore,_tmpSupportEntry,_tmpParam,_tmpTimestamp,_tmpIntentSrc,_tmpCapabilityID,_tmpHostPackage,_tmpVersionCode,_tmpName,_tmpUrl,_tmpSubDomain,_tmpDomain,_tmpAvailable,_tmpIsParamsSendToSeedling,_tmpPolicyName,_tmpCannotFenroLia,_tmpIntentCategory,_tmpExpireTime,_tmpCreateTime,_tmpForceRebuildSeedling,_tmpSeedlingUiPolicy,_tmpServiceCategory,_tmpChannelType,_tmpRebootClean,_tmpSeedlingType,_tmpUseTemplate,_tmpSortable,_tmpSeedlingCardOptions,_tmpBusinessData,_tmpIntentParams,_tmpInstanceId,_tmpAction,_tmpExtInfo,_tmpStoreTime,_tmpUtrace_context,_tmpCard_configs,_tmpSgExtraInfo,_tmpEncrypt_mark,_tmpIsSupportMultiInstance,_tmpPlatformVersion,_tmpSystemStartBootTime)
        _result.add(_item)
      }
      // Returned from inside try; the finally block below still runs.
      return _result
    } finally {
      // Cursor closed, then the query object released, on every path.
      _cursor.close()
      _statement.release()
    }
  }
}
