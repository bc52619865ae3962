/*
 * Maps download_info rows to and from DownloadInfo for DownloadDao by calling Room's statement and
 * cursor API directly on the LocalRepositoryDatabase passed in. Reads acquire a RoomSQLiteQuery
 * sized to its placeholders, bind from index 1, and read seven columns by index with a null check
 * on each. In finally they close the cursor and release the statement. Writes go through helpers
 * built once per instance, each inside a transaction committed only when the helper returns. The
 * id lookup builds its IN list at run time, so one call covers any number of ids. Rows become
 * DownloadInfo with serviceId, hash and url forced non-null, so a NULL in any of them throws
 * NullPointerException out of the read.
 */
package app.repository.dao

import android.database.Cursor
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.room.util.appendPlaceholders
import com.garsatia.server.repository.db.LocalRepositoryDatabase
import app.service.entity.DownloadInfo

/**
 * The constructor is public, and every helper below is created from the same database when the DAO
 * is built.
 */
class DownloadInfoDaoImpl(private val database: LocalRepositoryDatabase) : DownloadDao {
    // Returns the serviceId column of every download record.
    override fun getDownloadServiceIds(): List<String?> {
        // Only one column is selected, so the loop reads index 0 directly instead of looking it up
        // by name.
        val sql = "SELECT serviceId FROM download_info"
        val statement = RoomSQLiteQuery.acquire(sql, 0)
        database.assertNotSuspendingTransaction()
        val queryResult = query(database, statement, false)
        try {
            // Sized from the cursor's row count; an empty table gives an empty list.
            val result = ArrayList<String?>(queryResult.count)
            while (queryResult.moveToNext()) {
                // A NULL serviceId is kept as a null entry rather than skipped, so the list has one
                // entry per row.
                result.add(if (queryResult.isNull(0)) null else queryResult.getString(0))
            }
            return result
        } finally {
            queryResult.close()
            statement.release()
        }
    }

    /**
     * Shared by insertDownloads and insertDownload.
     */
    private val __insertAdapterOfDownloadInfo = DownloadInfoInsertAdapter(database)
    /**
     * Used by updateDownload, whose return value is this helper's handle count.
     */
    private val __updateAdapterOfDownloadInfo = DownloadInfoUpdateAdapter(database)
    private val __preparedStmtOfDeleteDownloadInfoByServiceId = DeleteDownloadInfoByServiceId(database)
    private val __preparedStmtOfDeleteDownloadInfoByValidTime = DeleteDownloadInfoByValidTime(database)

    /**
     * The whole list is inserted in one transaction, so if any element throws, none of the list is
     * committed; an empty list commits nothing.
     */
    override fun insertDownloads(list: List<DownloadInfo>) {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            __insertAdapterOfDownloadInfo.insert(list)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Returns the id from insertAndReturnId, after the transaction is marked successful.
     */
    override fun insertDownload(info: DownloadInfo): Long {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val _result = __insertAdapterOfDownloadInfo.insertAndReturnId(info)
            database.setTransactionSuccessful()
            return _result
        } finally {
            database.endTransaction()
        }
    }

    override fun updateDownload(info: DownloadInfo): Int {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val _total: Int = __updateAdapterOfDownloadInfo.handle(info)
            database.setTransactionSuccessful()
            return _total
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Returns the first row with this serviceId, or null when none exists.
     */
    override fun getDownloadByServiceId(serviceId: String): DownloadInfo? {
        val _sql: String = "SELECT * FROM download_info WHERE serviceId=?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        if (serviceId == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, serviceId)
        }
        database.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(database, _statement, false)
        try {
            // Looked up once by name; getColumnIndexOrThrow throws if any of the seven columns is
            // missing from the result.
            val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
            val _cursorIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
            val _cursorIndexOfHash: Int = getColumnIndexOrThrow(_cursor, "hash")
            val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
            val _cursorIndexOfPath: Int = getColumnIndexOrThrow(_cursor, "path")
            val _cursorIndexOfSrc: Int = getColumnIndexOrThrow(_cursor, "src")
            val _cursorIndexOfValidTime: Int = getColumnIndexOrThrow(_cursor, "validTime")
            val _result: DownloadInfo?
            if (_cursor.moveToFirst()) {
                val _item: DownloadInfo
                val _tmpServiceId: String?
                if (_cursor.isNull(_cursorIndexOfServiceId)) {
                    _tmpServiceId = null
                } else {
                    _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
                }
                // versionCode, path, src and validTime stay null when the column is NULL, and are
                // passed on as nullable values.
                val _tmpVersionCode: Long?
                if (_cursor.isNull(_cursorIndexOfVersionCode)) {
                    _tmpVersionCode = null
                } else {
                    _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode)
                }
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
                val _tmpPath: String?
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _tmpPath = null
                } else {
                    _tmpPath = _cursor.getString(_cursorIndexOfPath)
                }
                val _tmpSrc: Int?
                if (_cursor.isNull(_cursorIndexOfSrc)) {
                    _tmpSrc = null
                } else {
                    _tmpSrc = _cursor.getInt(_cursorIndexOfSrc)
                }
                val _tmpValidTime: Long?
                if (_cursor.isNull(_cursorIndexOfValidTime)) {
                    _tmpValidTime = null
                } else {
                    _tmpValidTime = _cursor.getLong(_cursorIndexOfValidTime)
                }
                // serviceId, hash and url are forced with !!, so a row storing NULL in any of them
                // throws NullPointerException; the finally block still closes the cursor and
                // releases the statement.
                _item = DownloadInfo(_tmpServiceId!!,_tmpVersionCode,_tmpHash!!,_tmpUrl!!,_tmpPath,_tmpSrc,_tmpValidTime)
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

    override fun getDownloadsByIds(ids: ArrayList<String>): List<DownloadInfo> {
        val _stringBuilder: java.lang.StringBuilder = StringBuilder()
        // The placeholder list is appended at run time: three ids give "... in (?,?,?)" and an
        // argument count of 3.
        _stringBuilder.append("SELECT * FROM download_info where serviceId in (")
        val _inputSize: Int = ids.size
        // With an empty list no placeholder is written and the SQL ends in "in ()", which SQLite
        // accepts and matches no row, so the result is empty.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        val _argCount: Int = 0 + _inputSize
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount)
        var _argIndex: Int = 1
        // Ids are bound at indices 1 to n in list order; a duplicated id is bound twice, but IN
        // still matches each row once, so duplicates add no rows.
        for (_item: String? in ids) {
            if (_item == null) {
                _statement.bindNull(_argIndex)
            } else {
                _statement.bindString(_argIndex, _item)
            }
            _argIndex++
        }
        database.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(database, _statement, false)
        try {
            val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
            val _cursorIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
            val _cursorIndexOfHash: Int = getColumnIndexOrThrow(_cursor, "hash")
            val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
            val _cursorIndexOfPath: Int = getColumnIndexOrThrow(_cursor, "path")
            val _cursorIndexOfSrc: Int = getColumnIndexOrThrow(_cursor, "src")
            val _cursorIndexOfValidTime: Int = getColumnIndexOrThrow(_cursor, "validTime")
            // There is no ORDER BY, so results follow the cursor's order rather than the order of
            // ids.
            val _result: ArrayList<DownloadInfo> = ArrayList<DownloadInfo>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item_1: DownloadInfo
                val _tmpServiceId: String?
                if (_cursor.isNull(_cursorIndexOfServiceId)) {
                    _tmpServiceId = null
                } else {
                    _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
                }
                val _tmpVersionCode: Long?
                if (_cursor.isNull(_cursorIndexOfVersionCode)) {
                    _tmpVersionCode = null
                } else {
                    _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode)
                }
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
                val _tmpPath: String?
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _tmpPath = null
                } else {
                    _tmpPath = _cursor.getString(_cursorIndexOfPath)
                }
                val _tmpSrc: Int?
                if (_cursor.isNull(_cursorIndexOfSrc)) {
                    _tmpSrc = null
                } else {
                    _tmpSrc = _cursor.getInt(_cursorIndexOfSrc)
                }
                val _tmpValidTime: Long?
                if (_cursor.isNull(_cursorIndexOfValidTime)) {
                    _tmpValidTime = null
                } else {
                    _tmpValidTime = _cursor.getLong(_cursorIndexOfValidTime)
                }
                // Same !! rule as getDownloadByServiceId: a NULL serviceId, hash or url throws.
                _item_1 = DownloadInfo(_tmpServiceId!!,_tmpVersionCode,_tmpHash!!,_tmpUrl!!,_tmpPath,_tmpSrc,_tmpValidTime)
                _result.add(_item_1)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * The parameters come in (version, serviceId) order, but the SQL binds serviceId at 1 and
     * version at 2.
     */
    override fun getDownloadByVersion(version: Long, serviceId: String): DownloadInfo? {
        val _sql: String = "SELECT * FROM download_info WHERE serviceId=? AND versionCode=?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        var _argIndex = 1
        if (serviceId == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, serviceId)
        }
        _argIndex = 2
        // versionCode is compared with =, so rows whose versionCode is NULL never match any
        // version.
        _statement.bindLong(_argIndex, version)
        database.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(database, _statement, false)
        try {
            val _cursorIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "serviceId")
            val _cursorIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
            val _cursorIndexOfHash: Int = getColumnIndexOrThrow(_cursor, "hash")
            val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
            val _cursorIndexOfPath: Int = getColumnIndexOrThrow(_cursor, "path")
            val _cursorIndexOfSrc: Int = getColumnIndexOrThrow(_cursor, "src")
            val _cursorIndexOfValidTime: Int = getColumnIndexOrThrow(_cursor, "validTime")
            val _result: DownloadInfo?
            if (_cursor.moveToFirst()) {
                // Uses inline if-expressions where the other readers use if/else blocks; the
                // values read are the same.
                val _tmpServiceId: String? = if (_cursor.isNull(_cursorIndexOfServiceId)) null else _cursor.getString(_cursorIndexOfServiceId)
                val _tmpVersionCode: Long?
                if (_cursor.isNull(_cursorIndexOfVersionCode)) {
                    _tmpVersionCode = null
                } else {
                    _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode)
                }
                val _tmpHash: String? = if (_cursor.isNull(_cursorIndexOfHash)) null else _cursor.getString(_cursorIndexOfHash)
                val _tmpUrl: String? = if (_cursor.isNull(_cursorIndexOfUrl)) null else _cursor.getString(_cursorIndexOfUrl)
                val _tmpPath: String? = if (_cursor.isNull(_cursorIndexOfPath)) null else _cursor.getString(_cursorIndexOfPath)
                val _tmpSrc: Int?
                if (_cursor.isNull(_cursorIndexOfSrc)) {
                    _tmpSrc = null
                } else {
                    _tmpSrc = _cursor.getInt(_cursorIndexOfSrc)
                }
                val _tmpValidTime: Long?
                if (_cursor.isNull(_cursorIndexOfValidTime)) {
                    _tmpValidTime = null
                } else {
                    _tmpValidTime = _cursor.getLong(_cursorIndexOfValidTime)
                }
                // As in the other readers, serviceId, hash and url must be non-null or this throws
                // NullPointerException.
                _result = DownloadInfo(_tmpServiceId!!,_tmpVersionCode,_tmpHash!!,_tmpUrl!!,_tmpPath,_tmpSrc,_tmpValidTime)
            } else {
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }
}
