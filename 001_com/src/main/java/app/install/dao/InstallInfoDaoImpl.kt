/*
 * Reads and writes rows of the install_info table through Room on behalf of the InstallInfoDao
 * interface. Writes go through three adapters that init builds once against the same database.
 * Each write runs in its own transaction, which commits only after the adapter returns. Reads
 * acquire a pooled RoomSQLiteQuery, bind any arguments by position, run it on the calling thread
 * and map each cursor row into an InstallInfo column by column. The cursor is closed and the
 * statement released in finally. The column each lookup filters on is set by its SQL string:
 * getByHash matches serviceId, and getByUrl matches hash.
 */
package app.install.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import app.install.InstallInfo
import com.garsatia.server.repository.db.PmsDatabase

/**
 * Takes the app's PmsDatabase but keeps it only as a RoomDatabase. Every method here is blocking
 * and calls assertNotSuspendingTransaction before touching the database, so none of them may be
 * called from inside a suspending Room transaction.
 */
class InstallInfoDaoImpl(
  __db: PmsDatabase,
) : InstallInfoDao {
  /**
   * The single database every adapter and query in this class runs against. It is assigned once in
   * init and then only read.
   */
  val __db: RoomDatabase

  /**
   * Performs the insert for insertAndGetId. It is built once and reused, so each insert does not
   * construct a new adapter.
   */
  val __insertAdapterOfInstallInfo: InstallInfoInsertAdapter

  /**
   * Performs the delete for deleteRow. The count it returns is passed straight back to the caller.
   */
  val __deleteAdapterOfInstallInfo: InstallInfoDeleteAdapter

  /**
   * Performs the update for updateRow. The count it returns is passed straight back to the caller.
   */
  val __updateAdapterOfInstallInfo: InstallInfoUpdateAdapter
  /**
   * Each adapter is constructed with the database it will run against, so __db must be assigned
   * before the three adapter lines that use it.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfInstallInfo = InstallInfoInsertAdapter(__db)
    this.__deleteAdapterOfInstallInfo = InstallInfoDeleteAdapter(__db)
    this.__updateAdapterOfInstallInfo = InstallInfoUpdateAdapter(__db)
    // Created against the database but never kept.
    InstallInfoDeleteByServiceIdQuery(__db)
  }

  /**
   * Inserts one row and returns whatever id the insert adapter reports. If the adapter throws, the
   * exception propagates after endTransaction has rolled the insert back.
   */
  public override fun insertAndGetId(installInfo: InstallInfo): Long {
    // Room throws here if this blocking call is made inside a suspending transaction, before any
    // work is done.
    __db.assertNotSuspendingTransaction()
    // The transaction is opened before the try block, so endTransaction in finally is only reached
    // once it is actually open.
    __db.beginTransaction()
    try {
      // The id is captured before the transaction is marked successful. It is only returned after
      // that mark succeeds.
      val _result: Long = __insertAdapterOfInstallInfo.insertAndReturnId(installInfo)
      // Without this mark, endTransaction would roll back instead of committing, and the caller
      // would get an id for a row that was never kept.
      __db.setTransactionSuccessful()
      return _result
    } finally {
      // Runs on success and on exception. It commits when setTransactionSuccessful was reached and
      // rolls back otherwise.
      __db.endTransaction()
    }
  }

  /**
   * Deletes the row matching the given entity, using the same begin, mark successful and end
   * sequence as insertAndGetId. It returns the count reported by the delete adapter, so 0 means no
   * row was removed.
   */
  public override fun deleteRow(installInfo: InstallInfo): Int {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      // The adapter decides which row matches; this method only wraps the call in a transaction
      // and forwards the count.
      val _result: Int = __deleteAdapterOfInstallInfo.handle(installInfo)
      __db.setTransactionSuccessful()
      return _result
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Updates the row matching the given entity in its own transaction. It returns the count
   * reported by the update adapter, for example 0 when no stored row matches.
   */
  public override fun updateRow(installInfo: InstallInfo): Int {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      // A thrown exception skips setTransactionSuccessful, so the finally block rolls the update
      // back.
      val _result: Int = __updateAdapterOfInstallInfo.handle(installInfo)
      __db.setTransactionSuccessful()
      return _result
    } finally {
      __db.endTransaction()
    }
  }

  // Installed rows that are not the newest installed version of their service.
  public override fun getAllInstalled(): List<InstallInfo> {
    // In SQLite, a bare hash selected next to MAX(versionCode) takes the value from the row
    // holding that maximum. Example: service A has status-2 rows with versionCode 3 and 5. The
    // inner query yields the hash of the versionCode 5 row, so only the versionCode 3 row is
    // returned. A service with a single status-2 row contributes nothing.
    val _sql: String =
        "SELECT * FROM install_info WHERE installStatus=2 AND hash NOT IN (\n SELECT hash FROM (\n   SELECT hash, MAX(versionCode) FROM         install_info WHERE installStatus = 2 GROUP BY serviceId))"
    // Zero bind arguments, because the query has no placeholders.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    // The cursor is opened outside the try block. If opening it throws, the finally block never
    // runs, so there is no null cursor to close.
    val _cursor: Cursor = query(__db, _statement, false)
    try {
      // Column positions are looked up by name once, before the loop, and reused for every row.
      // Each lookup throws if the column is absent from the result.
      val _cursorIndexOfHash: Int = getColumnIndexOrThrow(_cursor, "hash")
      val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
      val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
      val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _cursorIndexOfIcons: Int = getColumnIndexOrThrow(_cursor, "icons")
      val _cursorIndexOfVersion: Int = getColumnIndexOrThrow(_cursor, "version")
      val _cursorIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
      val _cursorIndexOfRunType: Int = getColumnIndexOrThrow(_cursor, "runType")
      val _cursorIndexOfPermissions: Int = getColumnIndexOrThrow(_cursor, "permissions")
      val _cursorIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "supportEntry")
      val _cursorIndexOfInstallPath: Int = getColumnIndexOrThrow(_cursor, "installPath")
      val _cursorIndexOfUserDataPath: Int = getColumnIndexOrThrow(_cursor, "userDataPath")
      val _cursorIndexOfInstallStatus: Int = getColumnIndexOrThrow(_cursor, "installStatus")
      val _cursorIndexOfLastUpdateTime: Int = getColumnIndexOrThrow(_cursor, "lastUpdateTime")
      val _cursorIndexOfLastUsedTime: Int = getColumnIndexOrThrow(_cursor, "lastUsedTime")
      // The list is pre-sized to the cursor's row count. An empty result gives an empty list, not
      // null.
      val _result: MutableList<InstallInfo> = ArrayList<InstallInfo>(_cursor.getCount())
      // moveToNext starts before the first row, so every row is visited exactly once and the loop
      // body is skipped when there are none.
      while (_cursor.moveToNext()) {
        val _item: InstallInfo
        // Each nullable column is checked with isNull before it is read, so a SQL NULL becomes a
        // Kotlin null rather than a default value.
        val _tmpHash: String?
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _tmpHash = null
        } else {
          _tmpHash = _cursor.getString(_cursorIndexOfHash)
        }
        val _tmpUrl: String?
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl)
        }
        val _tmpServiceId: String?
        if (_cursor.isNull(_cursorIndexOfServiceId)) {
          _tmpServiceId = null
        } else {
          _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
        }
        val _tmpName: String?
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName)
        }
        val _tmpIcons: String?
        if (_cursor.isNull(_cursorIndexOfIcons)) {
          _tmpIcons = null
        } else {
          _tmpIcons = _cursor.getString(_cursorIndexOfIcons)
        }
        val _tmpVersion: String?
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion)
        }
        val _tmpVersionCode: Long?
        if (_cursor.isNull(_cursorIndexOfVersionCode)) {
          _tmpVersionCode = null
        } else {
          _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode)
        }
        val _tmpRunType: String?
        if (_cursor.isNull(_cursorIndexOfRunType)) {
          _tmpRunType = null
        } else {
          _tmpRunType = _cursor.getString(_cursorIndexOfRunType)
        }
        val _tmpPermissions: String?
        if (_cursor.isNull(_cursorIndexOfPermissions)) {
          _tmpPermissions = null
        } else {
          _tmpPermissions = _cursor.getString(_cursorIndexOfPermissions)
        }
        val _tmpSupportEntry: Int?
        if (_cursor.isNull(_cursorIndexOfSupportEntry)) {
          _tmpSupportEntry = null
        } else {
          _tmpSupportEntry = _cursor.getInt(_cursorIndexOfSupportEntry)
        }
        val _tmpInstallPath: String?
        if (_cursor.isNull(_cursorIndexOfInstallPath)) {
          _tmpInstallPath = null
        } else {
          _tmpInstallPath = _cursor.getString(_cursorIndexOfInstallPath)
        }
        val _tmpUserDataPath: String?
        if (_cursor.isNull(_cursorIndexOfUserDataPath)) {
          _tmpUserDataPath = null
        } else {
          _tmpUserDataPath = _cursor.getString(_cursorIndexOfUserDataPath)
        }
        // installStatus is held in a non-null Int, so it is read without an isNull check.
        val _tmpInstallStatus: Int
        _tmpInstallStatus = _cursor.getInt(_cursorIndexOfInstallStatus)
        val _tmpLastUpdateTime: Long?
        if (_cursor.isNull(_cursorIndexOfLastUpdateTime)) {
          _tmpLastUpdateTime = null
        } else {
          _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime)
        }
        val _tmpLastUsedTime: Long?
        if (_cursor.isNull(_cursorIndexOfLastUsedTime)) {
          _tmpLastUsedTime = null
        } else {
          _tmpLastUsedTime = _cursor.getLong(_cursorIndexOfLastUsedTime)
        }
        // The !! on hash throws a NullPointerException for any row whose hash column is NULL. That
        // exception propagates out of the method after the finally block has cleaned up.
        _item = InstallInfo(_tmpHash!!, _tmpUrl, _tmpServiceId, _tmpName, _tmpIcons, _tmpVersion,
            _tmpVersionCode, _tmpRunType, _tmpPermissions, _tmpSupportEntry, _tmpInstallPath,
            _tmpUserDataPath, _tmpInstallStatus, _tmpLastUpdateTime, _tmpLastUsedTime)
        _result.add(_item)
      }
      // Returned from inside try, so the cursor and statement are still closed and released before
      // the caller receives the list.
      return _result
    } finally {
      // The cursor is closed before the statement is handed back to Room's pool. Both happen even
      // when mapping throws partway through.
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Returns every row whose installStatus is not 2, with no ORDER BY, so the list order is
   * whatever SQLite produces.
   */
  public override fun getAllSorted(): List<InstallInfo> {
    // Rows with a NULL installStatus are excluded too, because NULL <> 2 is not true in SQL.
    val _sql: String = "SELECT * FROM install_info WHERE installStatus<>2"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false)
    try {
      val _cursorIndexOfHash: Int = getColumnIndexOrThrow(_cursor, "hash")
      val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
      val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
      val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _cursorIndexOfIcons: Int = getColumnIndexOrThrow(_cursor, "icons")
      val _cursorIndexOfVersion: Int = getColumnIndexOrThrow(_cursor, "version")
      val _cursorIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
      val _cursorIndexOfRunType: Int = getColumnIndexOrThrow(_cursor, "runType")
      val _cursorIndexOfPermissions: Int = getColumnIndexOrThrow(_cursor, "permissions")
      val _cursorIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "supportEntry")
      val _cursorIndexOfInstallPath: Int = getColumnIndexOrThrow(_cursor, "installPath")
      val _cursorIndexOfUserDataPath: Int = getColumnIndexOrThrow(_cursor, "userDataPath")
      val _cursorIndexOfInstallStatus: Int = getColumnIndexOrThrow(_cursor, "installStatus")
      val _cursorIndexOfLastUpdateTime: Int = getColumnIndexOrThrow(_cursor, "lastUpdateTime")
      val _cursorIndexOfLastUsedTime: Int = getColumnIndexOrThrow(_cursor, "lastUsedTime")
      // One InstallInfo is added per cursor row, so the list length equals the number of matching
      // rows.
      val _result: MutableList<InstallInfo> = ArrayList<InstallInfo>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: InstallInfo
        val _tmpHash: String?
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _tmpHash = null
        } else {
          _tmpHash = _cursor.getString(_cursorIndexOfHash)
        }
        val _tmpUrl: String?
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl)
        }
        val _tmpServiceId: String?
        if (_cursor.isNull(_cursorIndexOfServiceId)) {
          _tmpServiceId = null
        } else {
          _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
        }
        val _tmpName: String?
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName)
        }
        val _tmpIcons: String?
        if (_cursor.isNull(_cursorIndexOfIcons)) {
          _tmpIcons = null
        } else {
          _tmpIcons = _cursor.getString(_cursorIndexOfIcons)
        }
        val _tmpVersion: String?
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion)
        }
        val _tmpVersionCode: Long?
        if (_cursor.isNull(_cursorIndexOfVersionCode)) {
          _tmpVersionCode = null
        } else {
          _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode)
        }
        val _tmpRunType: String?
        if (_cursor.isNull(_cursorIndexOfRunType)) {
          _tmpRunType = null
        } else {
          _tmpRunType = _cursor.getString(_cursorIndexOfRunType)
        }
        val _tmpPermissions: String?
        if (_cursor.isNull(_cursorIndexOfPermissions)) {
          _tmpPermissions = null
        } else {
          _tmpPermissions = _cursor.getString(_cursorIndexOfPermissions)
        }
        val _tmpSupportEntry: Int?
        if (_cursor.isNull(_cursorIndexOfSupportEntry)) {
          _tmpSupportEntry = null
        } else {
          _tmpSupportEntry = _cursor.getInt(_cursorIndexOfSupportEntry)
        }
        val _tmpInstallPath: String?
        if (_cursor.isNull(_cursorIndexOfInstallPath)) {
          _tmpInstallPath = null
        } else {
          _tmpInstallPath = _cursor.getString(_cursorIndexOfInstallPath)
        }
        val _tmpUserDataPath: String?
        if (_cursor.isNull(_cursorIndexOfUserDataPath)) {
          _tmpUserDataPath = null
        } else {
          _tmpUserDataPath = _cursor.getString(_cursorIndexOfUserDataPath)
        }
        // As in the other readers, installStatus has no null check because its local is a non-null
        // Int.
        val _tmpInstallStatus: Int
        _tmpInstallStatus = _cursor.getInt(_cursorIndexOfInstallStatus)
        val _tmpLastUpdateTime: Long?
        if (_cursor.isNull(_cursorIndexOfLastUpdateTime)) {
          _tmpLastUpdateTime = null
        } else {
          _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime)
        }
        val _tmpLastUsedTime: Long?
        if (_cursor.isNull(_cursorIndexOfLastUsedTime)) {
          _tmpLastUsedTime = null
        } else {
          _tmpLastUsedTime = _cursor.getLong(_cursorIndexOfLastUsedTime)
        }
        // A NULL hash in any selected row makes the !! throw, and the whole call fails rather than
        // skipping that row.
        _item = InstallInfo(_tmpHash!!, _tmpUrl, _tmpServiceId, _tmpName, _tmpIcons, _tmpVersion,
            _tmpVersionCode, _tmpRunType, _tmpPermissions, _tmpSupportEntry, _tmpInstallPath,
            _tmpUserDataPath, _tmpInstallStatus, _tmpLastUpdateTime, _tmpLastUsedTime)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Returns up to ten status-2 rows, least recently used first. It takes no parameters, because
   * the limit is bound inside the method.
   */
  public override fun getAllRaw(): List<InstallInfo> {
    // In SQLite, NULLs sort first in ascending order. Rows with no lastUsedTime therefore come
    // ahead of any timestamped row. Example: lastUsedTime values NULL, 50 and 20 come back in the
    // order NULL, 20, 50.
    val _sql: String =
        "SELECT * FROM install_info WHERE installStatus == 2 ORDER BY lastUsedTime ASC LIMIT ?"
    // One bind argument, for the LIMIT placeholder.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    // Bind positions are 1-based. This fills the LIMIT with 10, so at most ten rows come back even
    // when more match.
    _statement.bindLong(_argIndex, 10.toLong())
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false)
    try {
      val _cursorIndexOfHash: Int = getColumnIndexOrThrow(_cursor, "hash")
      val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
      val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
      val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _cursorIndexOfIcons: Int = getColumnIndexOrThrow(_cursor, "icons")
      val _cursorIndexOfVersion: Int = getColumnIndexOrThrow(_cursor, "version")
      val _cursorIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
      val _cursorIndexOfRunType: Int = getColumnIndexOrThrow(_cursor, "runType")
      val _cursorIndexOfPermissions: Int = getColumnIndexOrThrow(_cursor, "permissions")
      val _cursorIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "supportEntry")
      val _cursorIndexOfInstallPath: Int = getColumnIndexOrThrow(_cursor, "installPath")
      val _cursorIndexOfUserDataPath: Int = getColumnIndexOrThrow(_cursor, "userDataPath")
      val _cursorIndexOfInstallStatus: Int = getColumnIndexOrThrow(_cursor, "installStatus")
      val _cursorIndexOfLastUpdateTime: Int = getColumnIndexOrThrow(_cursor, "lastUpdateTime")
      val _cursorIndexOfLastUsedTime: Int = getColumnIndexOrThrow(_cursor, "lastUsedTime")
      // The list is sized from the cursor, so it never holds more than the bound limit.
      val _result: MutableList<InstallInfo> = ArrayList<InstallInfo>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: InstallInfo
        val _tmpHash: String?
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _tmpHash = null
        } else {
          _tmpHash = _cursor.getString(_cursorIndexOfHash)
        }
        val _tmpUrl: String?
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl)
        }
        val _tmpServiceId: String?
        if (_cursor.isNull(_cursorIndexOfServiceId)) {
          _tmpServiceId = null
        } else {
          _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
        }
        val _tmpName: String?
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName)
        }
        val _tmpIcons: String?
        if (_cursor.isNull(_cursorIndexOfIcons)) {
          _tmpIcons = null
        } else {
          _tmpIcons = _cursor.getString(_cursorIndexOfIcons)
        }
        val _tmpVersion: String?
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion)
        }
        val _tmpVersionCode: Long?
        if (_cursor.isNull(_cursorIndexOfVersionCode)) {
          _tmpVersionCode = null
        } else {
          _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode)
        }
        val _tmpRunType: String?
        if (_cursor.isNull(_cursorIndexOfRunType)) {
          _tmpRunType = null
        } else {
          _tmpRunType = _cursor.getString(_cursorIndexOfRunType)
        }
        val _tmpPermissions: String?
        if (_cursor.isNull(_cursorIndexOfPermissions)) {
          _tmpPermissions = null
        } else {
          _tmpPermissions = _cursor.getString(_cursorIndexOfPermissions)
        }
        val _tmpSupportEntry: Int?
        if (_cursor.isNull(_cursorIndexOfSupportEntry)) {
          _tmpSupportEntry = null
        } else {
          _tmpSupportEntry = _cursor.getInt(_cursorIndexOfSupportEntry)
        }
        val _tmpInstallPath: String?
        if (_cursor.isNull(_cursorIndexOfInstallPath)) {
          _tmpInstallPath = null
        } else {
          _tmpInstallPath = _cursor.getString(_cursorIndexOfInstallPath)
        }
        val _tmpUserDataPath: String?
        if (_cursor.isNull(_cursorIndexOfUserDataPath)) {
          _tmpUserDataPath = null
        } else {
          _tmpUserDataPath = _cursor.getString(_cursorIndexOfUserDataPath)
        }
        val _tmpInstallStatus: Int
        _tmpInstallStatus = _cursor.getInt(_cursorIndexOfInstallStatus)
        val _tmpLastUpdateTime: Long?
        if (_cursor.isNull(_cursorIndexOfLastUpdateTime)) {
          _tmpLastUpdateTime = null
        } else {
          _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime)
        }
        val _tmpLastUsedTime: Long?
        if (_cursor.isNull(_cursorIndexOfLastUsedTime)) {
          _tmpLastUsedTime = null
        } else {
          _tmpLastUsedTime = _cursor.getLong(_cursorIndexOfLastUsedTime)
        }
        // The row is mapped the same way as in the other list queries, so a NULL hash throws here
        // as well.
        _item = InstallInfo(_tmpHash!!, _tmpUrl, _tmpServiceId, _tmpName, _tmpIcons, _tmpVersion,
            _tmpVersionCode, _tmpRunType, _tmpPermissions, _tmpSupportEntry, _tmpInstallPath,
            _tmpUserDataPath, _tmpInstallStatus, _tmpLastUpdateTime, _tmpLastUsedTime)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Returns status-2 rows whose lastUsedTime is strictly earlier than timestamp. Example: with
   * timestamp 100, a row at 99 matches and a row at 100 does not.
   */
  public override fun getByLastUsedSince(timestamp: Long): List<InstallInfo> {
    // A row with a NULL lastUsedTime never matches, because comparing NULL with < gives no result.
    // Such rows are left out, unlike in getAllRaw.
    val _sql: String =
        "SELECT * FROM install_info WHERE lastUsedTime < ? AND installStatus == 2"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    // The timestamp is bound as a long at position 1, the only placeholder, in whatever units the
    // stored lastUsedTime uses.
    _statement.bindLong(_argIndex, timestamp)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false)
    try {
      val _cursorIndexOfHash: Int = getColumnIndexOrThrow(_cursor, "hash")
      val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
      val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
      val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _cursorIndexOfIcons: Int = getColumnIndexOrThrow(_cursor, "icons")
      val _cursorIndexOfVersion: Int = getColumnIndexOrThrow(_cursor, "version")
      val _cursorIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
      val _cursorIndexOfRunType: Int = getColumnIndexOrThrow(_cursor, "runType")
      val _cursorIndexOfPermissions: Int = getColumnIndexOrThrow(_cursor, "permissions")
      val _cursorIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "supportEntry")
      val _cursorIndexOfInstallPath: Int = getColumnIndexOrThrow(_cursor, "installPath")
      val _cursorIndexOfUserDataPath: Int = getColumnIndexOrThrow(_cursor, "userDataPath")
      val _cursorIndexOfInstallStatus: Int = getColumnIndexOrThrow(_cursor, "installStatus")
      val _cursorIndexOfLastUpdateTime: Int = getColumnIndexOrThrow(_cursor, "lastUpdateTime")
      val _cursorIndexOfLastUsedTime: Int = getColumnIndexOrThrow(_cursor, "lastUsedTime")
      val _result: MutableList<InstallInfo> = ArrayList<InstallInfo>(_cursor.getCount())
      // No ORDER BY is given, so callers should not rely on the order of the returned rows.
      while (_cursor.moveToNext()) {
        val _item: InstallInfo
        val _tmpHash: String?
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _tmpHash = null
        } else {
          _tmpHash = _cursor.getString(_cursorIndexOfHash)
        }
        val _tmpUrl: String?
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl)
        }
        val _tmpServiceId: String?
        if (_cursor.isNull(_cursorIndexOfServiceId)) {
          _tmpServiceId = null
        } else {
          _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
        }
        val _tmpName: String?
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName)
        }
        val _tmpIcons: String?
        if (_cursor.isNull(_cursorIndexOfIcons)) {
          _tmpIcons = null
        } else {
          _tmpIcons = _cursor.getString(_cursorIndexOfIcons)
        }
        val _tmpVersion: String?
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion)
        }
        val _tmpVersionCode: Long?
        if (_cursor.isNull(_cursorIndexOfVersionCode)) {
          _tmpVersionCode = null
        } else {
          _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode)
        }
        val _tmpRunType: String?
        if (_cursor.isNull(_cursorIndexOfRunType)) {
          _tmpRunType = null
        } else {
          _tmpRunType = _cursor.getString(_cursorIndexOfRunType)
        }
        val _tmpPermissions: String?
        if (_cursor.isNull(_cursorIndexOfPermissions)) {
          _tmpPermissions = null
        } else {
          _tmpPermissions = _cursor.getString(_cursorIndexOfPermissions)
        }
        val _tmpSupportEntry: Int?
        if (_cursor.isNull(_cursorIndexOfSupportEntry)) {
          _tmpSupportEntry = null
        } else {
          _tmpSupportEntry = _cursor.getInt(_cursorIndexOfSupportEntry)
        }
        val _tmpInstallPath: String?
        if (_cursor.isNull(_cursorIndexOfInstallPath)) {
          _tmpInstallPath = null
        } else {
          _tmpInstallPath = _cursor.getString(_cursorIndexOfInstallPath)
        }
        val _tmpUserDataPath: String?
        if (_cursor.isNull(_cursorIndexOfUserDataPath)) {
          _tmpUserDataPath = null
        } else {
          _tmpUserDataPath = _cursor.getString(_cursorIndexOfUserDataPath)
        }
        val _tmpInstallStatus: Int
        _tmpInstallStatus = _cursor.getInt(_cursorIndexOfInstallStatus)
        val _tmpLastUpdateTime: Long?
        if (_cursor.isNull(_cursorIndexOfLastUpdateTime)) {
          _tmpLastUpdateTime = null
        } else {
          _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime)
        }
        val _tmpLastUsedTime: Long?
        if (_cursor.isNull(_cursorIndexOfLastUsedTime)) {
          _tmpLastUsedTime = null
        } else {
          _tmpLastUsedTime = _cursor.getLong(_cursorIndexOfLastUsedTime)
        }
        // Every returned item has installStatus 2 and a lastUsedTime earlier than timestamp, as
        // the WHERE clause requires.
        _item = InstallInfo(_tmpHash!!, _tmpUrl, _tmpServiceId, _tmpName, _tmpIcons, _tmpVersion,
            _tmpVersionCode, _tmpRunType, _tmpPermissions, _tmpSupportEntry, _tmpInstallPath,
            _tmpUserDataPath, _tmpInstallStatus, _tmpLastUpdateTime, _tmpLastUsedTime)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Despite its parameter name, the argument is matched against serviceId. Among that service's
   * status-2 rows, the one with the highest versionCode is returned, or null if none exist.
   */
  public override fun getByHash(hash: String): InstallInfo? {
    // ORDER BY versionCode DESC LIMIT 1 picks the newest version. Example: rows with versionCode 3
    // and 5 for the same serviceId give the 5 row. In SQLite, NULL versionCodes sort last under
    // DESC, so they are chosen only when every candidate is NULL.
    val _sql: String =
        "SELECT * FROM install_info WHERE serviceId=? AND installStatus=2 ORDER BY versionCode DESC LIMIT 1"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    // hash has a non-null type, so the bindString branch is the one taken.
    if (hash == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, hash)
    }
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false)
    try {
      val _cursorIndexOfHash: Int = getColumnIndexOrThrow(_cursor, "hash")
      val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
      val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
      val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _cursorIndexOfIcons: Int = getColumnIndexOrThrow(_cursor, "icons")
      val _cursorIndexOfVersion: Int = getColumnIndexOrThrow(_cursor, "version")
      val _cursorIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
      val _cursorIndexOfRunType: Int = getColumnIndexOrThrow(_cursor, "runType")
      val _cursorIndexOfPermissions: Int = getColumnIndexOrThrow(_cursor, "permissions")
      val _cursorIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "supportEntry")
      val _cursorIndexOfInstallPath: Int = getColumnIndexOrThrow(_cursor, "installPath")
      val _cursorIndexOfUserDataPath: Int = getColumnIndexOrThrow(_cursor, "userDataPath")
      val _cursorIndexOfInstallStatus: Int = getColumnIndexOrThrow(_cursor, "installStatus")
      val _cursorIndexOfLastUpdateTime: Int = getColumnIndexOrThrow(_cursor, "lastUpdateTime")
      val _cursorIndexOfLastUsedTime: Int = getColumnIndexOrThrow(_cursor, "lastUsedTime")
      // A single nullable result instead of a list, because at most one row can come back.
      val _result: InstallInfo?
      if (_cursor.moveToFirst()) {
        val _tmpHash: String?
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _tmpHash = null
        } else {
          _tmpHash = _cursor.getString(_cursorIndexOfHash)
        }
        val _tmpUrl: String?
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl)
        }
        val _tmpServiceId: String?
        if (_cursor.isNull(_cursorIndexOfServiceId)) {
          _tmpServiceId = null
        } else {
          _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
        }
        val _tmpName: String?
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName)
        }
        val _tmpIcons: String?
        if (_cursor.isNull(_cursorIndexOfIcons)) {
          _tmpIcons = null
        } else {
          _tmpIcons = _cursor.getString(_cursorIndexOfIcons)
        }
        val _tmpVersion: String?
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion)
        }
        val _tmpVersionCode: Long?
        if (_cursor.isNull(_cursorIndexOfVersionCode)) {
          _tmpVersionCode = null
        } else {
          _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode)
        }
        val _tmpRunType: String?
        if (_cursor.isNull(_cursorIndexOfRunType)) {
          _tmpRunType = null
        } else {
          _tmpRunType = _cursor.getString(_cursorIndexOfRunType)
        }
        val _tmpPermissions: String?
        if (_cursor.isNull(_cursorIndexOfPermissions)) {
          _tmpPermissions = null
        } else {
          _tmpPermissions = _cursor.getString(_cursorIndexOfPermissions)
        }
        val _tmpSupportEntry: Int?
        if (_cursor.isNull(_cursorIndexOfSupportEntry)) {
          _tmpSupportEntry = null
        } else {
          _tmpSupportEntry = _cursor.getInt(_cursorIndexOfSupportEntry)
        }
        val _tmpInstallPath: String?
        if (_cursor.isNull(_cursorIndexOfInstallPath)) {
          _tmpInstallPath = null
        } else {
          _tmpInstallPath = _cursor.getString(_cursorIndexOfInstallPath)
        }
        val _tmpUserDataPath: String?
        if (_cursor.isNull(_cursorIndexOfUserDataPath)) {
          _tmpUserDataPath = null
        } else {
          _tmpUserDataPath = _cursor.getString(_cursorIndexOfUserDataPath)
        }
        val _tmpInstallStatus: Int
        _tmpInstallStatus = _cursor.getInt(_cursorIndexOfInstallStatus)
        val _tmpLastUpdateTime: Long?
        if (_cursor.isNull(_cursorIndexOfLastUpdateTime)) {
          _tmpLastUpdateTime = null
        } else {
          _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime)
        }
        val _tmpLastUsedTime: Long?
        if (_cursor.isNull(_cursorIndexOfLastUsedTime)) {
          _tmpLastUsedTime = null
        } else {
          _tmpLastUsedTime = _cursor.getLong(_cursorIndexOfLastUsedTime)
        }
        // A NULL hash in the chosen row still throws here, even though the lookup itself matched
        // on serviceId.
        _result = InstallInfo(_tmpHash!!, _tmpUrl, _tmpServiceId, _tmpName, _tmpIcons, _tmpVersion,
            _tmpVersionCode, _tmpRunType, _tmpPermissions, _tmpSupportEntry, _tmpInstallPath,
            _tmpUserDataPath, _tmpInstallStatus, _tmpLastUpdateTime, _tmpLastUsedTime)
      } else {
        // No matching row yields null, not an exception, so callers must handle the absent case.
        _result = null
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Finds the row for one exact serviceId and versionCode pair. The parameters come in the
   * opposite order to the placeholders, with versionCode first and serviceId second.
   */
  public override fun getByServiceAndName(versionCode: Long, serviceId: String): InstallInfo? {
    // There is no installStatus filter, so rows in any status can match. There is no ORDER BY
    // either.
    val _sql: String = "SELECT * FROM install_info WHERE serviceId=? AND versionCode=?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
    // serviceId goes to position 1 because it is the first placeholder in the SQL. Swapping the
    // bind order would compare serviceId against the version number.
    var _argIndex: Int = 1
    if (serviceId == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, serviceId)
    }
    // versionCode fills the second placeholder. A versionCode with no matching row gives a null
    // result.
    _argIndex = 2
    _statement.bindLong(_argIndex, versionCode)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false)
    try {
      val _cursorIndexOfHash: Int = getColumnIndexOrThrow(_cursor, "hash")
      val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
      val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
      val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _cursorIndexOfIcons: Int = getColumnIndexOrThrow(_cursor, "icons")
      val _cursorIndexOfVersion: Int = getColumnIndexOrThrow(_cursor, "version")
      val _cursorIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
      val _cursorIndexOfRunType: Int = getColumnIndexOrThrow(_cursor, "runType")
      val _cursorIndexOfPermissions: Int = getColumnIndexOrThrow(_cursor, "permissions")
      val _cursorIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "supportEntry")
      val _cursorIndexOfInstallPath: Int = getColumnIndexOrThrow(_cursor, "installPath")
      val _cursorIndexOfUserDataPath: Int = getColumnIndexOrThrow(_cursor, "userDataPath")
      val _cursorIndexOfInstallStatus: Int = getColumnIndexOrThrow(_cursor, "installStatus")
      val _cursorIndexOfLastUpdateTime: Int = getColumnIndexOrThrow(_cursor, "lastUpdateTime")
      val _cursorIndexOfLastUsedTime: Int = getColumnIndexOrThrow(_cursor, "lastUsedTime")
      // Only the first row is read. If several rows share the same serviceId and versionCode,
      // which one is returned is not fixed by the query.
      val _result: InstallInfo?
      if (_cursor.moveToFirst()) {
        val _tmpHash: String?
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _tmpHash = null
        } else {
          _tmpHash = _cursor.getString(_cursorIndexOfHash)
        }
        val _tmpUrl: String?
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl)
        }
        val _tmpServiceId: String?
        if (_cursor.isNull(_cursorIndexOfServiceId)) {
          _tmpServiceId = null
        } else {
          _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
        }
        val _tmpName: String?
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName)
        }
        val _tmpIcons: String?
        if (_cursor.isNull(_cursorIndexOfIcons)) {
          _tmpIcons = null
        } else {
          _tmpIcons = _cursor.getString(_cursorIndexOfIcons)
        }
        val _tmpVersion: String?
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion)
        }
        val _tmpVersionCode: Long?
        if (_cursor.isNull(_cursorIndexOfVersionCode)) {
          _tmpVersionCode = null
        } else {
          _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode)
        }
        val _tmpRunType: String?
        if (_cursor.isNull(_cursorIndexOfRunType)) {
          _tmpRunType = null
        } else {
          _tmpRunType = _cursor.getString(_cursorIndexOfRunType)
        }
        val _tmpPermissions: String?
        if (_cursor.isNull(_cursorIndexOfPermissions)) {
          _tmpPermissions = null
        } else {
          _tmpPermissions = _cursor.getString(_cursorIndexOfPermissions)
        }
        val _tmpSupportEntry: Int?
        if (_cursor.isNull(_cursorIndexOfSupportEntry)) {
          _tmpSupportEntry = null
        } else {
          _tmpSupportEntry = _cursor.getInt(_cursorIndexOfSupportEntry)
        }
        val _tmpInstallPath: String?
        if (_cursor.isNull(_cursorIndexOfInstallPath)) {
          _tmpInstallPath = null
        } else {
          _tmpInstallPath = _cursor.getString(_cursorIndexOfInstallPath)
        }
        val _tmpUserDataPath: String?
        if (_cursor.isNull(_cursorIndexOfUserDataPath)) {
          _tmpUserDataPath = null
        } else {
          _tmpUserDataPath = _cursor.getString(_cursorIndexOfUserDataPath)
        }
        val _tmpInstallStatus: Int
        _tmpInstallStatus = _cursor.getInt(_cursorIndexOfInstallStatus)
        val _tmpLastUpdateTime: Long?
        if (_cursor.isNull(_cursorIndexOfLastUpdateTime)) {
          _tmpLastUpdateTime = null
        } else {
          _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime)
        }
        val _tmpLastUsedTime: Long?
        if (_cursor.isNull(_cursorIndexOfLastUsedTime)) {
          _tmpLastUsedTime = null
        } else {
          _tmpLastUsedTime = _cursor.getLong(_cursorIndexOfLastUsedTime)
        }
        // Built from the first matching row only. Any further matches are ignored when the cursor
        // is closed.
        _result = InstallInfo(_tmpHash!!, _tmpUrl, _tmpServiceId, _tmpName, _tmpIcons, _tmpVersion,
            _tmpVersionCode, _tmpRunType, _tmpPermissions, _tmpSupportEntry, _tmpInstallPath,
            _tmpUserDataPath, _tmpInstallStatus, _tmpLastUpdateTime, _tmpLastUsedTime)
      } else {
        _result = null
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Despite its parameter name, the argument is compared with the hash column. The row is returned
   * whatever its installStatus.
   */
  public override fun getByUrl(url: String): InstallInfo? {
    // Equality on hash, with no status filter and no ordering. When more than one row shares a
    // hash, the first row SQLite returns is used.
    val _sql: String = "SELECT * FROM install_info WHERE hash=?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    // url has a non-null type, so the value is always bound as a string at position 1.
    if (url == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, url)
    }
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false)
    try {
      val _cursorIndexOfHash: Int = getColumnIndexOrThrow(_cursor, "hash")
      val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
      val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
      val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _cursorIndexOfIcons: Int = getColumnIndexOrThrow(_cursor, "icons")
      val _cursorIndexOfVersion: Int = getColumnIndexOrThrow(_cursor, "version")
      val _cursorIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
      val _cursorIndexOfRunType: Int = getColumnIndexOrThrow(_cursor, "runType")
      val _cursorIndexOfPermissions: Int = getColumnIndexOrThrow(_cursor, "permissions")
      val _cursorIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "supportEntry")
      val _cursorIndexOfInstallPath: Int = getColumnIndexOrThrow(_cursor, "installPath")
      val _cursorIndexOfUserDataPath: Int = getColumnIndexOrThrow(_cursor, "userDataPath")
      val _cursorIndexOfInstallStatus: Int = getColumnIndexOrThrow(_cursor, "installStatus")
      val _cursorIndexOfLastUpdateTime: Int = getColumnIndexOrThrow(_cursor, "lastUpdateTime")
      val _cursorIndexOfLastUsedTime: Int = getColumnIndexOrThrow(_cursor, "lastUsedTime")
      // The result is null when no row has this hash. moveToFirst decides which case applies.
      val _result: InstallInfo?
      if (_cursor.moveToFirst()) {
        val _tmpHash: String?
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _tmpHash = null
        } else {
          _tmpHash = _cursor.getString(_cursorIndexOfHash)
        }
        val _tmpUrl: String?
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl)
        }
        val _tmpServiceId: String?
        if (_cursor.isNull(_cursorIndexOfServiceId)) {
          _tmpServiceId = null
        } else {
          _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
        }
        val _tmpName: String?
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName)
        }
        val _tmpIcons: String?
        if (_cursor.isNull(_cursorIndexOfIcons)) {
          _tmpIcons = null
        } else {
          _tmpIcons = _cursor.getString(_cursorIndexOfIcons)
        }
        val _tmpVersion: String?
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion)
        }
        val _tmpVersionCode: Long?
        if (_cursor.isNull(_cursorIndexOfVersionCode)) {
          _tmpVersionCode = null
        } else {
          _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode)
        }
        val _tmpRunType: String?
        if (_cursor.isNull(_cursorIndexOfRunType)) {
          _tmpRunType = null
        } else {
          _tmpRunType = _cursor.getString(_cursorIndexOfRunType)
        }
        val _tmpPermissions: String?
        if (_cursor.isNull(_cursorIndexOfPermissions)) {
          _tmpPermissions = null
        } else {
          _tmpPermissions = _cursor.getString(_cursorIndexOfPermissions)
        }
        val _tmpSupportEntry: Int?
        if (_cursor.isNull(_cursorIndexOfSupportEntry)) {
          _tmpSupportEntry = null
        } else {
          _tmpSupportEntry = _cursor.getInt(_cursorIndexOfSupportEntry)
        }
        val _tmpInstallPath: String?
        if (_cursor.isNull(_cursorIndexOfInstallPath)) {
          _tmpInstallPath = null
        } else {
          _tmpInstallPath = _cursor.getString(_cursorIndexOfInstallPath)
        }
        val _tmpUserDataPath: String?
        if (_cursor.isNull(_cursorIndexOfUserDataPath)) {
          _tmpUserDataPath = null
        } else {
          _tmpUserDataPath = _cursor.getString(_cursorIndexOfUserDataPath)
        }
        val _tmpInstallStatus: Int
        _tmpInstallStatus = _cursor.getInt(_cursorIndexOfInstallStatus)
        val _tmpLastUpdateTime: Long?
        if (_cursor.isNull(_cursorIndexOfLastUpdateTime)) {
          _tmpLastUpdateTime = null
        } else {
          _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime)
        }
        val _tmpLastUsedTime: Long?
        if (_cursor.isNull(_cursorIndexOfLastUsedTime)) {
          _tmpLastUsedTime = null
        } else {
          _tmpLastUsedTime = _cursor.getLong(_cursorIndexOfLastUsedTime)
        }
        // The matched row's hash equals the argument, and a non-null string was bound, so a NULL
        // hash cannot reach the !! on this path.
        _result = InstallInfo(_tmpHash!!, _tmpUrl, _tmpServiceId, _tmpName, _tmpIcons, _tmpVersion,
            _tmpVersionCode, _tmpRunType, _tmpPermissions, _tmpSupportEntry, _tmpInstallPath,
            _tmpUserDataPath, _tmpInstallStatus, _tmpLastUpdateTime, _tmpLastUsedTime)
      } else {
        // An unknown hash gives null. Callers use this to tell that no row was found.
        _result = null
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Counts every row in install_info, whatever its status, by reading the single value COUNT(*)
   * returns.
   */
  public override fun getCount(): Int {
    // There is no WHERE clause, so this total differs from the size of any of the status-filtered
    // lists above.
    val _sql: String = "SELECT COUNT(*) FROM install_info"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false)
    try {
      val _result: Int
      // COUNT(*) always yields one row, so this branch is the one normally taken. Column 0 is read
      // by position because the result has no named column to look up.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0)
      } else {
        // Used only if the cursor unexpectedly has no row, giving 0 rather than an exception.
        _result = 0
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }
}
