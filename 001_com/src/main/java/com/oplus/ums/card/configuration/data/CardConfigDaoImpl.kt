/*
 * Persists and reads RpkLocalCardConfig rows in a Room database through one shared RoomDatabase
 * handle, an insert adapter and a reusable clear-table statement, all created once in init. Each
 * write runs inside a database transaction. deleteCards opens an outer transaction and then calls
 * clearTable and insertCards, whose own begin and end calls nest inside it, so the wipe and the
 * refill commit together or roll back together. deleteByCodes builds its IN list at call time,
 * with one placeholder per package name. queryCards maps every column of every row into a
 * RpkLocalCardConfig, while queryIds returns only the type column.
 */
package com.oplus.ums.card.configuration.data

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import com.oplus.ums.card.configuration.data.entity.RpkLocalCardConfig
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import androidx.room.RoomSQLiteQuery

public class CardConfigDaoImpl(
  __db: CardConfigDatabase,
) : LocalRpkCardDao {
  /**
   * Database handle shared by every method here; transactions, statement compilation and queries
   * all go through it.
   */
  @JvmField
  public val __db: RoomDatabase

  /**
   * Binds each RpkLocalCardConfig and executes the insert; it is built once in init and reused by
   * every insertCards call.
   */
  @JvmField
  public val __insertAdapterOfRpkLocalCardConfig: RpkLocalCardConfigInsertAdapter

  /**
   * Shared prepared statement that clears the table; clearTable acquires it and must release it
   * after each use so it can be handed out again.
   */
  @JvmField
  public val __preparedStmtOfClearTable: RpkLocalCardConfigDeleteStatement

  /**
   * Both helpers are built from the same database, so their statements and the transactions begun
   * here act on one database.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfRpkLocalCardConfig = RpkLocalCardConfigInsertAdapter(__db)
    this.__preparedStmtOfClearTable = RpkLocalCardConfigDeleteStatement(__db)
  }

  /**
   * Replaces the table's contents with cards: every existing row is deleted, then the given list
   * is inserted. If the insert throws, setTransactionSuccessful is skipped and endTransaction
   * rolls back the delete as well, so the old rows remain. An empty list leaves the table empty.
   */
  public override fun deleteCards(cards: List<RpkLocalCardConfig>) {
    __db.beginTransaction()
    try {
      clearTable()
      insertCards(cards)
      // Reached only after both steps return; the transactions nested in clearTable and
      // insertCards are committed only when this outer one ends.
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Inserts all cards in one transaction, so a failure part way rolls back the rows this call has
   * already written.
   */
  public override fun insertCards(cards: List<RpkLocalCardConfig>) {
    // Room check that throws if this blocking call is made while a suspending coroutine
    // transaction is active on this thread.
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      __insertAdapterOfRpkLocalCardConfig.insert(cards)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Deletes the rows whose packageName appears in packageNames and returns how many rows were
   * removed.
   */
  public override fun deleteByCodes(packageNames: List<String>): Int {
    __db.assertNotSuspendingTransaction()
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM RpkLocalCardConfig WHERE packageName in (")
    val _inputSize: Int = packageNames.size
    // Adds one comma-separated ? per name; for ["a", "b"] the SQL becomes DELETE FROM
    // RpkLocalCardConfig WHERE packageName in (?,?).
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SupportSQLiteStatement = __db.compileStatement(_sql)
    // SQLite bind indexes start at 1, so the first name binds to index 1 and the second to index
    // 2.
    var _argIndex: Int = 1
    for (_item: String in packageNames) {
      _stmt.bindString(_argIndex, _item)
      _argIndex++
    }
    // The statement is compiled and bound before the transaction starts; only its execution runs
    // inside the transaction.
    __db.beginTransaction()
    try {
      // executeUpdateDelete returns the number of rows the DELETE affected.
      val _result: Int = _stmt.executeUpdateDelete()
      __db.setTransactionSuccessful()
      return _result
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Deletes every row and returns how many were removed; it is also the first step of deleteCards,
   * where its transaction nests in the outer one.
   */
  public fun clearTable(): Int {
    __db.assertNotSuspendingTransaction()
    val _preparedStmt: SharedSQLiteStatement = __preparedStmtOfClearTable
    // acquire hands out the cached compiled statement when it is free, or compiles a new one when
    // it is not.
    val _stmt: SupportSQLiteStatement = _preparedStmt.acquire()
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
      // Released in the outer finally so the shared statement is returned even when the delete or
      // the transaction throws.
      _preparedStmt.release(_stmt)
    }
  }

  /**
   * Reads every row of the table in cursor order and builds one RpkLocalCardConfig per row; an
   * empty table gives an empty list.
   */
  public override fun queryCards(): List<RpkLocalCardConfig> {
    val _sql: String = "SELECT * FROM RpkLocalCardConfig"
    // Takes zero bind arguments because the query has no placeholders; the statement is released
    // in the finally block.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false)
    try {
      // Column indexes are resolved once, before the loop. getColumnIndexOrThrow throws if any
      // named column is missing, so the table must contain all of them.
      val _columnIndexOfGroupTitle: Int = getColumnIndexOrThrow(_cursor, "groupTitle")
      val _columnIndexOfGroupIcon: Int = getColumnIndexOrThrow(_cursor, "groupIcon")
      val _columnIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _columnIndexOfDesc: Int = getColumnIndexOrThrow(_cursor, "desc")
      val _columnIndexOfPreview: Int = getColumnIndexOrThrow(_cursor, "preview")
      val _columnIndexOfSize: Int = getColumnIndexOrThrow(_cursor, "size")
      val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_cursor, "packageName")
      val _columnIndexOfComponentName: Int = getColumnIndexOrThrow(_cursor, "componentName")
      val _columnIndexOfResizable: Int = getColumnIndexOrThrow(_cursor, "resizable")
      val _columnIndexOfInstantMinEngineVer: Int = getColumnIndexOrThrow(_cursor,
          "instantMinEngineVer")
      val _columnIndexOfSettingUrl: Int = getColumnIndexOrThrow(_cursor, "settingUrl")
      val _columnIndexOfDisplayArea: Int = getColumnIndexOrThrow(_cursor, "displayArea")
      val _columnIndexOfLoadingIcon: Int = getColumnIndexOrThrow(_cursor, "loadingIcon")
      val _columnIndexOfLoadingBgIcon: Int = getColumnIndexOrThrow(_cursor, "loadingBgIcon")
      val _columnIndexOfDependentPackage: Int = getColumnIndexOrThrow(_cursor, "dependentPackage")
      val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_cursor, "priority")
      val _columnIndexOfProtocol: Int = getColumnIndexOrThrow(_cursor, "protocol")
      val _columnIndexOfReservedFlag: Int = getColumnIndexOrThrow(_cursor, "reservedFlag")
      val _columnIndexOfPath: Int = getColumnIndexOrThrow(_cursor, "path")
      val _columnIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
      val _columnIndexOfInstantVersion: Int = getColumnIndexOrThrow(_cursor, "instantVersion")
      val _columnIndexOfInstantLoadStrategy: Int = getColumnIndexOrThrow(_cursor,
          "instantLoadStrategy")
      val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_cursor, "groupId")
      val _columnIndexOfGroupOrder: Int = getColumnIndexOrThrow(_cursor, "groupOrder")
      val _columnIndexOfOrderInGroup: Int = getColumnIndexOrThrow(_cursor, "orderInGroup")
      val _columnIndexOfSupportActiveUpdate: Int = getColumnIndexOrThrow(_cursor,
          "supportActiveUpdate")
      val _columnIndexOfMinActiveUpdateInterval: Int = getColumnIndexOrThrow(_cursor,
          "minActiveUpdateInterval")
      val _columnIndexOfDefaultSubscribed: Int = getColumnIndexOrThrow(_cursor, "defaultSubscribed")
      val _columnIndexOfChildModel: Int = getColumnIndexOrThrow(_cursor, "childModel")
      val _columnIndexOfMinColorOSVer: Int = getColumnIndexOrThrow(_cursor, "minColorOSVer")
      val _columnIndexOfConfidential: Int = getColumnIndexOrThrow(_cursor, "confidential")
      val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_cursor, "updateTime")
      val _columnIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
      val _columnIndexOfVersionName: Int = getColumnIndexOrThrow(_cursor, "versionName")
      val _columnIndexOfMaterialPreview: Int = getColumnIndexOrThrow(_cursor, "materialPreview")
      val _columnIndexOfDistributeType: Int = getColumnIndexOrThrow(_cursor, "distributeType")
      // Sized to the row count up front so the list does not grow while it is filled.
      val _result: ArrayList<RpkLocalCardConfig> = ArrayList<RpkLocalCardConfig>(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item: RpkLocalCardConfig
        val _tmpGroupTitle = _cursor.getString(_columnIndexOfGroupTitle)
        val _tmpGroupIcon = _cursor.getString(_columnIndexOfGroupIcon)
        val _tmpType: Int = _cursor.getInt(_columnIndexOfType)
        val _tmpName = _cursor.getString(_columnIndexOfName)
        val _tmpDesc = _cursor.getString(_columnIndexOfDesc)
        val _tmpPreview = _cursor.getString(_columnIndexOfPreview)
        val _tmpSize: Int = _cursor.getInt(_columnIndexOfSize)
        val _tmpPackageName = _cursor.getString(_columnIndexOfPackageName)
        val _tmpComponentName = _cursor.getString(_columnIndexOfComponentName)
        // Boolean columns are stored as integers: 0 reads as false, and any other value, for
        // example 1 or 2, reads as true.
        val _tmpResizable: Boolean = _cursor.getInt(_columnIndexOfResizable) != 0
        val _tmpInstantMinEngineVer: Int = _cursor.getInt(_columnIndexOfInstantMinEngineVer)
        val _tmpSettingUrl = _cursor.getString(_columnIndexOfSettingUrl)
        val _tmpDisplayArea: Int = _cursor.getInt(_columnIndexOfDisplayArea)
        val _tmpLoadingIcon = _cursor.getString(_columnIndexOfLoadingIcon)
        val _tmpLoadingBgIcon = _cursor.getString(_columnIndexOfLoadingBgIcon)
        val _tmpDependentPackage = _cursor.getString(_columnIndexOfDependentPackage)
        val _tmpPriority: Int = _cursor.getInt(_columnIndexOfPriority)
        val _tmpProtocol: Int = _cursor.getInt(_columnIndexOfProtocol)
        val _tmpReservedFlag: Int = _cursor.getInt(_columnIndexOfReservedFlag)
        val _tmpPath = _cursor.getString(_columnIndexOfPath)
        val _tmpServiceId = _cursor.getString(_columnIndexOfServiceId)
        // instantVersion, updateTime and versionCode are read as Long; the other numeric columns
        // are read as Int.
        val _tmpInstantVersion: Long = _cursor.getLong(_columnIndexOfInstantVersion)
        val _tmpInstantLoadStrategy: Int = _cursor.getInt(_columnIndexOfInstantLoadStrategy)
        val _tmpGroupId = _cursor.getString(_columnIndexOfGroupId)
        val _tmpGroupOrder: Int = _cursor.getInt(_columnIndexOfGroupOrder)
        val _tmpOrderInGroup: Int = _cursor.getInt(_columnIndexOfOrderInGroup)
        val _tmpSupportActiveUpdate: Boolean = _cursor.getInt(_columnIndexOfSupportActiveUpdate) != 0
        val _tmpMinActiveUpdateInterval: Int = _cursor.getInt(_columnIndexOfMinActiveUpdateInterval)
        val _tmpDefaultSubscribed: Int = _cursor.getInt(_columnIndexOfDefaultSubscribed)
        val _tmpChildModel: Int = _cursor.getInt(_columnIndexOfChildModel)
        val _tmpMinColorOSVer: Int = _cursor.getInt(_columnIndexOfMinColorOSVer)
        val _tmpConfidential: Boolean = _cursor.getInt(_columnIndexOfConfidential) != 0
        val _tmpUpdateTime: Long = _cursor.getLong(_columnIndexOfUpdateTime)
        val _tmpVersionCode: Long = _cursor.getLong(_columnIndexOfVersionCode)
        val _tmpVersionName = _cursor.getString(_columnIndexOfVersionName)
        val _tmpMaterialPreview = _cursor.getString(_columnIndexOfMaterialPreview)
        val _tmpDistributeType = _cursor.getString(_columnIndexOfDistributeType)
        // Arguments are positional, so their order must match the RpkLocalCardConfig constructor;
        // adding or moving a column means changing both the index lookups above and this call.
        _item = RpkLocalCardConfig(_tmpGroupTitle,_tmpGroupIcon,_tmpType,_tmpName,_tmpDesc,_tmpPreview,_tmpSize,_tmpPackageName,_tmpComponentName,_tmpResizable,_tmpInstantMinEngineVer,_tmpSettingUrl,_tmpDisplayArea,_tmpLoadingIcon,_tmpLoadingBgIcon,_tmpDependentPackage,_tmpPriority,_tmpProtocol,_tmpReservedFlag,_tmpPath,_tmpServiceId,_tmpInstantVersion,_tmpInstantLoadStrategy,_tmpGroupId,_tmpGroupOrder,_tmpOrderInGroup,_tmpSupportActiveUpdate,_tmpMinActiveUpdateInterval,_tmpDefaultSubscribed,_tmpChildModel,_tmpMinColorOSVer,_tmpConfidential,_tmpUpdateTime,_tmpVersionCode,_tmpVersionName,_tmpMaterialPreview,_tmpDistributeType)
        _result.add(_item)
      }
      return _result
    } finally {
      // The cursor is closed and the query statement released even if mapping a row throws.
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Returns the type value of each row, in cursor order, with duplicates kept.
   */
  public override fun queryIds(): List<Int> {
    val _sql: String = "SELECT type FROM RpkLocalCardConfig"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false)
    try {
      val _result: ArrayList<Int> = ArrayList<Int>(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item: Int
        // Index 0 is the only selected column, type.
        _item = _cursor.getInt(0)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Runs the interface's default replaceMappings inside one transaction, so database writes made
   * on this thread during that call share it and roll back together if the call throws.
   */
  public override fun replaceMappings(cardSwitchingMappings: Map<String, List<RpkLocalCardConfig>>) {
    __db.beginTransaction()
    try {
      super.replaceMappings(cardSwitchingMappings)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }
}
