/*
 * Reads and writes rows of the repo_info table through a Room database and turns each result row
 * into a RepoInfo built from fifteen positional constructor arguments. Writes go through three
 * entity adapters and one shared prepared statement. Each write is wrapped in a begin,
 * mark-successful, end transaction sequence, so an exception thrown by the write leaves the
 * transaction unmarked and uncommitted. Reads bind their arguments into a pooled RoomSQLiteQuery
 * and open a cursor. They resolve column indexes by name once, then copy each row column by
 * column, checking most columns for NULL first. Every method calls assertNotSuspendingTransaction
 * before it opens a transaction or cursor, and every cursor and pooled statement is closed or
 * released in a finally block.
 */
package app.repository.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.room.util.appendPlaceholders
import androidx.room.util.newStringBuilder
import androidx.sqlite.db.SupportSQLiteStatement
import com.garsatia.server.repository.db.LocalRepositoryDatabase
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo

/**
 * The concrete LocalRepositoryDatabase is passed to each adapter and statement helper below, so
 * all of them, and __db, are built from the same database instance.
 */
class RepoInfoDaoImpl(
  db: LocalRepositoryDatabase,
) : RepoInfoDao {
  /**
   * __db is kept as a plain RoomDatabase and serves for transaction control and for running every
   * query here. The helper objects get their database through their own constructors instead.
   */
  val __db: RoomDatabase = db

  /**
   * insert is the only caller of this InsertRepoInfo instance. The value insert returns is
   * whatever insertAndReturnId gives back, with no further processing.
   */
  val __insertAdapterOfInsertRepoInfo: InsertRepoInfo =
    InsertRepoInfo(db)

  /**
   * delete is the only caller of this field, through handle(info), and the Int that handle returns
   * is passed back unchanged.
   */
  val __updateAdapterOfDeleteRepoInfoByHash: DeleteRepoInfoByHash =
    DeleteRepoInfoByHash(db)

  /**
   * update is the only caller of this UpdateRepoInfo instance, through handle(info), and its Int
   * result is returned as is.
   */
  val __deleteAdapterOfUpdateRepoInfo: UpdateRepoInfo =
    UpdateRepoInfo(db)

  /**
   * This is one reusable statement object shared by every call to deleteByServiceId. Each call
   * must acquire it before binding and release it afterwards. Dropping the release in that method
   * would keep the statement held after the call.
   */
  val __preparedStmtOfDeleteRepoInfoByServiceId: DeleteRepoInfoByServiceId = DeleteRepoInfoByServiceId(db)

  /**
   * The transaction is opened only after the suspending-transaction guard, and the adapter call
   * runs inside it. If insertAndReturnId throws, setTransactionSuccessful is skipped, and the
   * finally block ends the transaction without committing the insert.
   */
  public override fun insert(info: RepoInfo): Long {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      val _result: Long = __insertAdapterOfInsertRepoInfo.insertAndReturnId(info)
      // Marking success must come after the write and before endTransaction. Moving it above the
      // adapter call would commit even when the write throws part way.
      __db.setTransactionSuccessful()
      return _result
    } finally {
      // endTransaction runs on both the normal and the exceptional path. Without it, the
      // transaction opened above would stay open on this database after the method returns or
      // throws.
      __db.endTransaction()
    }
  }

  /**
   * The row is handed to the DeleteRepoInfoByHash adapter held in
   * __updateAdapterOfDeleteRepoInfoByHash. The Int it returns is passed back unchanged, under the
   * same begin, mark-successful, end sequence as insert.
   */
  public override fun delete(info: RepoInfo): Int {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      val _result: Int = __updateAdapterOfDeleteRepoInfoByHash.handle(info)
      __db.setTransactionSuccessful()
      return _result
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * This follows the same pattern as delete but calls the UpdateRepoInfo adapter. A failure inside
   * handle leaves the transaction unmarked, so nothing from this call is committed.
   */
  public override fun update(info: RepoInfo): Int {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      val _result: Int = __deleteAdapterOfUpdateRepoInfo.handle(info)
      __db.setTransactionSuccessful()
      return _result
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * The guard runs first and the shared statement is acquired next. The single argument is then
   * bound before any transaction starts, so a bind problem never leaves an open transaction
   * behind.
   */
  public override fun deleteByServiceId(serviceId: String?): Int {
    __db.assertNotSuspendingTransaction()
    val __preparedStmt: SharedSQLiteStatement = __preparedStmtOfDeleteRepoInfoByServiceId
    val __stmt: SupportSQLiteStatement = __preparedStmt.acquire()
    // SQLite bind positions are 1-based, so the first and only placeholder of the shared statement
    // is position 1.
    var _argIndex = 1
    // A null serviceId is bound as SQL NULL rather than as a string, so the Kotlin null reaches
    // the database as NULL.
    if (serviceId == null) {
      __stmt.bindNull(_argIndex)
    } else {
      __stmt.bindString(_argIndex, serviceId)
    }
    // The two try levels keep cleanup in order. The inner finally always ends the transaction, and
    // the outer finally always releases the statement, even when beginTransaction itself throws.
    try {
      __db.beginTransaction()
      try {
        // executeUpdateDelete reports how many rows the statement changed, and that count becomes
        // the return value. A statement that matches nothing gives 0.
        val _result: Int = __stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
        return _result
      } finally {
        __db.endTransaction()
      }
    } finally {
      // Releasing hands the shared statement back so the next deleteByServiceId call can acquire
      // it again. This runs after the transaction has already ended.
      __preparedStmt.release(__stmt)
    }
  }

  /**
   * This returns every row whose serviceId column equals the given parentPackage string, with no
   * status filter. The parameter is non-null, so it is always bound as a string and never as NULL.
   */
  public override fun getByParentPackage(parentPackage: String): List<RepoInfo> {
    val _sql: String = "SELECT * FROM repo_info WHERE serviceId=?"
    // The argument count passed to acquire is 1, matching the single placeholder in the SQL. The
    // count and the placeholders must stay in step if the query text changes.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindString(_argIndex, parentPackage)
    __db.assertNotSuspendingTransaction()
    // query runs the bound statement on __db and returns an open cursor. The false argument asks
    // Room not to copy the cursor, so the rows are read straight from it inside the try below.
    val _cursor: Cursor = query(__db, _statement, false)
    try {
      // Indexes are looked up by column name once, before the row loop, instead of per row.
      // getColumnIndexOrThrow throws if the result lacks any of these fifteen columns, so a
      // renamed or removed column fails here rather than reading the wrong data.
      val _columnIndexOfHash: Int = getColumnIndexOrThrow(_cursor, "hash")
      val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_cursor, "packageName")
      val _columnIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
      val _columnIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
      val _columnIndexOfPath: Int = getColumnIndexOrThrow(_cursor, "path")
      val _columnIndexOfSignature: Int = getColumnIndexOrThrow(_cursor, "signature")
      val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_cursor, "status")
      val _columnIndexOfParentPackage: Int = getColumnIndexOrThrow(_cursor, "parentPackage")
      val _columnIndexOfIsMain: Int = getColumnIndexOrThrow(_cursor, "isMain")
      val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _columnIndexOfAction: Int = getColumnIndexOrThrow(_cursor, "action")
      val _columnIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
      val _columnIndexOfPlatformVersion: Int = getColumnIndexOrThrow(_cursor, "platformVersion")
      val _columnIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "supportEntry")
      // The list is presized to the cursor's row count. An empty result yields an empty list,
      // never null.
      val _result: MutableList<RepoInfo> = ArrayList(_cursor.count)
      // A fresh cursor sits before the first row, so moveToNext both advances and tells the loop
      // when the rows are used up.
      while (_cursor.moveToNext()) {
        val _item: RepoInfo
        // Each nullable column is checked with isNull before it is read. A SQL NULL therefore
        // becomes a Kotlin null instead of going through getString, getLong or getInt.
        val _tmpHash: String?
        if (_cursor.isNull(_columnIndexOfHash)) {
          _tmpHash = null
        } else {
          _tmpHash = _cursor.getString(_columnIndexOfHash)
        }
        val _tmpPackageName: String?
        if (_cursor.isNull(_columnIndexOfPackageName)) {
          _tmpPackageName = null
        } else {
          _tmpPackageName = _cursor.getString(_columnIndexOfPackageName)
        }
        val _tmpServiceId: String?
        if (_cursor.isNull(_columnIndexOfServiceId)) {
          _tmpServiceId = null
        } else {
          _tmpServiceId = _cursor.getString(_columnIndexOfServiceId)
        }
        // versionCode is read as a 64-bit Long, and so is platformVersion further down. Status and
        // supportEntry are read as Int.
        val _tmpVersionCode: Long?
        if (_cursor.isNull(_columnIndexOfVersionCode)) {
          _tmpVersionCode = null
        } else {
          _tmpVersionCode = _cursor.getLong(_columnIndexOfVersionCode)
        }
        val _tmpPath: String?
        if (_cursor.isNull(_columnIndexOfPath)) {
          _tmpPath = null
        } else {
          _tmpPath = _cursor.getString(_columnIndexOfPath)
        }
        val _tmpSignature: String?
        if (_cursor.isNull(_columnIndexOfSignature)) {
          _tmpSignature = null
        } else {
          _tmpSignature = _cursor.getString(_columnIndexOfSignature)
        }
        val _tmpStatus: Int?
        if (_cursor.isNull(_columnIndexOfStatus)) {
          _tmpStatus = null
        } else {
          _tmpStatus = _cursor.getInt(_columnIndexOfStatus)
        }
        val _tmpParentPackage: String?
        if (_cursor.isNull(_columnIndexOfParentPackage)) {
          _tmpParentPackage = null
        } else {
          _tmpParentPackage = _cursor.getString(_columnIndexOfParentPackage)
        }
        // isMain is the only column read without an isNull check, and it goes into RepoInfo as a
        // non-null Int.
        val _tmpIsMain: Int
        _tmpIsMain = _cursor.getInt(_columnIndexOfIsMain)
        val _tmpUrl: String?
        if (_cursor.isNull(_columnIndexOfUrl)) {
          _tmpUrl = null
        } else {
          _tmpUrl = _cursor.getString(_columnIndexOfUrl)
        }
        val _tmpName: String?
        if (_cursor.isNull(_columnIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_columnIndexOfName)
        }
        val _tmpAction: String?
        if (_cursor.isNull(_columnIndexOfAction)) {
          _tmpAction = null
        } else {
          _tmpAction = _cursor.getString(_columnIndexOfAction)
        }
        val _tmpDomain: String?
        if (_cursor.isNull(_columnIndexOfDomain)) {
          _tmpDomain = null
        } else {
          _tmpDomain = _cursor.getString(_columnIndexOfDomain)
        }
        val _tmpPlatformVersion: Long?
        if (_cursor.isNull(_columnIndexOfPlatformVersion)) {
          _tmpPlatformVersion = null
        } else {
          _tmpPlatformVersion = _cursor.getLong(_columnIndexOfPlatformVersion)
        }
        val _tmpSupportEntry: Int?
        if (_cursor.isNull(_columnIndexOfSupportEntry)) {
          _tmpSupportEntry = null
        } else {
          _tmpSupportEntry = _cursor.getInt(_columnIndexOfSupportEntry)
        }
        // The arguments are positional and must follow RepoInfo's parameter order exactly.
        // Swapping two neighbours of the same type, such as path and signature, would still
        // compile but would put each value in the wrong field.
        _item =
            RepoInfo(_tmpHash,_tmpPackageName,_tmpServiceId,_tmpVersionCode,_tmpPath,_tmpSignature,_tmpStatus,_tmpParentPackage,_tmpIsMain,_tmpUrl,_tmpName,_tmpAction,_tmpDomain,_tmpPlatformVersion,_tmpSupportEntry)
        _result.add(_item)
      }
      return _result
    } finally {
      // The cursor is closed and the pooled query released in finally, so both happen even when a
      // column lookup or a read throws.
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * This matches rows whose serviceId equals the argument and whose status equals 2. A null
   * argument is bound as NULL, and because serviceId = NULL is never true in SQL, a null argument
   * returns an empty list.
   */
  public override fun getByPackageName(packageName: String?): List<RepoInfo> {
    val _sql: String = "SELECT * FROM repo_info WHERE serviceId=? AND status=2"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    if (packageName == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, packageName)
    }
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false)
    try {
      val _columnIndexOfHash: Int = getColumnIndexOrThrow(_cursor, "hash")
      val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_cursor, "packageName")
      val _columnIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
      val _columnIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
      val _columnIndexOfPath: Int = getColumnIndexOrThrow(_cursor, "path")
      val _columnIndexOfSignature: Int = getColumnIndexOrThrow(_cursor, "signature")
      val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_cursor, "status")
      val _columnIndexOfParentPackage: Int = getColumnIndexOrThrow(_cursor, "parentPackage")
      val _columnIndexOfIsMain: Int = getColumnIndexOrThrow(_cursor, "isMain")
      val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _columnIndexOfAction: Int = getColumnIndexOrThrow(_cursor, "action")
      val _columnIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
      val _columnIndexOfPlatformVersion: Int = getColumnIndexOrThrow(_cursor, "platformVersion")
      val _columnIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "supportEntry")
      // Apart from the extra status = 2 condition and the nullable argument, the row mapping below
      // is the same as in getByParentPackage. A change to RepoInfo's columns must be repeated in
      // each of these copies.
      val _result: MutableList<RepoInfo> = ArrayList(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item: RepoInfo
        val _tmpHash: String?
        if (_cursor.isNull(_columnIndexOfHash)) {
          _tmpHash = null
        } else {
          _tmpHash = _cursor.getString(_columnIndexOfHash)
        }
        val _tmpPackageName: String?
        if (_cursor.isNull(_columnIndexOfPackageName)) {
          _tmpPackageName = null
        } else {
          _tmpPackageName = _cursor.getString(_columnIndexOfPackageName)
        }
        val _tmpServiceId: String?
        if (_cursor.isNull(_columnIndexOfServiceId)) {
          _tmpServiceId = null
        } else {
          _tmpServiceId = _cursor.getString(_columnIndexOfServiceId)
        }
        val _tmpVersionCode: Long?
        if (_cursor.isNull(_columnIndexOfVersionCode)) {
          _tmpVersionCode = null
        } else {
          _tmpVersionCode = _cursor.getLong(_columnIndexOfVersionCode)
        }
        val _tmpPath: String?
        if (_cursor.isNull(_columnIndexOfPath)) {
          _tmpPath = null
        } else {
          _tmpPath = _cursor.getString(_columnIndexOfPath)
        }
        val _tmpSignature: String?
        if (_cursor.isNull(_columnIndexOfSignature)) {
          _tmpSignature = null
        } else {
          _tmpSignature = _cursor.getString(_columnIndexOfSignature)
        }
        val _tmpStatus: Int?
        if (_cursor.isNull(_columnIndexOfStatus)) {
          _tmpStatus = null
        } else {
          _tmpStatus = _cursor.getInt(_columnIndexOfStatus)
        }
        val _tmpParentPackage: String?
        if (_cursor.isNull(_columnIndexOfParentPackage)) {
          _tmpParentPackage = null
        } else {
          _tmpParentPackage = _cursor.getString(_columnIndexOfParentPackage)
        }
        val _tmpIsMain: Int
        _tmpIsMain = _cursor.getInt(_columnIndexOfIsMain)
        val _tmpUrl: String?
        if (_cursor.isNull(_columnIndexOfUrl)) {
          _tmpUrl = null
        } else {
          _tmpUrl = _cursor.getString(_columnIndexOfUrl)
        }
        val _tmpName: String?
        if (_cursor.isNull(_columnIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_columnIndexOfName)
        }
        val _tmpAction: String?
        if (_cursor.isNull(_columnIndexOfAction)) {
          _tmpAction = null
        } else {
          _tmpAction = _cursor.getString(_columnIndexOfAction)
        }
        val _tmpDomain: String?
        if (_cursor.isNull(_columnIndexOfDomain)) {
          _tmpDomain = null
        } else {
          _tmpDomain = _cursor.getString(_columnIndexOfDomain)
        }
        val _tmpPlatformVersion: Long?
        if (_cursor.isNull(_columnIndexOfPlatformVersion)) {
          _tmpPlatformVersion = null
        } else {
          _tmpPlatformVersion = _cursor.getLong(_columnIndexOfPlatformVersion)
        }
        val _tmpSupportEntry: Int?
        if (_cursor.isNull(_columnIndexOfSupportEntry)) {
          _tmpSupportEntry = null
        } else {
          _tmpSupportEntry = _cursor.getInt(_columnIndexOfSupportEntry)
        }
        _item =
            RepoInfo(_tmpHash,_tmpPackageName,_tmpServiceId,_tmpVersionCode,_tmpPath,_tmpSignature,_tmpStatus,_tmpParentPackage,_tmpIsMain,_tmpUrl,_tmpName,_tmpAction,_tmpDomain,_tmpPlatformVersion,_tmpSupportEntry)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * This filters on the packageName column only, with no status condition, so rows of any status
   * are returned. As with the other equality filters, a null packageName matches no row and gives
   * an empty list.
   */
  public override fun getAllByPackageName(packageName: String?): List<RepoInfo> {
    val _sql: String = "SELECT * FROM repo_info WHERE packageName=?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    if (packageName == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, packageName)
    }
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false)
    try {
      val _columnIndexOfHash: Int = getColumnIndexOrThrow(_cursor, "hash")
      val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_cursor, "packageName")
      val _columnIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
      val _columnIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
      val _columnIndexOfPath: Int = getColumnIndexOrThrow(_cursor, "path")
      val _columnIndexOfSignature: Int = getColumnIndexOrThrow(_cursor, "signature")
      val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_cursor, "status")
      val _columnIndexOfParentPackage: Int = getColumnIndexOrThrow(_cursor, "parentPackage")
      val _columnIndexOfIsMain: Int = getColumnIndexOrThrow(_cursor, "isMain")
      val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _columnIndexOfAction: Int = getColumnIndexOrThrow(_cursor, "action")
      val _columnIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
      val _columnIndexOfPlatformVersion: Int = getColumnIndexOrThrow(_cursor, "platformVersion")
      val _columnIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "supportEntry")
      // The mapping loop is the same as in the methods above. Each matching row becomes one
      // RepoInfo in cursor order, and the query has no ORDER BY to fix that order.
      val _result: MutableList<RepoInfo> = ArrayList(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item: RepoInfo
        val _tmpHash: String?
        if (_cursor.isNull(_columnIndexOfHash)) {
          _tmpHash = null
        } else {
          _tmpHash = _cursor.getString(_columnIndexOfHash)
        }
        val _tmpPackageName: String?
        if (_cursor.isNull(_columnIndexOfPackageName)) {
          _tmpPackageName = null
        } else {
          _tmpPackageName = _cursor.getString(_columnIndexOfPackageName)
        }
        val _tmpServiceId: String?
        if (_cursor.isNull(_columnIndexOfServiceId)) {
          _tmpServiceId = null
        } else {
          _tmpServiceId = _cursor.getString(_columnIndexOfServiceId)
        }
        val _tmpVersionCode: Long?
        if (_cursor.isNull(_columnIndexOfVersionCode)) {
          _tmpVersionCode = null
        } else {
          _tmpVersionCode = _cursor.getLong(_columnIndexOfVersionCode)
        }
        val _tmpPath: String?
        if (_cursor.isNull(_columnIndexOfPath)) {
          _tmpPath = null
        } else {
          _tmpPath = _cursor.getString(_columnIndexOfPath)
        }
        val _tmpSignature: String?
        if (_cursor.isNull(_columnIndexOfSignature)) {
          _tmpSignature = null
        } else {
          _tmpSignature = _cursor.getString(_columnIndexOfSignature)
        }
        val _tmpStatus: Int?
        if (_cursor.isNull(_columnIndexOfStatus)) {
          _tmpStatus = null
        } else {
          _tmpStatus = _cursor.getInt(_columnIndexOfStatus)
        }
        val _tmpParentPackage: String?
        if (_cursor.isNull(_columnIndexOfParentPackage)) {
          _tmpParentPackage = null
        } else {
          _tmpParentPackage = _cursor.getString(_columnIndexOfParentPackage)
        }
        val _tmpIsMain: Int
        _tmpIsMain = _cursor.getInt(_columnIndexOfIsMain)
        val _tmpUrl: String?
        if (_cursor.isNull(_columnIndexOfUrl)) {
          _tmpUrl = null
        } else {
          _tmpUrl = _cursor.getString(_columnIndexOfUrl)
        }
        val _tmpName: String?
        if (_cursor.isNull(_columnIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_columnIndexOfName)
        }
        val _tmpAction: String?
        if (_cursor.isNull(_columnIndexOfAction)) {
          _tmpAction = null
        } else {
          _tmpAction = _cursor.getString(_columnIndexOfAction)
        }
        val _tmpDomain: String?
        if (_cursor.isNull(_columnIndexOfDomain)) {
          _tmpDomain = null
        } else {
          _tmpDomain = _cursor.getString(_columnIndexOfDomain)
        }
        val _tmpPlatformVersion: Long?
        if (_cursor.isNull(_columnIndexOfPlatformVersion)) {
          _tmpPlatformVersion = null
        } else {
          _tmpPlatformVersion = _cursor.getLong(_columnIndexOfPlatformVersion)
        }
        val _tmpSupportEntry: Int?
        if (_cursor.isNull(_columnIndexOfSupportEntry)) {
          _tmpSupportEntry = null
        } else {
          _tmpSupportEntry = _cursor.getInt(_columnIndexOfSupportEntry)
        }
        _item =
            RepoInfo(_tmpHash,_tmpPackageName,_tmpServiceId,_tmpVersionCode,_tmpPath,_tmpSignature,_tmpStatus,_tmpParentPackage,_tmpIsMain,_tmpUrl,_tmpName,_tmpAction,_tmpDomain,_tmpPlatformVersion,_tmpSupportEntry)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * This looks up at most one row matching a service id, a version code and status 2. The version
   * is a non-null Long and is always bound as a number.
   */
  public override fun getByVersionAndServiceId(version: Long, serviceId: String?): RepoInfo? {
    val _sql: String =
        "SELECT * FROM repo_info WHERE serviceId=? AND versionCode=? AND status=2"
    // Two bind slots are requested because the SQL has two placeholders. serviceId comes first and
    // versionCode second, matching their order in the query text.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
    var _argIndex: Int = 1
    if (serviceId == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, serviceId)
    }
    // With serviceId "a" and version 5, the statement runs as serviceId = 'a' AND versionCode = 5
    // AND status = 2.
    _argIndex = 2
    _statement.bindLong(_argIndex, version)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false)
    try {
      val _columnIndexOfHash: Int = getColumnIndexOrThrow(_cursor, "hash")
      val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_cursor, "packageName")
      val _columnIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
      val _columnIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
      val _columnIndexOfPath: Int = getColumnIndexOrThrow(_cursor, "path")
      val _columnIndexOfSignature: Int = getColumnIndexOrThrow(_cursor, "signature")
      val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_cursor, "status")
      val _columnIndexOfParentPackage: Int = getColumnIndexOrThrow(_cursor, "parentPackage")
      val _columnIndexOfIsMain: Int = getColumnIndexOrThrow(_cursor, "isMain")
      val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _columnIndexOfAction: Int = getColumnIndexOrThrow(_cursor, "action")
      val _columnIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
      val _columnIndexOfPlatformVersion: Int = getColumnIndexOrThrow(_cursor, "platformVersion")
      val _columnIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "supportEntry")
      val _result: RepoInfo?
      if (_cursor.moveToFirst()) {
        val _tmpHash: String?
        if (_cursor.isNull(_columnIndexOfHash)) {
          _tmpHash = null
        } else {
          _tmpHash = _cursor.getString(_columnIndexOfHash)
        }
        val _tmpPackageName: String?
        if (_cursor.isNull(_columnIndexOfPackageName)) {
          _tmpPackageName = null
        } else {
          _tmpPackageName = _cursor.getString(_columnIndexOfPackageName)
        }
        val _tmpServiceId: String?
        if (_cursor.isNull(_columnIndexOfServiceId)) {
          _tmpServiceId = null
        } else {
          _tmpServiceId = _cursor.getString(_columnIndexOfServiceId)
        }
        val _tmpVersionCode: Long?
        if (_cursor.isNull(_columnIndexOfVersionCode)) {
          _tmpVersionCode = null
        } else {
          _tmpVersionCode = _cursor.getLong(_columnIndexOfVersionCode)
        }
        val _tmpPath: String?
        if (_cursor.isNull(_columnIndexOfPath)) {
          _tmpPath = null
        } else {
          _tmpPath = _cursor.getString(_columnIndexOfPath)
        }
        val _tmpSignature: String?
        if (_cursor.isNull(_columnIndexOfSignature)) {
          _tmpSignature = null
        } else {
          _tmpSignature = _cursor.getString(_columnIndexOfSignature)
        }
        val _tmpStatus: Int?
        if (_cursor.isNull(_columnIndexOfStatus)) {
          _tmpStatus = null
        } else {
          _tmpStatus = _cursor.getInt(_columnIndexOfStatus)
        }
        val _tmpParentPackage: String?
        if (_cursor.isNull(_columnIndexOfParentPackage)) {
          _tmpParentPackage = null
        } else {
          _tmpParentPackage = _cursor.getString(_columnIndexOfParentPackage)
        }
        val _tmpIsMain: Int
        _tmpIsMain = _cursor.getInt(_columnIndexOfIsMain)
        val _tmpUrl: String?
        if (_cursor.isNull(_columnIndexOfUrl)) {
          _tmpUrl = null
        } else {
          _tmpUrl = _cursor.getString(_columnIndexOfUrl)
        }
        val _tmpName: String?
        if (_cursor.isNull(_columnIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_columnIndexOfName)
        }
        val _tmpAction: String?
        if (_cursor.isNull(_columnIndexOfAction)) {
          _tmpAction = null
        } else {
          _tmpAction = _cursor.getString(_columnIndexOfAction)
        }
        val _tmpDomain: String?
        if (_cursor.isNull(_columnIndexOfDomain)) {
          _tmpDomain = null
        } else {
          _tmpDomain = _cursor.getString(_columnIndexOfDomain)
        }
        val _tmpPlatformVersion: Long?
        if (_cursor.isNull(_columnIndexOfPlatformVersion)) {
          _tmpPlatformVersion = null
        } else {
          _tmpPlatformVersion = _cursor.getLong(_columnIndexOfPlatformVersion)
        }
        val _tmpSupportEntry: Int?
        if (_cursor.isNull(_columnIndexOfSupportEntry)) {
          _tmpSupportEntry = null
        } else {
          _tmpSupportEntry = _cursor.getInt(_columnIndexOfSupportEntry)
        }
        _result =
            RepoInfo(_tmpHash,_tmpPackageName,_tmpServiceId,_tmpVersionCode,_tmpPath,_tmpSignature,_tmpStatus,_tmpParentPackage,_tmpIsMain,_tmpUrl,_tmpName,_tmpAction,_tmpDomain,_tmpPlatformVersion,_tmpSupportEntry)
      } else {
        // With no row, or with a null serviceId that cannot match, the method returns null instead
        // of throwing.
        _result = null
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * This matches on the hash column with no status condition and returns only the first row found.
   * A null hash is bound as NULL, so the result is null.
   */
  public override fun getByHash(hash: String?): RepoInfo? {
    val _sql: String = "SELECT * FROM repo_info WHERE hash=?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    if (hash == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, hash)
    }
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false)
    try {
      val _columnIndexOfHash: Int = getColumnIndexOrThrow(_cursor, "hash")
      val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_cursor, "packageName")
      val _columnIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
      val _columnIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
      val _columnIndexOfPath: Int = getColumnIndexOrThrow(_cursor, "path")
      val _columnIndexOfSignature: Int = getColumnIndexOrThrow(_cursor, "signature")
      val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_cursor, "status")
      val _columnIndexOfParentPackage: Int = getColumnIndexOrThrow(_cursor, "parentPackage")
      val _columnIndexOfIsMain: Int = getColumnIndexOrThrow(_cursor, "isMain")
      val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _columnIndexOfAction: Int = getColumnIndexOrThrow(_cursor, "action")
      val _columnIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
      val _columnIndexOfPlatformVersion: Int = getColumnIndexOrThrow(_cursor, "platformVersion")
      val _columnIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "supportEntry")
      val _result: RepoInfo?
      if (_cursor.moveToFirst()) {
        val _tmpHash: String?
        if (_cursor.isNull(_columnIndexOfHash)) {
          _tmpHash = null
        } else {
          _tmpHash = _cursor.getString(_columnIndexOfHash)
        }
        val _tmpPackageName: String?
        if (_cursor.isNull(_columnIndexOfPackageName)) {
          _tmpPackageName = null
        } else {
          _tmpPackageName = _cursor.getString(_columnIndexOfPackageName)
        }
        val _tmpServiceId: String?
        if (_cursor.isNull(_columnIndexOfServiceId)) {
          _tmpServiceId = null
        } else {
          _tmpServiceId = _cursor.getString(_columnIndexOfServiceId)
        }
        val _tmpVersionCode: Long?
        if (_cursor.isNull(_columnIndexOfVersionCode)) {
          _tmpVersionCode = null
        } else {
          _tmpVersionCode = _cursor.getLong(_columnIndexOfVersionCode)
        }
        val _tmpPath: String?
        if (_cursor.isNull(_columnIndexOfPath)) {
          _tmpPath = null
        } else {
          _tmpPath = _cursor.getString(_columnIndexOfPath)
        }
        val _tmpSignature: String?
        if (_cursor.isNull(_columnIndexOfSignature)) {
          _tmpSignature = null
        } else {
          _tmpSignature = _cursor.getString(_columnIndexOfSignature)
        }
        val _tmpStatus: Int?
        if (_cursor.isNull(_columnIndexOfStatus)) {
          _tmpStatus = null
        } else {
          _tmpStatus = _cursor.getInt(_columnIndexOfStatus)
        }
        val _tmpParentPackage: String?
        if (_cursor.isNull(_columnIndexOfParentPackage)) {
          _tmpParentPackage = null
        } else {
          _tmpParentPackage = _cursor.getString(_columnIndexOfParentPackage)
        }
        val _tmpIsMain: Int
        _tmpIsMain = _cursor.getInt(_columnIndexOfIsMain)
        val _tmpUrl: String?
        if (_cursor.isNull(_columnIndexOfUrl)) {
          _tmpUrl = null
        } else {
          _tmpUrl = _cursor.getString(_columnIndexOfUrl)
        }
        val _tmpName: String?
        if (_cursor.isNull(_columnIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_columnIndexOfName)
        }
        val _tmpAction: String?
        if (_cursor.isNull(_columnIndexOfAction)) {
          _tmpAction = null
        } else {
          _tmpAction = _cursor.getString(_columnIndexOfAction)
        }
        val _tmpDomain: String?
        if (_cursor.isNull(_columnIndexOfDomain)) {
          _tmpDomain = null
        } else {
          _tmpDomain = _cursor.getString(_columnIndexOfDomain)
        }
        val _tmpPlatformVersion: Long?
        if (_cursor.isNull(_columnIndexOfPlatformVersion)) {
          _tmpPlatformVersion = null
        } else {
          _tmpPlatformVersion = _cursor.getLong(_columnIndexOfPlatformVersion)
        }
        val _tmpSupportEntry: Int?
        if (_cursor.isNull(_columnIndexOfSupportEntry)) {
          _tmpSupportEntry = null
        } else {
          _tmpSupportEntry = _cursor.getInt(_columnIndexOfSupportEntry)
        }
        _result =
            RepoInfo(_tmpHash,_tmpPackageName,_tmpServiceId,_tmpVersionCode,_tmpPath,_tmpSignature,_tmpStatus,_tmpParentPackage,_tmpIsMain,_tmpUrl,_tmpName,_tmpAction,_tmpDomain,_tmpPlatformVersion,_tmpSupportEntry)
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
   * The SQL is built at run time because the IN list needs one placeholder per element. The filter
   * is on the serviceId column together with status = 2.
   */
  public override fun getByHashes(hashes: List<String?>): List<RepoInfo> {
    val _stringBuilder: StringBuilder = newStringBuilder()
    _stringBuilder.append("SELECT * FROM repo_info WHERE serviceId IN (")
    val _inputSize: Int = hashes.size
    // appendPlaceholders writes one ? per element, separated by commas. A three-element list gives
    // serviceId IN (?,?,?) AND status=2, while an empty list writes no placeholders and acquires
    // the query with zero arguments.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") AND status=2 ")
    val _sql: String = _stringBuilder.toString()
    // The bind-slot count is taken from the list size, the same number used for the placeholders,
    // so each slot lines up with one ? in the text.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _inputSize)
    var _argIndex: Int = 1
    // _argIndex advances once per element, null elements included, so later values keep their
    // positions. A null element is bound as NULL and cannot match any row through IN.
    for (_item: String? in hashes) {
      if (_item == null) {
        _statement.bindNull(_argIndex)
      } else {
        _statement.bindString(_argIndex, _item)
      }
      // After the loop, _argIndex is one past the last bound position. For a list of three it ends
      // at 4, and it is not used again.
      _argIndex++
    }
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false)
    try {
      val _columnIndexOfHash: Int = getColumnIndexOrThrow(_cursor, "hash")
      val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_cursor, "packageName")
      val _columnIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
      val _columnIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
      val _columnIndexOfPath: Int = getColumnIndexOrThrow(_cursor, "path")
      val _columnIndexOfSignature: Int = getColumnIndexOrThrow(_cursor, "signature")
      val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_cursor, "status")
      val _columnIndexOfParentPackage: Int = getColumnIndexOrThrow(_cursor, "parentPackage")
      val _columnIndexOfIsMain: Int = getColumnIndexOrThrow(_cursor, "isMain")
      val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _columnIndexOfAction: Int = getColumnIndexOrThrow(_cursor, "action")
      val _columnIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
      val _columnIndexOfPlatformVersion: Int = getColumnIndexOrThrow(_cursor, "platformVersion")
      val _columnIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "supportEntry")
      // Rows come back in cursor order, not in the order of the input list. Duplicate entries in
      // the list do not repeat rows, because IN only tests membership.
      val _result: MutableList<RepoInfo> = ArrayList(_cursor.count)
      while (_cursor.moveToNext()) {
        // The mapping matches the other list methods. Every row that passes the IN and status
        // filters becomes one RepoInfo, whatever its hash column holds.
        val _item_1: RepoInfo
        val _tmpHash: String?
        if (_cursor.isNull(_columnIndexOfHash)) {
          _tmpHash = null
        } else {
          _tmpHash = _cursor.getString(_columnIndexOfHash)
        }
        val _tmpPackageName: String?
        if (_cursor.isNull(_columnIndexOfPackageName)) {
          _tmpPackageName = null
        } else {
          _tmpPackageName = _cursor.getString(_columnIndexOfPackageName)
        }
        val _tmpServiceId: String?
        if (_cursor.isNull(_columnIndexOfServiceId)) {
          _tmpServiceId = null
        } else {
          _tmpServiceId = _cursor.getString(_columnIndexOfServiceId)
        }
        val _tmpVersionCode: Long?
        if (_cursor.isNull(_columnIndexOfVersionCode)) {
          _tmpVersionCode = null
        } else {
          _tmpVersionCode = _cursor.getLong(_columnIndexOfVersionCode)
        }
        val _tmpPath: String?
        if (_cursor.isNull(_columnIndexOfPath)) {
          _tmpPath = null
        } else {
          _tmpPath = _cursor.getString(_columnIndexOfPath)
        }
        val _tmpSignature: String?
        if (_cursor.isNull(_columnIndexOfSignature)) {
          _tmpSignature = null
        } else {
          _tmpSignature = _cursor.getString(_columnIndexOfSignature)
        }
        val _tmpStatus: Int?
        if (_cursor.isNull(_columnIndexOfStatus)) {
          _tmpStatus = null
        } else {
          _tmpStatus = _cursor.getInt(_columnIndexOfStatus)
        }
        val _tmpParentPackage: String?
        if (_cursor.isNull(_columnIndexOfParentPackage)) {
          _tmpParentPackage = null
        } else {
          _tmpParentPackage = _cursor.getString(_columnIndexOfParentPackage)
        }
        val _tmpIsMain: Int
        _tmpIsMain = _cursor.getInt(_columnIndexOfIsMain)
        val _tmpUrl: String?
        if (_cursor.isNull(_columnIndexOfUrl)) {
          _tmpUrl = null
        } else {
          _tmpUrl = _cursor.getString(_columnIndexOfUrl)
        }
        val _tmpName: String?
        if (_cursor.isNull(_columnIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_columnIndexOfName)
        }
        val _tmpAction: String?
        if (_cursor.isNull(_columnIndexOfAction)) {
          _tmpAction = null
        } else {
          _tmpAction = _cursor.getString(_columnIndexOfAction)
        }
        val _tmpDomain: String?
        if (_cursor.isNull(_columnIndexOfDomain)) {
          _tmpDomain = null
        } else {
          _tmpDomain = _cursor.getString(_columnIndexOfDomain)
        }
        val _tmpPlatformVersion: Long?
        if (_cursor.isNull(_columnIndexOfPlatformVersion)) {
          _tmpPlatformVersion = null
        } else {
          _tmpPlatformVersion = _cursor.getLong(_columnIndexOfPlatformVersion)
        }
        val _tmpSupportEntry: Int?
        if (_cursor.isNull(_columnIndexOfSupportEntry)) {
          _tmpSupportEntry = null
        } else {
          _tmpSupportEntry = _cursor.getInt(_columnIndexOfSupportEntry)
        }
        _item_1 =
            RepoInfo(_tmpHash,_tmpPackageName,_tmpServiceId,_tmpVersionCode,_tmpPath,_tmpSignature,_tmpStatus,_tmpParentPackage,_tmpIsMain,_tmpUrl,_tmpName,_tmpAction,_tmpDomain,_tmpPlatformVersion,_tmpSupportEntry)
        _result.add(_item_1)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  // NULL column values are returned as null entries
  @Suppress("UNCHECKED_CAST")
  public override fun getAllServiceIds(): List<String> {
    // This selects serviceId, and rows with a NULL serviceId are skipped.
    val _sql: String = "SELECT serviceId FROM repo_info WHERE serviceId IS NOT NULL"
    // No placeholders are used, so the pooled query is acquired with an argument count of 0 and
    // nothing is bound.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false)
    try {
      // Only one column is selected, so each value is read at index 0 without looking up a name.
      // The list is presized to the row count.
      val _result: MutableList<String?> = ArrayList(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item: String?
        if (_cursor.isNull(0)) {
          _item = null
        } else {
          _item = _cursor.getString(0)
        }
        _result.add(_item)
      }
      // The unchecked cast does not remove nulls. A NULL value would come back as a null element
      // inside a List<String>, but the WHERE clause already excludes NULL serviceIds.
      return _result as List<String>
    } finally {
      // Closing and releasing happen in finally, as in the other queries, so the pooled statement
      // goes back to the pool even if a read fails.
      _cursor.close()
      _statement.release()
    }
  }

  // NULL column values are returned as null entries
  @Suppress("UNCHECKED_CAST")
  public override fun getAllPackageNames(): List<String> {
    // This selects the packageName column for every row, with no filter and no de-duplication, so
    // repeated values appear once per row.
    val _sql: String = "SELECT packageName FROM repo_info"
    // As with getAllServiceIds, no arguments are bound and the single selected column is read at
    // index 0.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false)
    try {
      // The list gets exactly one element per row, so its size equals the row count of repo_info
      // at the time of the query.
      val _result: MutableList<String?> = ArrayList(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item: String?
        if (_cursor.isNull(0)) {
          _item = null
        } else {
          _item = _cursor.getString(0)
        }
        _result.add(_item)
      }
      // The same unchecked cast applies here: rows with a NULL packageName appear as null elements
      // despite the List<String> type.
      return _result as List<String>
    } finally {
      // The cursor is closed before the pooled query is released, which is the same order used by
      // every read in this class.
      _cursor.close()
      _statement.release()
    }
  }

  // NULL column values are returned as null entries
  @Suppress("UNCHECKED_CAST")
  public override fun getAllHashes(): List<String> {
    // This selects the hash column for every row, with no filter and no de-duplication.
    val _sql: String = "SELECT hash FROM repo_info"
    // No arguments are bound, and the whole table is scanned for its hash column.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false)
    try {
      // Each row adds one element, in cursor order, and an empty table gives an empty list.
      val _result: MutableList<String?> = ArrayList(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item: String?
        if (_cursor.isNull(0)) {
          _item = null
        } else {
          _item = _cursor.getString(0)
        }
        _result.add(_item)
      }
      // Rows with a NULL hash appear as null elements despite the List<String> type.
      return _result as List<String>
    } finally {
      // The cursor is closed and the statement released even when reading a row throws.
      _cursor.close()
      _statement.release()
    }
  }
}
