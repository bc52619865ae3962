/*
 * Reads and writes rows of subdomain_table through a SettingDatabase, and also reads one row of
 * service_switch_entity. Every read takes a pooled RoomSQLiteQuery, binds its arguments by 1-based
 * index and opens a cursor. It then maps columns into SubDomainEntity, ServiceSwitchEntity,
 * BrandDescInfo, strings or counts: by name for select * queries and by position for narrower
 * selects. The cursor is closed and the query released in a finally block. Writes run inside a
 * database transaction that commits only once setTransactionSuccessful is reached, so a thrown
 * exception rolls the change back. List-based queries build their SQL at call time because the
 * number of placeholders follows the list size, and every method blocks the calling thread.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.room.util.appendPlaceholders
import androidx.sqlite.db.SupportSQLiteStatement
import com.garsatia.server.repository.db.SettingDatabase
import com.garsatia.server.repository.db.service_govern_db.entity.BrandDescInfo
import com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity
import com.garsatia.server.repository.db.service_govern_db.entity.SubDomainEntity

/**
 * Implements SubDomainDao over the given SettingDatabase; the class-wide UNCHECKED_CAST
 * suppression covers the casts from List<String?> to List<String> in the two expired-subdomain
 * queries.
 */
@Suppress("UNCHECKED_CAST")
class SubDomainDaoImpl(private val database: SettingDatabase) : SubDomainDao {

    /**
     * Adapter that binds SubDomainEntity objects for insertAll; it is built once in the
     * constructor and reused by every insertAll call.
     */
    private val insertAdapter: SubDomainEntityInsertAdapter = SubDomainEntityInsertAdapter(database)
    /**
     * Shared statement run by clear(); each use is wrapped in acquire and release so that one
     * compiled statement serves repeated calls.
     */
    private val clearStatement: SubdomainDeleteAllStatement = SubdomainDeleteAllStatement(database)

    init {
        // Prepared statement is created but not kept or used by this DAO
        SubdomainDeleteBySubDomainStatement(database)
    }

    /**
     * Returns every row of subdomain_table as a SubDomainEntity, in whatever order SQLite yields
     * them, since the query has no ORDER BY; an empty table gives an empty list.
     */
    override fun getAll(): List<SubDomainEntity> {
        val _sql: String = "select * from subdomain_table"
        // acquire takes a query object from a shared pool, sized here for 0 bind arguments; the
        // matching release in the finally block returns it, so that release must run on every
        // path.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        // Throws when the current thread is running a suspending coroutine transaction, where this
        // blocking call is not allowed; every method in this class makes this check before it
        // touches the database.
        database.assertNotSuspendingTransaction()
        // The false flag tells Room's query helper not to copy the cursor into memory, so the live
        // cursor is read row by row and must be closed in finally.
        val _cursor: Cursor = query(database, _statement, false)
        try {
            // Column indexes are resolved by name once, before the loop, and reused for every row.
            // getColumnIndexOrThrow throws if a name is missing from the result, so these strings
            // must match the table's column names exactly as spelled.
            val _cursorIndexOfSubDomain: Int = getColumnIndexOrThrow(_cursor, "sub_domain")
            val _cursorIndexOfBrandCode: Int = getColumnIndexOrThrow(_cursor, "brand_code")
            val _cursorIndexOfServicePkgId: Int = getColumnIndexOrThrow(_cursor, "service_pkg_id")
            val _cursorIndexOfServicePkgVersion: Int = getColumnIndexOrThrow(_cursor, "service_pkg_version")
            val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
            val _cursorIndexOfHostPkgName: Int = getColumnIndexOrThrow(_cursor, "host_pkg_name")
            val _cursorIndexOfHostCompName: Int = getColumnIndexOrThrow(_cursor, "host_comp_name")
            val _cursorIndexOfMinHostVersion: Int = getColumnIndexOrThrow(_cursor, "min_host_version")
            // The name is used exactly as written; its value fills the minimum-platform-version
            // slot, which is the ninth constructor argument.
            val _cursorIndexOfMinPlatformVersion: Int = getColumnIndexOrThrow(_cursor, "min_platform_ersion")
            val _cursorIndexOfCreateTime: Int = getColumnIndexOrThrow(_cursor, "create_time")
            val _cursorIndexOfRandomTime: Int = getColumnIndexOrThrow(_cursor, "random_time")
            val _cursorIndexOfCloudStatus: Int = getColumnIndexOrThrow(_cursor, "cloud_status")
            val _cursorIndexOfSupportType: Int = getColumnIndexOrThrow(_cursor, "support_type")
            val _cursorIndexOfEnable: Int = getColumnIndexOrThrow(_cursor, "enable")
            val _cursorIndexOfBrandName: Int = getColumnIndexOrThrow(_cursor, "brand_name")
            val _cursorIndexOfBrandIcon: Int = getColumnIndexOrThrow(_cursor, "brand_icon")
            val _cursorIndexOfValidTime: Int = getColumnIndexOrThrow(_cursor, "valid_time")
            val _cursorIndexOfAppType: Int = getColumnIndexOrThrow(_cursor, "appType")
            val _cursorIndexOfAppPkg: Int = getColumnIndexOrThrow(_cursor, "appPkg")
            val _cursorIndexOfAppInstall: Int = getColumnIndexOrThrow(_cursor, "appInstall")
            val _cursorIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "support_entry")
            val _cursorIndexOfBrandDesc: Int = getColumnIndexOrThrow(_cursor, "brandDesc")
            // The capacity is presized to the cursor's row count, so adding each entity does not
            // make the list grow again.
            val _result = ArrayList<SubDomainEntity>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item: SubDomainEntity
                // Nullable text columns are tested with isNull first, so a SQL NULL becomes a
                // Kotlin null in the local.
                val _tmpSubDomain: String?
                if (_cursor.isNull(_cursorIndexOfSubDomain)) {
                    _tmpSubDomain = null
                } else {
                    _tmpSubDomain = _cursor.getString(_cursorIndexOfSubDomain)
                }
                val _tmpBrandCode: String?
                if (_cursor.isNull(_cursorIndexOfBrandCode)) {
                    _tmpBrandCode = null
                } else {
                    _tmpBrandCode = _cursor.getString(_cursorIndexOfBrandCode)
                }
                val _tmpServicePkgId: String?
                if (_cursor.isNull(_cursorIndexOfServicePkgId)) {
                    _tmpServicePkgId = null
                } else {
                    _tmpServicePkgId = _cursor.getString(_cursorIndexOfServicePkgId)
                }
                // service_pkg_version goes straight into a non-null Long with no null test, as do
                // the other non-null Long and Int fields below.
                val _tmpServicePkgVersion: Long
                _tmpServicePkgVersion = _cursor.getLong(_cursorIndexOfServicePkgVersion)
                val _tmpType: String?
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType)
                }
                val _tmpHostPkgName: String?
                if (_cursor.isNull(_cursorIndexOfHostPkgName)) {
                    _tmpHostPkgName = null
                } else {
                    _tmpHostPkgName = _cursor.getString(_cursorIndexOfHostPkgName)
                }
                val _tmpHostCompName: String?
                if (_cursor.isNull(_cursorIndexOfHostCompName)) {
                    _tmpHostCompName = null
                } else {
                    _tmpHostCompName = _cursor.getString(_cursorIndexOfHostCompName)
                }
                // Nullable numeric columns need the isNull test because getLong returns a
                // primitive and cannot express NULL on its own.
                val _tmpMinHostVersion: Long?
                if (_cursor.isNull(_cursorIndexOfMinHostVersion)) {
                    _tmpMinHostVersion = null
                } else {
                    _tmpMinHostVersion = _cursor.getLong(_cursorIndexOfMinHostVersion)
                }
                val _tmpMinPlatformVersion: Long?
                if (_cursor.isNull(_cursorIndexOfMinPlatformVersion)) {
                    _tmpMinPlatformVersion = null
                } else {
                    _tmpMinPlatformVersion = _cursor.getLong(_cursorIndexOfMinPlatformVersion)
                }
                // create_time and random_time are read as plain Long values; they are the same two
                // columns that the expiry queries add together.
                val _tmpCreateTime: Long
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime)
                val _tmpRandomTime: Long
                _tmpRandomTime = _cursor.getLong(_cursorIndexOfRandomTime)
                // cloud_status, support_type and enable map to non-null Int fields and are read
                // directly.
                val _tmpCloudStatus: Int
                _tmpCloudStatus = _cursor.getInt(_cursorIndexOfCloudStatus)
                val _tmpSupportType: Int
                _tmpSupportType = _cursor.getInt(_cursorIndexOfSupportType)
                val _tmpEnable: Int
                _tmpEnable = _cursor.getInt(_cursorIndexOfEnable)
                val _tmpBrandName: String?
                if (_cursor.isNull(_cursorIndexOfBrandName)) {
                    _tmpBrandName = null
                } else {
                    _tmpBrandName = _cursor.getString(_cursorIndexOfBrandName)
                }
                val _tmpBrandIcon: String?
                if (_cursor.isNull(_cursorIndexOfBrandIcon)) {
                    _tmpBrandIcon = null
                } else {
                    _tmpBrandIcon = _cursor.getString(_cursorIndexOfBrandIcon)
                }
                val _tmpValidTime: Long
                _tmpValidTime = _cursor.getLong(_cursorIndexOfValidTime)
                // appType and appInstall are nullable Int columns, so they get the isNull test
                // that support_entry below does not.
                val _tmpAppType: Int?
                if (_cursor.isNull(_cursorIndexOfAppType)) {
                    _tmpAppType = null
                } else {
                    _tmpAppType = _cursor.getInt(_cursorIndexOfAppType)
                }
                val _tmpAppPkg: String?
                if (_cursor.isNull(_cursorIndexOfAppPkg)) {
                    _tmpAppPkg = null
                } else {
                    _tmpAppPkg = _cursor.getString(_cursorIndexOfAppPkg)
                }
                val _tmpAppInstall: Int?
                if (_cursor.isNull(_cursorIndexOfAppInstall)) {
                    _tmpAppInstall = null
                } else {
                    _tmpAppInstall = _cursor.getInt(_cursorIndexOfAppInstall)
                }
                val _tmpSupportEntry: Int
                _tmpSupportEntry = _cursor.getInt(_cursorIndexOfSupportEntry)
                // brandDesc is the last column and the last constructor argument; it is also the
                // second value that findBrandDescs selects.
                val _tmpBrandDesc: String?
                if (_cursor.isNull(_cursorIndexOfBrandDesc)) {
                    _tmpBrandDesc = null
                } else {
                    _tmpBrandDesc = _cursor.getString(_cursorIndexOfBrandDesc)
                }
                // The constructor takes these 22 values in this positional order. sub_domain and
                // brand_code are forced non-null with !!, so a row holding NULL in either column
                // throws NullPointerException, and the finally block still closes the cursor.
                _item = SubDomainEntity(_tmpSubDomain!!,_tmpBrandCode!!,_tmpServicePkgId,_tmpServicePkgVersion,_tmpType,_tmpHostPkgName,_tmpHostCompName,_tmpMinHostVersion,_tmpMinPlatformVersion,_tmpCreateTime,_tmpRandomTime,_tmpCloudStatus,_tmpSupportType,_tmpEnable,_tmpBrandName,_tmpBrandIcon,_tmpValidTime,_tmpAppType,_tmpAppPkg,_tmpAppInstall,_tmpSupportEntry,_tmpBrandDesc)
                _result.add(_item)
            }
            // Returned only after the loop ends, so the caller gets either the fully built list or
            // an exception, never a partial list.
            return _result
        } finally {
            // The cursor is closed before the query object goes back to the pool.
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Maps rows the same way getAll does, limited to rows whose sub_domain equals sub. It returns
     * a list because the query does not assume sub_domain is unique, and an empty list when
     * nothing matches.
     */
    override fun findBySubDomain(sub: String): List<SubDomainEntity> {
        val _sql: String = "select * from subdomain_table where sub_domain = ? "
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        // Bind indexes start at 1, so sub fills the single ? placeholder.
        _statement.bindString(_argIndex, sub)
        database.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(database, _statement, false)
        try {
            // Indexes are looked up again on each call because each call opens a new cursor; only
            // the names matter, not the order of the lookups.
            val _cursorIndexOfSubDomain: Int = getColumnIndexOrThrow(_cursor, "sub_domain")
            val _cursorIndexOfBrandCode: Int = getColumnIndexOrThrow(_cursor, "brand_code")
            val _cursorIndexOfServicePkgId: Int = getColumnIndexOrThrow(_cursor, "service_pkg_id")
            val _cursorIndexOfServicePkgVersion: Int = getColumnIndexOrThrow(_cursor, "service_pkg_version")
            val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
            val _cursorIndexOfHostPkgName: Int = getColumnIndexOrThrow(_cursor, "host_pkg_name")
            val _cursorIndexOfHostCompName: Int = getColumnIndexOrThrow(_cursor, "host_comp_name")
            val _cursorIndexOfMinHostVersion: Int = getColumnIndexOrThrow(_cursor, "min_host_version")
            val _cursorIndexOfMinPlatformVersion: Int = getColumnIndexOrThrow(_cursor, "min_platform_ersion")
            val _cursorIndexOfCreateTime: Int = getColumnIndexOrThrow(_cursor, "create_time")
            val _cursorIndexOfRandomTime: Int = getColumnIndexOrThrow(_cursor, "random_time")
            val _cursorIndexOfCloudStatus: Int = getColumnIndexOrThrow(_cursor, "cloud_status")
            val _cursorIndexOfSupportType: Int = getColumnIndexOrThrow(_cursor, "support_type")
            val _cursorIndexOfEnable: Int = getColumnIndexOrThrow(_cursor, "enable")
            val _cursorIndexOfBrandName: Int = getColumnIndexOrThrow(_cursor, "brand_name")
            val _cursorIndexOfBrandIcon: Int = getColumnIndexOrThrow(_cursor, "brand_icon")
            val _cursorIndexOfValidTime: Int = getColumnIndexOrThrow(_cursor, "valid_time")
            val _cursorIndexOfAppType: Int = getColumnIndexOrThrow(_cursor, "appType")
            val _cursorIndexOfAppPkg: Int = getColumnIndexOrThrow(_cursor, "appPkg")
            val _cursorIndexOfAppInstall: Int = getColumnIndexOrThrow(_cursor, "appInstall")
            val _cursorIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "support_entry")
            val _cursorIndexOfBrandDesc: Int = getColumnIndexOrThrow(_cursor, "brandDesc")
            val _result = ArrayList<SubDomainEntity>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item: SubDomainEntity
                val _tmpSubDomain: String?
                if (_cursor.isNull(_cursorIndexOfSubDomain)) {
                    _tmpSubDomain = null
                } else {
                    _tmpSubDomain = _cursor.getString(_cursorIndexOfSubDomain)
                }
                val _tmpBrandCode: String?
                if (_cursor.isNull(_cursorIndexOfBrandCode)) {
                    _tmpBrandCode = null
                } else {
                    _tmpBrandCode = _cursor.getString(_cursorIndexOfBrandCode)
                }
                val _tmpServicePkgId: String?
                if (_cursor.isNull(_cursorIndexOfServicePkgId)) {
                    _tmpServicePkgId = null
                } else {
                    _tmpServicePkgId = _cursor.getString(_cursorIndexOfServicePkgId)
                }
                val _tmpServicePkgVersion: Long
                _tmpServicePkgVersion = _cursor.getLong(_cursorIndexOfServicePkgVersion)
                val _tmpType: String?
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType)
                }
                val _tmpHostPkgName: String?
                if (_cursor.isNull(_cursorIndexOfHostPkgName)) {
                    _tmpHostPkgName = null
                } else {
                    _tmpHostPkgName = _cursor.getString(_cursorIndexOfHostPkgName)
                }
                val _tmpHostCompName: String?
                if (_cursor.isNull(_cursorIndexOfHostCompName)) {
                    _tmpHostCompName = null
                } else {
                    _tmpHostCompName = _cursor.getString(_cursorIndexOfHostCompName)
                }
                val _tmpMinHostVersion: Long?
                if (_cursor.isNull(_cursorIndexOfMinHostVersion)) {
                    _tmpMinHostVersion = null
                } else {
                    _tmpMinHostVersion = _cursor.getLong(_cursorIndexOfMinHostVersion)
                }
                val _tmpMinPlatformVersion: Long?
                if (_cursor.isNull(_cursorIndexOfMinPlatformVersion)) {
                    _tmpMinPlatformVersion = null
                } else {
                    _tmpMinPlatformVersion = _cursor.getLong(_cursorIndexOfMinPlatformVersion)
                }
                val _tmpCreateTime: Long
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime)
                val _tmpRandomTime: Long
                _tmpRandomTime = _cursor.getLong(_cursorIndexOfRandomTime)
                val _tmpCloudStatus: Int
                _tmpCloudStatus = _cursor.getInt(_cursorIndexOfCloudStatus)
                val _tmpSupportType: Int
                _tmpSupportType = _cursor.getInt(_cursorIndexOfSupportType)
                val _tmpEnable: Int
                _tmpEnable = _cursor.getInt(_cursorIndexOfEnable)
                val _tmpBrandName: String?
                if (_cursor.isNull(_cursorIndexOfBrandName)) {
                    _tmpBrandName = null
                } else {
                    _tmpBrandName = _cursor.getString(_cursorIndexOfBrandName)
                }
                val _tmpBrandIcon: String?
                if (_cursor.isNull(_cursorIndexOfBrandIcon)) {
                    _tmpBrandIcon = null
                } else {
                    _tmpBrandIcon = _cursor.getString(_cursorIndexOfBrandIcon)
                }
                val _tmpValidTime: Long
                _tmpValidTime = _cursor.getLong(_cursorIndexOfValidTime)
                val _tmpAppType: Int?
                if (_cursor.isNull(_cursorIndexOfAppType)) {
                    _tmpAppType = null
                } else {
                    _tmpAppType = _cursor.getInt(_cursorIndexOfAppType)
                }
                val _tmpAppPkg: String?
                if (_cursor.isNull(_cursorIndexOfAppPkg)) {
                    _tmpAppPkg = null
                } else {
                    _tmpAppPkg = _cursor.getString(_cursorIndexOfAppPkg)
                }
                val _tmpAppInstall: Int?
                if (_cursor.isNull(_cursorIndexOfAppInstall)) {
                    _tmpAppInstall = null
                } else {
                    _tmpAppInstall = _cursor.getInt(_cursorIndexOfAppInstall)
                }
                val _tmpSupportEntry: Int
                _tmpSupportEntry = _cursor.getInt(_cursorIndexOfSupportEntry)
                val _tmpBrandDesc: String?
                if (_cursor.isNull(_cursorIndexOfBrandDesc)) {
                    _tmpBrandDesc = null
                } else {
                    _tmpBrandDesc = _cursor.getString(_cursorIndexOfBrandDesc)
                }
                // Uses the same 22-argument order as getAll, so NULL in sub_domain or brand_code
                // throws here as well.
                _item = SubDomainEntity(_tmpSubDomain!!,_tmpBrandCode!!,_tmpServicePkgId,_tmpServicePkgVersion,_tmpType,_tmpHostPkgName,_tmpHostCompName,_tmpMinHostVersion,_tmpMinPlatformVersion,_tmpCreateTime,_tmpRandomTime,_tmpCloudStatus,_tmpSupportType,_tmpEnable,_tmpBrandName,_tmpBrandIcon,_tmpValidTime,_tmpAppType,_tmpAppPkg,_tmpAppInstall,_tmpSupportEntry,_tmpBrandDesc)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Inserts all entities in one transaction and returns the LongArray that the adapter's
     * insertAndReturnIdsArray produces for the list.
     */
    override fun insertAll(domain: List<SubDomainEntity>): LongArray {
        database.assertNotSuspendingTransaction()
        // Opening the transaction before any insert makes all of them commit together: if the
        // adapter throws, setTransactionSuccessful is skipped and endTransaction rolls every
        // insert back.
        database.beginTransaction()
        try {
            val _result: LongArray = insertAdapter.insertAndReturnIdsArray(domain)
            // Marks the transaction for commit; it must come after the inserts and before
            // endTransaction.
            database.setTransactionSuccessful()
            return _result
        } finally {
            // Always runs. It commits if the transaction was marked successful and rolls back
            // otherwise.
            database.endTransaction()
        }
    }

    /**
     * Returns rows whose sub_domain is any of the given names, mapped like getAll. For sub = ["a",
     * "b", "c"] the SQL becomes select * from subdomain_table where sub_domain in (?,?,?), with
     * the three names bound at indexes 1 to 3. Duplicate names add placeholders but never
     * duplicate rows, because IN matches each row at most once.
     */
    override fun findByNames(sub: List<String>): List<SubDomainEntity> {
        var _stringBuilder: StringBuilder = StringBuilder("select * from subdomain_table where sub_domain in (")
        val _inputSize: Int = sub.size
        // appendPlaceholders writes n question marks separated by commas; with an empty list the
        // SQL ends in "in ()".
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        // The argument count given to acquire must equal the number of placeholders, so that every
        // bind index has a slot.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _inputSize)
        var _argIndex: Int = 1
        for (_item in sub) {
            if (_item == null) {
                _statement.bindNull(_argIndex)
            } else {
                _statement.bindString(_argIndex, _item)
            }
            // Advances the index so the next element binds to the next placeholder.
            _argIndex++
        }
        database.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(database, _statement, false)
        try {
            val _cursorIndexOfSubDomain: Int = getColumnIndexOrThrow(_cursor, "sub_domain")
            val _cursorIndexOfBrandCode: Int = getColumnIndexOrThrow(_cursor, "brand_code")
            val _cursorIndexOfServicePkgId: Int = getColumnIndexOrThrow(_cursor, "service_pkg_id")
            val _cursorIndexOfServicePkgVersion: Int = getColumnIndexOrThrow(_cursor, "service_pkg_version")
            val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
            val _cursorIndexOfHostPkgName: Int = getColumnIndexOrThrow(_cursor, "host_pkg_name")
            val _cursorIndexOfHostCompName: Int = getColumnIndexOrThrow(_cursor, "host_comp_name")
            val _cursorIndexOfMinHostVersion: Int = getColumnIndexOrThrow(_cursor, "min_host_version")
            val _cursorIndexOfMinPlatformVersion: Int = getColumnIndexOrThrow(_cursor, "min_platform_ersion")
            val _cursorIndexOfCreateTime: Int = getColumnIndexOrThrow(_cursor, "create_time")
            val _cursorIndexOfRandomTime: Int = getColumnIndexOrThrow(_cursor, "random_time")
            val _cursorIndexOfCloudStatus: Int = getColumnIndexOrThrow(_cursor, "cloud_status")
            val _cursorIndexOfSupportType: Int = getColumnIndexOrThrow(_cursor, "support_type")
            val _cursorIndexOfEnable: Int = getColumnIndexOrThrow(_cursor, "enable")
            val _cursorIndexOfBrandName: Int = getColumnIndexOrThrow(_cursor, "brand_name")
            val _cursorIndexOfBrandIcon: Int = getColumnIndexOrThrow(_cursor, "brand_icon")
            val _cursorIndexOfValidTime: Int = getColumnIndexOrThrow(_cursor, "valid_time")
            val _cursorIndexOfAppType: Int = getColumnIndexOrThrow(_cursor, "appType")
            val _cursorIndexOfAppPkg: Int = getColumnIndexOrThrow(_cursor, "appPkg")
            val _cursorIndexOfAppInstall: Int = getColumnIndexOrThrow(_cursor, "appInstall")
            val _cursorIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "support_entry")
            val _cursorIndexOfBrandDesc: Int = getColumnIndexOrThrow(_cursor, "brandDesc")
            val _result = ArrayList<SubDomainEntity>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item_1: SubDomainEntity
                val _tmpSubDomain: String?
                if (_cursor.isNull(_cursorIndexOfSubDomain)) {
                    _tmpSubDomain = null
                } else {
                    _tmpSubDomain = _cursor.getString(_cursorIndexOfSubDomain)
                }
                val _tmpBrandCode: String?
                if (_cursor.isNull(_cursorIndexOfBrandCode)) {
                    _tmpBrandCode = null
                } else {
                    _tmpBrandCode = _cursor.getString(_cursorIndexOfBrandCode)
                }
                val _tmpServicePkgId: String?
                if (_cursor.isNull(_cursorIndexOfServicePkgId)) {
                    _tmpServicePkgId = null
                } else {
                    _tmpServicePkgId = _cursor.getString(_cursorIndexOfServicePkgId)
                }
                val _tmpServicePkgVersion: Long
                _tmpServicePkgVersion = _cursor.getLong(_cursorIndexOfServicePkgVersion)
                val _tmpType: String?
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType)
                }
                val _tmpHostPkgName: String?
                if (_cursor.isNull(_cursorIndexOfHostPkgName)) {
                    _tmpHostPkgName = null
                } else {
                    _tmpHostPkgName = _cursor.getString(_cursorIndexOfHostPkgName)
                }
                val _tmpHostCompName: String?
                if (_cursor.isNull(_cursorIndexOfHostCompName)) {
                    _tmpHostCompName = null
                } else {
                    _tmpHostCompName = _cursor.getString(_cursorIndexOfHostCompName)
                }
                val _tmpMinHostVersion: Long?
                if (_cursor.isNull(_cursorIndexOfMinHostVersion)) {
                    _tmpMinHostVersion = null
                } else {
                    _tmpMinHostVersion = _cursor.getLong(_cursorIndexOfMinHostVersion)
                }
                val _tmpMinPlatformVersion: Long?
                if (_cursor.isNull(_cursorIndexOfMinPlatformVersion)) {
                    _tmpMinPlatformVersion = null
                } else {
                    _tmpMinPlatformVersion = _cursor.getLong(_cursorIndexOfMinPlatformVersion)
                }
                val _tmpCreateTime: Long
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime)
                val _tmpRandomTime: Long
                _tmpRandomTime = _cursor.getLong(_cursorIndexOfRandomTime)
                val _tmpCloudStatus: Int
                _tmpCloudStatus = _cursor.getInt(_cursorIndexOfCloudStatus)
                val _tmpSupportType: Int
                _tmpSupportType = _cursor.getInt(_cursorIndexOfSupportType)
                val _tmpEnable: Int
                _tmpEnable = _cursor.getInt(_cursorIndexOfEnable)
                val _tmpBrandName: String?
                if (_cursor.isNull(_cursorIndexOfBrandName)) {
                    _tmpBrandName = null
                } else {
                    _tmpBrandName = _cursor.getString(_cursorIndexOfBrandName)
                }
                val _tmpBrandIcon: String?
                if (_cursor.isNull(_cursorIndexOfBrandIcon)) {
                    _tmpBrandIcon = null
                } else {
                    _tmpBrandIcon = _cursor.getString(_cursorIndexOfBrandIcon)
                }
                val _tmpValidTime: Long
                _tmpValidTime = _cursor.getLong(_cursorIndexOfValidTime)
                val _tmpAppType: Int?
                if (_cursor.isNull(_cursorIndexOfAppType)) {
                    _tmpAppType = null
                } else {
                    _tmpAppType = _cursor.getInt(_cursorIndexOfAppType)
                }
                val _tmpAppPkg: String?
                if (_cursor.isNull(_cursorIndexOfAppPkg)) {
                    _tmpAppPkg = null
                } else {
                    _tmpAppPkg = _cursor.getString(_cursorIndexOfAppPkg)
                }
                val _tmpAppInstall: Int?
                if (_cursor.isNull(_cursorIndexOfAppInstall)) {
                    _tmpAppInstall = null
                } else {
                    _tmpAppInstall = _cursor.getInt(_cursorIndexOfAppInstall)
                }
                val _tmpSupportEntry: Int
                _tmpSupportEntry = _cursor.getInt(_cursorIndexOfSupportEntry)
                val _tmpBrandDesc: String?
                if (_cursor.isNull(_cursorIndexOfBrandDesc)) {
                    _tmpBrandDesc = null
                } else {
                    _tmpBrandDesc = _cursor.getString(_cursorIndexOfBrandDesc)
                }
                _item_1 = SubDomainEntity(_tmpSubDomain!!,_tmpBrandCode!!,_tmpServicePkgId,_tmpServicePkgVersion,_tmpType,_tmpHostPkgName,_tmpHostCompName,_tmpMinHostVersion,_tmpMinPlatformVersion,_tmpCreateTime,_tmpRandomTime,_tmpCloudStatus,_tmpSupportType,_tmpEnable,_tmpBrandName,_tmpBrandIcon,_tmpValidTime,_tmpAppType,_tmpAppPkg,_tmpAppInstall,_tmpSupportEntry,_tmpBrandDesc)
                _result.add(_item_1)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Deletes rows whose sub_domain is in the list and returns the number of rows that
     * executeUpdateDelete reports as removed, which is 0 when none match.
     */
    override fun deleteBySubDomains(sub: ArrayList<String>): Int {
        database.assertNotSuspendingTransaction()
        var _stringBuilder: StringBuilder = StringBuilder("delete from subdomain_table where sub_domain  in (")
        appendPlaceholders(_stringBuilder, sub.size)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        // A fresh statement is compiled on each call instead of a held one, because the
        // placeholder count changes with the list size.
        val __statement: SupportSQLiteStatement = database.compileStatement(_sql)
        var _argIndex: Int = 1
        for (_item in sub) {
            if (_item == null) {
                __statement.bindNull(_argIndex)
            } else {
                __statement.bindString(_argIndex, _item)
            }
            _argIndex++
        }
        // Binding happens before the transaction opens; only the execution runs inside it, so a
        // failure during execution rolls the delete back.
        database.beginTransaction()
        try {
            // For the list ["a", "b"], this runs the delete with in (?,?) and returns 2 if each
            // name matches exactly one row.
            val _result: Int = __statement.executeUpdateDelete()
            database.setTransactionSuccessful()
            return _result
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Returns support_entry from the first row matching both sub_domain and brand_code, or 0 when
     * no row matches; from the result alone a caller cannot tell a stored 0 from a missing row.
     */
    override fun getSupportEntry(subDomain: String, brandCode: String): Int {
        val _sql: String = "select support_entry from subdomain_table where sub_domain = (?) and brand_code = (?)"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        var _argIndex: Int = 1
        if (subDomain == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, subDomain)
        }
        // The second placeholder takes brandCode.
        _argIndex = 2
        if (brandCode == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, brandCode)
        }
        database.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(database, _statement, false)
        try {
            val _result: Int
            // Only the first row is read; with no ORDER BY, if several rows match, which one comes
            // first is left to SQLite.
            if (_cursor.moveToFirst()) {
                val _tmp: Int
                // Column 0 is support_entry, the only column selected.
                _tmp = _cursor.getInt(0)
                _result = _tmp
            } else {
                _result = 0
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Returns the first row matching both keys as a SubDomainEntity, or null when none matches;
     * any further matching rows are ignored.
     */
    override fun findBySubDomainAndBrandCode(subDomain: String, brandCode: String): SubDomainEntity? {
        val _sql: String = "select * from subdomain_table where sub_domain =(?) and brand_code =(?)"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        var _argIndex: Int = 1
        // Bound without a null branch, since both parameters are non-null Kotlin Strings.
        _statement.bindString(_argIndex, subDomain)
        _argIndex = 2
        _statement.bindString(_argIndex, brandCode)
        database.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(database, _statement, false)
        try {
            val _cursorIndexOfSubDomain: Int = getColumnIndexOrThrow(_cursor, "sub_domain")
            val _cursorIndexOfBrandCode: Int = getColumnIndexOrThrow(_cursor, "brand_code")
            val _cursorIndexOfServicePkgId: Int = getColumnIndexOrThrow(_cursor, "service_pkg_id")
            val _cursorIndexOfServicePkgVersion: Int = getColumnIndexOrThrow(_cursor, "service_pkg_version")
            val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
            val _cursorIndexOfHostPkgName: Int = getColumnIndexOrThrow(_cursor, "host_pkg_name")
            val _cursorIndexOfHostCompName: Int = getColumnIndexOrThrow(_cursor, "host_comp_name")
            val _cursorIndexOfMinHostVersion: Int = getColumnIndexOrThrow(_cursor, "min_host_version")
            val _cursorIndexOfMinPlatformVersion: Int = getColumnIndexOrThrow(_cursor, "min_platform_ersion")
            val _cursorIndexOfCreateTime: Int = getColumnIndexOrThrow(_cursor, "create_time")
            val _cursorIndexOfRandomTime: Int = getColumnIndexOrThrow(_cursor, "random_time")
            val _cursorIndexOfCloudStatus: Int = getColumnIndexOrThrow(_cursor, "cloud_status")
            val _cursorIndexOfSupportType: Int = getColumnIndexOrThrow(_cursor, "support_type")
            val _cursorIndexOfEnable: Int = getColumnIndexOrThrow(_cursor, "enable")
            val _cursorIndexOfBrandName: Int = getColumnIndexOrThrow(_cursor, "brand_name")
            val _cursorIndexOfBrandIcon: Int = getColumnIndexOrThrow(_cursor, "brand_icon")
            val _cursorIndexOfValidTime: Int = getColumnIndexOrThrow(_cursor, "valid_time")
            val _cursorIndexOfAppType: Int = getColumnIndexOrThrow(_cursor, "appType")
            val _cursorIndexOfAppPkg: Int = getColumnIndexOrThrow(_cursor, "appPkg")
            val _cursorIndexOfAppInstall: Int = getColumnIndexOrThrow(_cursor, "appInstall")
            val _cursorIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "support_entry")
            val _cursorIndexOfBrandDesc: Int = getColumnIndexOrThrow(_cursor, "brandDesc")
            // _result is assigned exactly once on each branch, which is why it can be a val
            // declared before the if.
            val _result: SubDomainEntity?
            if (_cursor.moveToFirst()) {
                val _tmpSubDomain: String?
                if (_cursor.isNull(_cursorIndexOfSubDomain)) {
                    _tmpSubDomain = null
                } else {
                    _tmpSubDomain = _cursor.getString(_cursorIndexOfSubDomain)
                }
                val _tmpBrandCode: String?
                if (_cursor.isNull(_cursorIndexOfBrandCode)) {
                    _tmpBrandCode = null
                } else {
                    _tmpBrandCode = _cursor.getString(_cursorIndexOfBrandCode)
                }
                val _tmpServicePkgId: String?
                if (_cursor.isNull(_cursorIndexOfServicePkgId)) {
                    _tmpServicePkgId = null
                } else {
                    _tmpServicePkgId = _cursor.getString(_cursorIndexOfServicePkgId)
                }
                val _tmpServicePkgVersion: Long
                _tmpServicePkgVersion = _cursor.getLong(_cursorIndexOfServicePkgVersion)
                val _tmpType: String?
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType)
                }
                val _tmpHostPkgName: String?
                if (_cursor.isNull(_cursorIndexOfHostPkgName)) {
                    _tmpHostPkgName = null
                } else {
                    _tmpHostPkgName = _cursor.getString(_cursorIndexOfHostPkgName)
                }
                val _tmpHostCompName: String?
                if (_cursor.isNull(_cursorIndexOfHostCompName)) {
                    _tmpHostCompName = null
                } else {
                    _tmpHostCompName = _cursor.getString(_cursorIndexOfHostCompName)
                }
                val _tmpMinHostVersion: Long?
                if (_cursor.isNull(_cursorIndexOfMinHostVersion)) {
                    _tmpMinHostVersion = null
                } else {
                    _tmpMinHostVersion = _cursor.getLong(_cursorIndexOfMinHostVersion)
                }
                val _tmpMinPlatformVersion: Long?
                if (_cursor.isNull(_cursorIndexOfMinPlatformVersion)) {
                    _tmpMinPlatformVersion = null
                } else {
                    _tmpMinPlatformVersion = _cursor.getLong(_cursorIndexOfMinPlatformVersion)
                }
                val _tmpCreateTime: Long
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime)
                val _tmpRandomTime: Long
                _tmpRandomTime = _cursor.getLong(_cursorIndexOfRandomTime)
                val _tmpCloudStatus: Int
                _tmpCloudStatus = _cursor.getInt(_cursorIndexOfCloudStatus)
                val _tmpSupportType: Int
                _tmpSupportType = _cursor.getInt(_cursorIndexOfSupportType)
                val _tmpEnable: Int
                _tmpEnable = _cursor.getInt(_cursorIndexOfEnable)
                val _tmpBrandName: String?
                if (_cursor.isNull(_cursorIndexOfBrandName)) {
                    _tmpBrandName = null
                } else {
                    _tmpBrandName = _cursor.getString(_cursorIndexOfBrandName)
                }
                val _tmpBrandIcon: String?
                if (_cursor.isNull(_cursorIndexOfBrandIcon)) {
                    _tmpBrandIcon = null
                } else {
                    _tmpBrandIcon = _cursor.getString(_cursorIndexOfBrandIcon)
                }
                val _tmpValidTime: Long
                _tmpValidTime = _cursor.getLong(_cursorIndexOfValidTime)
                val _tmpAppType: Int?
                if (_cursor.isNull(_cursorIndexOfAppType)) {
                    _tmpAppType = null
                } else {
                    _tmpAppType = _cursor.getInt(_cursorIndexOfAppType)
                }
                val _tmpAppPkg: String?
                if (_cursor.isNull(_cursorIndexOfAppPkg)) {
                    _tmpAppPkg = null
                } else {
                    _tmpAppPkg = _cursor.getString(_cursorIndexOfAppPkg)
                }
                val _tmpAppInstall: Int?
                if (_cursor.isNull(_cursorIndexOfAppInstall)) {
                    _tmpAppInstall = null
                } else {
                    _tmpAppInstall = _cursor.getInt(_cursorIndexOfAppInstall)
                }
                val _tmpSupportEntry: Int
                _tmpSupportEntry = _cursor.getInt(_cursorIndexOfSupportEntry)
                val _tmpBrandDesc: String?
                if (_cursor.isNull(_cursorIndexOfBrandDesc)) {
                    _tmpBrandDesc = null
                } else {
                    _tmpBrandDesc = _cursor.getString(_cursorIndexOfBrandDesc)
                }
                // Uses the same 22-value order and the same !! rule as the list readers.
                _result = SubDomainEntity(_tmpSubDomain!!,_tmpBrandCode!!,_tmpServicePkgId,_tmpServicePkgVersion,_tmpType,_tmpHostPkgName,_tmpHostCompName,_tmpMinHostVersion,_tmpMinPlatformVersion,_tmpCreateTime,_tmpRandomTime,_tmpCloudStatus,_tmpSupportType,_tmpEnable,_tmpBrandName,_tmpBrandIcon,_tmpValidTime,_tmpAppType,_tmpAppPkg,_tmpAppInstall,_tmpSupportEntry,_tmpBrandDesc)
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
     * Returns the distinct (brand_code, brandDesc) pairs among rows whose brand_code is in the
     * list, so the parameter holds brand codes, not sub-domains. A brand with two different
     * descriptions yields two pairs: rows (B1, x), (B1, x), (B1, y) give (B1, x) and (B1, y).
     */
    override fun findBrandDescs(sub: ArrayList<String>): List<BrandDescInfo> {
        var _stringBuilder: StringBuilder = StringBuilder("select distinct brand_code ,brandDesc from subdomain_table where brand_code in (")
        // _inputSize and sub.size are the same value; one sizes the placeholders and the other
        // sizes the pooled query's argument slots.
        val _inputSize: Int = sub.size
        appendPlaceholders(_stringBuilder, sub.size)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _inputSize)
        var _argIndex: Int = 1
        for (_item in sub) {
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
            // Columns are read by position: 0 is brand_code and 1 is brandDesc, matching the order
            // of the select list.
            val _result: MutableList<BrandDescInfo> = ArrayList<BrandDescInfo>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item_1: BrandDescInfo
                val _tmpBrandCode: String?
                if (_cursor.isNull(0)) {
                    _tmpBrandCode = null
                } else {
                    _tmpBrandCode = _cursor.getString(0)
                }
                val _tmpBrandDesc: String?
                if (_cursor.isNull(1)) {
                    _tmpBrandDesc = null
                } else {
                    _tmpBrandDesc = _cursor.getString(1)
                }
                // Unlike the entity readers, both values pass through as nullable, so a NULL
                // brand_code or brandDesc yields a pair holding null rather than an exception.
                _item_1 = BrandDescInfo(_tmpBrandCode,_tmpBrandDesc)
                _result.add(_item_1)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Returns one brand_icon for brandCode, or null when no row matches or the first value read is
     * NULL.
     */
    override fun findBrandIcon(brandCode: String): String? {
        val _sql: String = "select distinct brand_icon from subdomain_table where brand_code = (?)"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        if (brandCode == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, brandCode)
        }
        database.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(database, _statement, false)
        try {
            val _result: String?
            if (_cursor.moveToFirst() && !(_cursor.isNull(0))) {
                val _tmp: String
                _tmp = _cursor.getString(0)
                _result = _tmp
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
     * Counts all rows of subdomain_table; COUNT(*) yields one row even for an empty table, in
     * which case the value read is 0.
     */
    override fun getRowCount(): Int {
        val _sql: String = "SELECT COUNT(*) FROM subdomain_table"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        database.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(database, _statement, false)
        try {
            val _result: Int
            // The 0 fallback covers a cursor with no rows at all.
            if (_cursor.moveToFirst()) {
                val _tmp: Int
                _tmp = _cursor.getInt(0)
                _result = _tmp
            } else {
                _result = 0
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Runs the shared clearStatement inside a transaction and returns the changed-row count from
     * executeUpdateDelete.
     */
    override fun clear(): Int {
        database.assertNotSuspendingTransaction()
        // acquire hands out the shared compiled statement; the outer finally hands it back through
        // release even when the transaction code throws.
        val _stmt: SupportSQLiteStatement = clearStatement.acquire()
        try {
            // The transaction sits inside the acquire and release pair, so the statement is
            // released only after endTransaction has committed or rolled back.
            database.beginTransaction()
            try {
                val _result: Int = _stmt.executeUpdateDelete()
                database.setTransactionSuccessful()
                return _result
            } finally {
                database.endTransaction()
            }
        } finally {
            // Hands the statement back to clearStatement so that later acquire calls can reuse it.
            clearStatement.release(_stmt)
        }
    }

    /**
     * Reads from service_switch_entity, not subdomain_table. It returns the first row whose
     * sub_domain equals domain and whose brand_code equals brandCode, but only when both
     * domain_switch and brand_switch are 1; otherwise it returns null, so a row with brand_switch
     * 0 is treated the same as a missing row.
     */
    override fun findSwitchByKey(domain: String, brandCode: String): ServiceSwitchEntity? {
        // The domain parameter is bound to the sub_domain column, not to the domain column.
        val _sql: String = "select *from service_switch_entity where sub_domain = (?) and brand_code = (?) and domain_switch = 1 and brand_switch = 1"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        var _argIndex: Int = 1
        if (domain == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, domain)
        }
        _argIndex = 2
        if (brandCode == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, brandCode)
        }
        database.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(database, _statement, false)
        try {
            // Eleven columns are mapped by name; sub_domain_switch and subdomain_enable are read
            // into the entity but are not part of the filter.
            val _cursorIndexOfSubDomain: Int = getColumnIndexOrThrow(_cursor, "sub_domain")
            val _cursorIndexOfBrandCode: Int = getColumnIndexOrThrow(_cursor, "brand_code")
            val _cursorIndexOfDomain: Int = getColumnIndexOrThrow(_cursor, "domain")
            val _cursorIndexOfSupportType: Int = getColumnIndexOrThrow(_cursor, "support_type")
            val _cursorIndexOfBrandSwitch: Int = getColumnIndexOrThrow(_cursor, "brand_switch")
            val _cursorIndexOfSubDomainSwitch: Int = getColumnIndexOrThrow(_cursor, "sub_domain_switch")
            val _cursorIndexOfDomainSwitch: Int = getColumnIndexOrThrow(_cursor, "domain_switch")
            val _cursorIndexOfCloseEntry: Int = getColumnIndexOrThrow(_cursor, "close_entry")
            val _cursorIndexOfSupportEntry: Int = getColumnIndexOrThrow(_cursor, "support_entry")
            val _cursorIndexOfTypeFlag: Int = getColumnIndexOrThrow(_cursor, "type_flag")
            val _cursorIndexOfSubdomainEnable: Int = getColumnIndexOrThrow(_cursor, "subdomain_enable")
            val _result: ServiceSwitchEntity?
            if (_cursor.moveToFirst()) {
                val _tmpSubDomain: String?
                if (_cursor.isNull(_cursorIndexOfSubDomain)) {
                    _tmpSubDomain = null
                } else {
                    _tmpSubDomain = _cursor.getString(_cursorIndexOfSubDomain)
                }
                val _tmpBrandCode: String?
                if (_cursor.isNull(_cursorIndexOfBrandCode)) {
                    _tmpBrandCode = null
                } else {
                    _tmpBrandCode = _cursor.getString(_cursorIndexOfBrandCode)
                }
                val _tmpDomain: String?
                if (_cursor.isNull(_cursorIndexOfDomain)) {
                    _tmpDomain = null
                } else {
                    _tmpDomain = _cursor.getString(_cursorIndexOfDomain)
                }
                val _tmpSupportType: Int
                _tmpSupportType = _cursor.getInt(_cursorIndexOfSupportType)
                val _tmpBrandSwitch: Int
                _tmpBrandSwitch = _cursor.getInt(_cursorIndexOfBrandSwitch)
                val _tmpSubDomainSwitch: Int
                _tmpSubDomainSwitch = _cursor.getInt(_cursorIndexOfSubDomainSwitch)
                val _tmpDomainSwitch: Int
                _tmpDomainSwitch = _cursor.getInt(_cursorIndexOfDomainSwitch)
                val _tmpCloseEntry: Int
                _tmpCloseEntry = _cursor.getInt(_cursorIndexOfCloseEntry)
                val _tmpSupportEntry: Int
                _tmpSupportEntry = _cursor.getInt(_cursorIndexOfSupportEntry)
                val _tmpTypeFlag: Int
                _tmpTypeFlag = _cursor.getInt(_cursorIndexOfTypeFlag)
                val _tmpSubdomainEnable: Int
                _tmpSubdomainEnable = _cursor.getInt(_cursorIndexOfSubdomainEnable)
                // The same !! rule applies: NULL in sub_domain or brand_code throws, while domain
                // stays nullable.
                _result = ServiceSwitchEntity(_tmpSubDomain!!,_tmpBrandCode!!,_tmpDomain,_tmpSupportType,_tmpBrandSwitch,_tmpSubDomainSwitch,_tmpDomainSwitch,_tmpCloseEntry,_tmpSupportEntry,_tmpTypeFlag,_tmpSubdomainEnable)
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
     * Returns the sub_domain of each row for which since > create_time + until + random_time. For
     * since = 1000 and until = 200, a row with create_time 500 and random_time 100 sums to 800, so
     * it is returned; with create_time 750 the sum is 1050, so it is not.
     */
    override fun listExpiredSubDomains(since: Long, until: Long): List<String> {
        val _sql: String = "select sub_domain from subdomain_table where ? > create_time + ? + random_time"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        var _argIndex: Int = 1
        // Index 1 is the left side of the comparison.
        _statement.bindLong(_argIndex, since)
        _argIndex = 2
        // Index 2 is the amount added to the row's create_time and random_time.
        _statement.bindLong(_argIndex, until)
        database.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(database, _statement, false)
        try {
            // The list is built as List<String?> and returned through an unchecked cast, so a NULL
            // sub_domain would reach the caller as a null element.
            val _result: MutableList<String?> = ArrayList<String?>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item: String?
                if (_cursor.isNull(0)) {
                    _item = null
                } else {
                    _item = _cursor.getString(0)
                }
                _result.add(_item)
            }
            return _result as List<String>
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Combines the IN filter from findByNames with the time test from listExpiredSubDomains. A
     * row must satisfy both.
     */
    override fun findExpiredSubDomains(sub: ArrayList<String>, since: Long, until: Long): List<String> {
        // For sub = ["a", "b"] the SQL becomes select sub_domain from subdomain_table where
        // sub_domain in (?,?) and ? > create_time + ? + random_time, which has four placeholders.
        var _stringBuilder: StringBuilder = StringBuilder("select sub_domain from subdomain_table where sub_domain in (")
        val _inputSize: Int = sub.size
        appendPlaceholders(_stringBuilder, sub.size)
        _stringBuilder.append(") and ")
        _stringBuilder.append("?")
        _stringBuilder.append(" > create_time + ")
        _stringBuilder.append("?")
        _stringBuilder.append(" + random_time")
        val _sql: String = _stringBuilder.toString()
        // One slot per list element plus one each for since and until; for two names that is 4.
        val _argCount: Int = 1 + _inputSize + 1
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount)
        var _argIndex: Int = 1
        for (_item in sub) {
            if (_item == null) {
                _statement.bindNull(_argIndex)
            } else {
                _statement.bindString(_argIndex, _item)
            }
            _argIndex++
        }
        // Sets the index to n + 1, the slot right after the list, which is also where the loop
        // stopped; for two names, since binds at 3 and until at 4.
        _argIndex = 1 + _inputSize
        _statement.bindLong(_argIndex, since)
        _argIndex++
        _statement.bindLong(_argIndex, until)
        database.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(database, _statement, false)
        try {
            // Uses the same nullable build and unchecked cast as listExpiredSubDomains, so NULL
            // values pass through as null elements.
            val _result: MutableList<String?> = ArrayList<String?>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item_1: String?
                if (_cursor.isNull(0)) {
                    _item_1 = null
                } else {
                    _item_1 = _cursor.getString(0)
                }
                _result.add(_item_1)
            }
            return _result as List<String>
        } finally {
            // The cursor and then the pooled query are freed even if reading the rows throws.
            _cursor.close()
            _statement.release()
        }
    }
}
