/*
 * Reads and writes apk_info rows for ApkInfoDao by calling Room's statement and cursor API
 * directly on the LocalRepositoryDatabase passed in. Each query acquires a RoomSQLiteQuery sized
 * to its placeholders and binds arguments from index 1. It then maps each row's five columns into
 * ApkInfo by index, and in finally closes the cursor and releases the statement. Each write goes
 * through a helper built once per instance and runs inside its own transaction, which is marked
 * successful only after the helper returns, so an exception leaves it uncommitted when
 * endTransaction runs. Every method first asserts it is not inside a suspending transaction.
 */
package app.repository.dao

import android.database.Cursor
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import com.garsatia.server.repository.db.LocalRepositoryDatabase
import com.garsatia.server.repository.db.local_respository_db.entity.ApkInfo

/**
 * The constructor is internal, so only code in the same module can build this DAO; the helpers
 * below are all created from the same database at construction time.
 */
class ApkInfoDaoImpl internal constructor(private val database: LocalRepositoryDatabase) : ApkInfoDao {

    // 执行insert语句
    private val __insertionAdapterOfApkInfo = InsertApkInfo(database)

    // 执行update语句
    private val __updateAdapterOfApkInfo = UpdateApkInfo(database)

    /**
     * Acquired and released once per deleteByPackageName call, so one compiled statement is reused
     * across calls.
     */
    private val __preparedStmtOfDeleteByPackageName = DeleteApkInfoByPackageName(database)

    private val __preparedStmtOfDeleteAll = DeleteAllApkInfo(database)

    override fun getAll(): List<ApkInfo> {
        // Only rows whose enabled column equals 1 are returned; the package-name lookups below do
        // not filter on enabled.
        val _sql: String = "SELECT * FROM apk_info WHERE enabled=1"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        database.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(database, _statement, false)
        try {
            // Column indices are looked up by name once, before the loop, and the lookup throws if
            // the result set lacks any of the five columns.
            val _cursorIndexOfPackageName: Int = getColumnIndexOrThrow(_cursor, "packageName")
            val _cursorIndexOfUpdateTime: Int = getColumnIndexOrThrow(_cursor, "updateTime")
            val _cursorIndexOfEnabled: Int = getColumnIndexOrThrow(_cursor, "enabled")
            val _cursorIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
            val _cursorIndexOfVersionName: Int = getColumnIndexOrThrow(_cursor, "versionName")
            // Sized from the cursor's row count; when no row matches this is an empty list, never
            // null.
            val _result: ArrayList<ApkInfo> = ArrayList<ApkInfo>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item: ApkInfo
                // Only packageName and versionName are null-checked; the three numeric columns are
                // read directly with getLong and getInt.
                val _tmpPackageName: String? = if (_cursor.isNull(_cursorIndexOfPackageName)) null else _cursor.getString(_cursorIndexOfPackageName)
                val _tmpUpdateTime: Long = _cursor.getLong(_cursorIndexOfUpdateTime)
                val _tmpEnabled: Int = _cursor.getInt(_cursorIndexOfEnabled)
                val _tmpVersionCode: Long = _cursor.getLong(_cursorIndexOfVersionCode)
                val _tmpVersionName: String? = if (_cursor.isNull(_cursorIndexOfVersionName)) null else _cursor.getString(_cursorIndexOfVersionName)
                // ApkInfo is built positionally, and updateTime and versionCode are both Long, so
                // reordering its constructor parameters would swap them without a compile error.
                _item = ApkInfo(_tmpPackageName,_tmpUpdateTime,_tmpEnabled,_tmpVersionCode,_tmpVersionName)
                _result.add(_item)
            }
            return _result
        } finally {
            // Runs even if mapping throws, closing the cursor before the statement goes back to
            // Room.
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Returns the first row the cursor yields for the package, or null if none matches, whatever
     * its enabled value.
     */
    override fun getByPackageName(packageName: String): ApkInfo? {
        val _sql: String = "SELECT * FROM apk_info WHERE packageName=?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        if (packageName == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, packageName)
        }
        database.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(database, _statement, false)
        try {
            val _cursorIndexOfPackageName: Int = getColumnIndexOrThrow(_cursor, "packageName")
            val _cursorIndexOfUpdateTime: Int = getColumnIndexOrThrow(_cursor, "updateTime")
            val _cursorIndexOfEnabled: Int = getColumnIndexOrThrow(_cursor, "enabled")
            val _cursorIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
            val _cursorIndexOfVersionName: Int = getColumnIndexOrThrow(_cursor, "versionName")
            val _result: ApkInfo?
            if (_cursor.moveToFirst()) {
                val _item: ApkInfo
                val _tmpPackageName: String? = if (_cursor.isNull(_cursorIndexOfPackageName)) null else _cursor.getString(_cursorIndexOfPackageName)
                val _tmpUpdateTime: Long = _cursor.getLong(_cursorIndexOfUpdateTime)
                val _tmpEnabled: Int = _cursor.getInt(_cursorIndexOfEnabled)
                val _tmpVersionCode: Long = _cursor.getLong(_cursorIndexOfVersionCode)
                val _tmpVersionName: String? = if (_cursor.isNull(_cursorIndexOfVersionName)) null else _cursor.getString(_cursorIndexOfVersionName)
                _item = ApkInfo(_tmpPackageName,_tmpUpdateTime,_tmpEnabled,_tmpVersionCode,_tmpVersionName)
                _result = _item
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
     * Same query as getByPackageName, but every matching row is mapped, in cursor order.
     */
    override fun findAllByPackageName(packageName: String): List<ApkInfo> {
        val _sql: String = "SELECT * FROM apk_info WHERE packageName=?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        if (packageName == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, packageName)
        }
        database.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(database, _statement, false)
        try {
            val _cursorIndexOfPackageName: Int = getColumnIndexOrThrow(_cursor, "packageName")
            val _cursorIndexOfUpdateTime: Int = getColumnIndexOrThrow(_cursor, "updateTime")
            val _cursorIndexOfEnabled: Int = getColumnIndexOrThrow(_cursor, "enabled")
            val _cursorIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
            val _cursorIndexOfVersionName: Int = getColumnIndexOrThrow(_cursor, "versionName")
            val _result: ArrayList<ApkInfo> = ArrayList<ApkInfo>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item: ApkInfo
                val _tmpPackageName: String? = if (_cursor.isNull(_cursorIndexOfPackageName)) null else _cursor.getString(_cursorIndexOfPackageName)
                val _tmpUpdateTime: Long = _cursor.getLong(_cursorIndexOfUpdateTime)
                val _tmpEnabled: Int = _cursor.getInt(_cursorIndexOfEnabled)
                val _tmpVersionCode: Long = _cursor.getLong(_cursorIndexOfVersionCode)
                val _tmpVersionName: String? = if (_cursor.isNull(_cursorIndexOfVersionName)) null else _cursor.getString(_cursorIndexOfVersionName)
                _item = ApkInfo(_tmpPackageName,_tmpUpdateTime,_tmpEnabled,_tmpVersionCode,_tmpVersionName)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    override fun update(info: ApkInfo): Int {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            // Whatever count the update helper's handle reports is returned unchanged to the
            // caller.
            val _total: Int = __updateAdapterOfApkInfo.handle(info)
            database.setTransactionSuccessful()
            return _total
        } finally {
            database.endTransaction()
        }
    }

    /**
     * The argument is bound before the transaction begins; the outer finally returns the statement
     * to its helper even if beginTransaction or the delete throws.
     */
    override fun deleteByPackageName(packageName: String): Int {
        database.assertNotSuspendingTransaction()
        val _stmt = __preparedStmtOfDeleteByPackageName.acquire()
        if (packageName == null) {
            _stmt.bindNull(1)
        } else {
            _stmt.bindString(1, packageName)
        }
        try {
            database.beginTransaction()
            try {
                // executeUpdateDelete gives the number of deleted rows, so 0 means no row had that
                // package name.
                val _total: Int = _stmt.executeUpdateDelete()
                database.setTransactionSuccessful()
                return _total
            } finally {
                database.endTransaction()
            }
        } finally {
            __preparedStmtOfDeleteByPackageName.release(_stmt)
        }
    }

    override fun insert(info: ApkInfo): Long {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            // The id from insertAndReturnId is returned only after the transaction is marked
            // successful; an exception here skips setTransactionSuccessful.
            val _result = __insertionAdapterOfApkInfo.insertAndReturnId(info)
            database.setTransactionSuccessful()
            return _result
        } finally {
            database.endTransaction()
        }
    }
}
