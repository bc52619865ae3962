/*
 * Reads, inserts and deletes cached rows of subDomain_service_cache_table on a
 * ServiceGovernDatabase, using blocking calls. Each read acquires a pooled RoomSQLiteQuery and
 * binds its arguments by 1-based slot. It then maps each cursor row to a SubdomainServiceEntity
 * through the constructor and afterwards sets the entity's id property, then closes the cursor and
 * releases the query in finally. Inserts pass the whole list to the adapter built in init, inside
 * one transaction. Deletes compile a statement with one placeholder per subdomain and run it in a
 * transaction. Each method calls assertNotSuspendingTransaction before it reaches the database.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import com.garsatia.server.repository.db.ServiceGovernDatabase
import com.garsatia.server.repository.db.service_govern_db.entity.SubdomainServiceEntity
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import androidx.room.RoomSQLiteQuery

class SubdomainServiceDaoImpl(__db: ServiceGovernDatabase) : SubdomainServiceDao {
    /**
     * The single RoomDatabase that every query, transaction and compiled statement here goes
     * through.
     */
    val __db: RoomDatabase
    /**
     * Built once in init and reused by insertSubdomainServices for every batch.
     */
    val __insertAdapterOfSubdomainServiceEntity: SubdomainServiceInsertAdapter

    init {
        this.__db = __db
        this.__insertAdapterOfSubdomainServiceEntity = SubdomainServiceInsertAdapter(__db)
        // The delete-all statement is only constructed; this DAO does not use it.
        SubdomainServiceDeleteAllStatement(__db)
    }

    /**
     * Returns every cached row with no filter or ordering, or an empty list when the table is
     * empty.
     */
    override fun getAllSubdomainServices(): MutableList<SubdomainServiceEntity> {
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire("select * from subDomain_service_cache_table", 0)
        __db.assertNotSuspendingTransaction()
        // The cursor is opened before the try, so the finally block only runs once a cursor exists
        // to close.
        val _cursor: Cursor = query(__db, _statement, false)
        try {
            // Thirteen column positions are resolved once before the loop. getColumnIndexOrThrow
            // throws for any name the result set lacks, and "min_platform_ersion" must match the
            // stored column name exactly as written.
            val _columnIndexOfSubdomain: Int = getColumnIndexOrThrow(_cursor, "subdomain")
            val _columnIndexOfCloudStatus: Int = getColumnIndexOrThrow(_cursor, "cloud_status")
            val _columnIndexOfServicePkgId: Int = getColumnIndexOrThrow(_cursor, "service_pkg_id")
            val _columnIndexOfServicePkgVersion: Int = getColumnIndexOrThrow(_cursor, "service_pkg_version")
            val _columnIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
            val _columnIndexOfHostPkgName: Int = getColumnIndexOrThrow(_cursor, "host_pkg_name")
            val _columnIndexOfHostCompName: Int = getColumnIndexOrThrow(_cursor, "host_comp_name")
            val _columnIndexOfMinHostVersion: Int = getColumnIndexOrThrow(_cursor, "min_host_version")
            val _columnIndexOfMinPlatformVersion: Int = getColumnIndexOrThrow(_cursor, "min_platform_ersion")
            val _columnIndexOfBrandCodes: Int = getColumnIndexOrThrow(_cursor, "brand_codes")
            val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_cursor, "create_time")
            val _columnIndexOfRandomTime: Int = getColumnIndexOrThrow(_cursor, "random_time")
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
            // The list is pre-sized to the row count, so the loop never grows it.
            val _result: MutableList<SubdomainServiceEntity> = ArrayList<SubdomainServiceEntity>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item: SubdomainServiceEntity
                val _tmpSubdomain: String?
                if (_cursor.isNull(_columnIndexOfSubdomain)) {
                    _tmpSubdomain = null
                } else {
                    _tmpSubdomain = _cursor.getString(_columnIndexOfSubdomain)
                }
                // cloud_status is read with no NULL check, unlike the text and version columns.
                val _tmpCloudStatus: Int = _cursor.getInt(_columnIndexOfCloudStatus)
                val _tmpServicePkgId: String?
                if (_cursor.isNull(_columnIndexOfServicePkgId)) {
                    _tmpServicePkgId = null
                } else {
                    _tmpServicePkgId = _cursor.getString(_columnIndexOfServicePkgId)
                }
                // The version columns are nullable Long values, so a NULL stays null instead of
                // being read as a number.
                val _tmpServicePkgVersion: Long?
                if (_cursor.isNull(_columnIndexOfServicePkgVersion)) {
                    _tmpServicePkgVersion = null
                } else {
                    _tmpServicePkgVersion = _cursor.getLong(_columnIndexOfServicePkgVersion)
                }
                val _tmpType: String?
                if (_cursor.isNull(_columnIndexOfType)) {
                    _tmpType = null
                } else {
                    _tmpType = _cursor.getString(_columnIndexOfType)
                }
                val _tmpHostPkgName: String?
                if (_cursor.isNull(_columnIndexOfHostPkgName)) {
                    _tmpHostPkgName = null
                } else {
                    _tmpHostPkgName = _cursor.getString(_columnIndexOfHostPkgName)
                }
                val _tmpHostCompName: String?
                if (_cursor.isNull(_columnIndexOfHostCompName)) {
                    _tmpHostCompName = null
                } else {
                    _tmpHostCompName = _cursor.getString(_columnIndexOfHostCompName)
                }
                val _tmpMinHostVersion: Long?
                if (_cursor.isNull(_columnIndexOfMinHostVersion)) {
                    _tmpMinHostVersion = null
                } else {
                    _tmpMinHostVersion = _cursor.getLong(_columnIndexOfMinHostVersion)
                }
                val _tmpMinPlatformVersion: Long?
                if (_cursor.isNull(_columnIndexOfMinPlatformVersion)) {
                    _tmpMinPlatformVersion = null
                } else {
                    _tmpMinPlatformVersion = _cursor.getLong(_columnIndexOfMinPlatformVersion)
                }
                val _tmpBrandCodes: String?
                if (_cursor.isNull(_columnIndexOfBrandCodes)) {
                    _tmpBrandCodes = null
                } else {
                    _tmpBrandCodes = _cursor.getString(_columnIndexOfBrandCodes)
                }
                // create_time and random_time are plain Long values, read without a NULL check.
                val _tmpCreateTime: Long = _cursor.getLong(_columnIndexOfCreateTime)
                val _tmpRandomTime: Long = _cursor.getLong(_columnIndexOfRandomTime)
                // Only subdomain goes through !!, so a NULL subdomain throws NullPointerException
                // and aborts the whole read. The other nullable fields pass into the entity as
                // null.
                _item = SubdomainServiceEntity(_tmpSubdomain!!,_tmpCloudStatus,_tmpServicePkgId,_tmpServicePkgVersion,_tmpType,_tmpHostPkgName,_tmpHostCompName,_tmpMinHostVersion,_tmpMinPlatformVersion,_tmpBrandCodes,_tmpCreateTime,_tmpRandomTime
                )
                // id is not a constructor argument. It is read after construction and assigned to
                // the entity's mutable id property, and a NULL id leaves that property null.
                val _tmpId: Long?
                if (_cursor.isNull(_columnIndexOfId)) {
                    _tmpId = null
                } else {
                    _tmpId = _cursor.getLong(_columnIndexOfId)
                }
                _item.id = _tmpId
                _result.add((_item))
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Inserts the whole list in one transaction. If any insert throws, nothing from the list is
     * kept. Otherwise the returned array holds one row id per entity, in the order of
     * subdomainServices.
     */
    override fun insertSubdomainServices(subdomainServices: MutableList<SubdomainServiceEntity>): LongArray {
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            // insertAndReturnIdsArray runs the adapter's insert once for each entity, and the
            // results are collected into this array.
            val _result: LongArray = __insertAdapterOfSubdomainServiceEntity.insertAndReturnIdsArray(subdomainServices)
            __db.setTransactionSuccessful()
            return _result
        } finally {
            // When setTransactionSuccessful was never reached, this rolls back every row inserted
            // earlier in the batch.
            __db.endTransaction()
        }
    }

    /**
     * Returns every row whose subdomain equals the argument, possibly none, using one bind slot.
     */
    override fun getSubdomainServicesBySubdomain(subdomain: String): MutableList<SubdomainServiceEntity> {
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire("select * from subDomain_service_cache_table where subdomain = ? ", 1)
        if (subdomain == null) {
            _statement.bindNull(1)
        } else {
            _statement.bindString(1, subdomain)
        }
        __db.assertNotSuspendingTransaction()
        // The cursor lifecycle and the mapping below match getAllSubdomainServices.
        val _cursor: Cursor = query(__db, _statement, false)
        try {
            val _columnIndexOfSubdomain: Int = getColumnIndexOrThrow(_cursor, "subdomain")
            val _columnIndexOfCloudStatus: Int = getColumnIndexOrThrow(_cursor, "cloud_status")
            val _columnIndexOfServicePkgId: Int = getColumnIndexOrThrow(_cursor, "service_pkg_id")
            val _columnIndexOfServicePkgVersion: Int = getColumnIndexOrThrow(_cursor, "service_pkg_version")
            val _columnIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
            val _columnIndexOfHostPkgName: Int = getColumnIndexOrThrow(_cursor, "host_pkg_name")
            val _columnIndexOfHostCompName: Int = getColumnIndexOrThrow(_cursor, "host_comp_name")
            val _columnIndexOfMinHostVersion: Int = getColumnIndexOrThrow(_cursor, "min_host_version")
            val _columnIndexOfMinPlatformVersion: Int = getColumnIndexOrThrow(_cursor, "min_platform_ersion")
            val _columnIndexOfBrandCodes: Int = getColumnIndexOrThrow(_cursor, "brand_codes")
            val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_cursor, "create_time")
            val _columnIndexOfRandomTime: Int = getColumnIndexOrThrow(_cursor, "random_time")
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
            val _result: MutableList<SubdomainServiceEntity> = ArrayList<SubdomainServiceEntity>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item: SubdomainServiceEntity
                val _tmpSubdomain: String?
                if (_cursor.isNull(_columnIndexOfSubdomain)) {
                    _tmpSubdomain = null
                } else {
                    _tmpSubdomain = _cursor.getString(_columnIndexOfSubdomain)
                }
                val _tmpCloudStatus: Int = _cursor.getInt(_columnIndexOfCloudStatus)
                val _tmpServicePkgId: String?
                if (_cursor.isNull(_columnIndexOfServicePkgId)) {
                    _tmpServicePkgId = null
                } else {
                    _tmpServicePkgId = _cursor.getString(_columnIndexOfServicePkgId)
                }
                val _tmpServicePkgVersion: Long?
                if (_cursor.isNull(_columnIndexOfServicePkgVersion)) {
                    _tmpServicePkgVersion = null
                } else {
                    _tmpServicePkgVersion = _cursor.getLong(_columnIndexOfServicePkgVersion)
                }
                val _tmpType: String?
                if (_cursor.isNull(_columnIndexOfType)) {
                    _tmpType = null
                } else {
                    _tmpType = _cursor.getString(_columnIndexOfType)
                }
                val _tmpHostPkgName: String?
                if (_cursor.isNull(_columnIndexOfHostPkgName)) {
                    _tmpHostPkgName = null
                } else {
                    _tmpHostPkgName = _cursor.getString(_columnIndexOfHostPkgName)
                }
                val _tmpHostCompName: String?
                if (_cursor.isNull(_columnIndexOfHostCompName)) {
                    _tmpHostCompName = null
                } else {
                    _tmpHostCompName = _cursor.getString(_columnIndexOfHostCompName)
                }
                val _tmpMinHostVersion: Long?
                if (_cursor.isNull(_columnIndexOfMinHostVersion)) {
                    _tmpMinHostVersion = null
                } else {
                    _tmpMinHostVersion = _cursor.getLong(_columnIndexOfMinHostVersion)
                }
                val _tmpMinPlatformVersion: Long?
                if (_cursor.isNull(_columnIndexOfMinPlatformVersion)) {
                    _tmpMinPlatformVersion = null
                } else {
                    _tmpMinPlatformVersion = _cursor.getLong(_columnIndexOfMinPlatformVersion)
                }
                val _tmpBrandCodes: String?
                if (_cursor.isNull(_columnIndexOfBrandCodes)) {
                    _tmpBrandCodes = null
                } else {
                    _tmpBrandCodes = _cursor.getString(_columnIndexOfBrandCodes)
                }
                val _tmpCreateTime: Long = _cursor.getLong(_columnIndexOfCreateTime)
                val _tmpRandomTime: Long = _cursor.getLong(_columnIndexOfRandomTime)
                // A NULL subdomain throws here as well, and the id is again set only after
                // construction.
                _item = SubdomainServiceEntity(_tmpSubdomain!!,_tmpCloudStatus,_tmpServicePkgId,_tmpServicePkgVersion,_tmpType,_tmpHostPkgName,_tmpHostCompName,_tmpMinHostVersion,_tmpMinPlatformVersion,_tmpBrandCodes,_tmpCreateTime,_tmpRandomTime
                )
                val _tmpId: Long?
                if (_cursor.isNull(_columnIndexOfId)) {
                    _tmpId = null
                } else {
                    _tmpId = _cursor.getLong(_columnIndexOfId)
                }
                _item.id = _tmpId
                _result.add((_item))
            }
            // The finally block still runs after this return, closing the cursor and releasing the
            // query.
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Despite the name, the list holds subdomain values, and they are matched against the
     * subdomain column, not against id.
     */
    override fun getSubdomainServicesByIds(subdomainList: MutableList<String>): MutableList<SubdomainServiceEntity> {
        val _stringBuilder: StringBuilder =
            StringBuilder("select * from subDomain_service_cache_table where subdomain in (")
        val _inputSize: Int = subdomainList.size
        // One ? is appended per list element: for ["x", "y", "z"] the SQL ends "in (?,?,?)" and
        // acquire is told 3 slots. An empty list leaves "in ()".
        appendPlaceholders(_stringBuilder, _inputSize)
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_stringBuilder.append(")").toString(), _inputSize)
        // Slots are 1-based and follow list order until all _inputSize slots are bound.
        var _argIndex: Int = 1
        for (_item: String? in subdomainList) {
            if (_item == null) {
                _statement.bindNull(_argIndex)
            } else {
                _statement.bindString(_argIndex, _item)
            }
            _argIndex++
        }
        __db.assertNotSuspendingTransaction()
        // Matching rows come back in SQLite's order, not in the order of subdomainList.
        val _cursor: Cursor = query(__db, _statement, false)
        try {
            val _columnIndexOfSubdomain: Int = getColumnIndexOrThrow(_cursor, "subdomain")
            val _columnIndexOfCloudStatus: Int = getColumnIndexOrThrow(_cursor, "cloud_status")
            val _columnIndexOfServicePkgId: Int = getColumnIndexOrThrow(_cursor, "service_pkg_id")
            val _columnIndexOfServicePkgVersion: Int = getColumnIndexOrThrow(_cursor, "service_pkg_version")
            val _columnIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
            val _columnIndexOfHostPkgName: Int = getColumnIndexOrThrow(_cursor, "host_pkg_name")
            val _columnIndexOfHostCompName: Int = getColumnIndexOrThrow(_cursor, "host_comp_name")
            val _columnIndexOfMinHostVersion: Int = getColumnIndexOrThrow(_cursor, "min_host_version")
            val _columnIndexOfMinPlatformVersion: Int = getColumnIndexOrThrow(_cursor, "min_platform_ersion")
            val _columnIndexOfBrandCodes: Int = getColumnIndexOrThrow(_cursor, "brand_codes")
            val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_cursor, "create_time")
            val _columnIndexOfRandomTime: Int = getColumnIndexOrThrow(_cursor, "random_time")
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
            val _result: MutableList<SubdomainServiceEntity> = ArrayList<SubdomainServiceEntity>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item_1: SubdomainServiceEntity
                val _tmpSubdomain: String?
                if (_cursor.isNull(_columnIndexOfSubdomain)) {
                    _tmpSubdomain = null
                } else {
                    _tmpSubdomain = _cursor.getString(_columnIndexOfSubdomain)
                }
                val _tmpCloudStatus: Int = _cursor.getInt(_columnIndexOfCloudStatus)
                val _tmpServicePkgId: String?
                if (_cursor.isNull(_columnIndexOfServicePkgId)) {
                    _tmpServicePkgId = null
                } else {
                    _tmpServicePkgId = _cursor.getString(_columnIndexOfServicePkgId)
                }
                val _tmpServicePkgVersion: Long?
                if (_cursor.isNull(_columnIndexOfServicePkgVersion)) {
                    _tmpServicePkgVersion = null
                } else {
                    _tmpServicePkgVersion = _cursor.getLong(_columnIndexOfServicePkgVersion)
                }
                val _tmpType: String?
                if (_cursor.isNull(_columnIndexOfType)) {
                    _tmpType = null
                } else {
                    _tmpType = _cursor.getString(_columnIndexOfType)
                }
                val _tmpHostPkgName: String?
                if (_cursor.isNull(_columnIndexOfHostPkgName)) {
                    _tmpHostPkgName = null
                } else {
                    _tmpHostPkgName = _cursor.getString(_columnIndexOfHostPkgName)
                }
                val _tmpHostCompName: String?
                if (_cursor.isNull(_columnIndexOfHostCompName)) {
                    _tmpHostCompName = null
                } else {
                    _tmpHostCompName = _cursor.getString(_columnIndexOfHostCompName)
                }
                val _tmpMinHostVersion: Long?
                if (_cursor.isNull(_columnIndexOfMinHostVersion)) {
                    _tmpMinHostVersion = null
                } else {
                    _tmpMinHostVersion = _cursor.getLong(_columnIndexOfMinHostVersion)
                }
                val _tmpMinPlatformVersion: Long?
                if (_cursor.isNull(_columnIndexOfMinPlatformVersion)) {
                    _tmpMinPlatformVersion = null
                } else {
                    _tmpMinPlatformVersion = _cursor.getLong(_columnIndexOfMinPlatformVersion)
                }
                val _tmpBrandCodes: String?
                if (_cursor.isNull(_columnIndexOfBrandCodes)) {
                    _tmpBrandCodes = null
                } else {
                    _tmpBrandCodes = _cursor.getString(_columnIndexOfBrandCodes)
                }
                val _tmpCreateTime: Long = _cursor.getLong(_columnIndexOfCreateTime)
                val _tmpRandomTime: Long = _cursor.getLong(_columnIndexOfRandomTime)
                // The row mapping is the same as in the other reads, including the !! on
                // subdomain.
                _item_1 = SubdomainServiceEntity(_tmpSubdomain!!,_tmpCloudStatus,_tmpServicePkgId,_tmpServicePkgVersion,_tmpType,_tmpHostPkgName,_tmpHostCompName,_tmpMinHostVersion,_tmpMinPlatformVersion,_tmpBrandCodes,_tmpCreateTime,_tmpRandomTime
                )
                val _tmpId: Long?
                if (_cursor.isNull(_columnIndexOfId)) {
                    _tmpId = null
                } else {
                    _tmpId = _cursor.getLong(_columnIndexOfId)
                }
                // The id property is assigned after construction, exactly as in
                // getAllSubdomainServices.
                _item_1.id = _tmpId
                _result.add((_item_1))
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Removes every row whose subdomain is in the list and returns how many rows were removed.
     */
    override fun deleteSubdomainServices(subdomainList: MutableList<String>): Int {
        __db.assertNotSuspendingTransaction()
        val _stringBuilder: StringBuilder = StringBuilder("delete from subDomain_service_cache_table where subdomain  in (")
        appendPlaceholders(_stringBuilder, subdomainList.size)
        // The statement is compiled with its placeholder count fixed, so the loop must bind
        // exactly subdomainList.size slots.
        val _stmt: SupportSQLiteStatement = __db.compileStatement(_stringBuilder.append(")").toString())
        var _argIndex: Int = 1
        for (_item: String? in subdomainList) {
            if (_item == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindString(_argIndex, _item)
            }
            _argIndex++
        }
        // Only execution runs inside the transaction; compiling and binding happen before it.
        __db.beginTransaction()
        try {
            // The count includes every row for each listed subdomain, and it is 0 when none
            // matched.
            val _total: Int = _stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
            return _total
        } finally {
            // If executeUpdateDelete throws, the transaction ends without being marked successful,
            // so no rows are removed.
            __db.endTransaction()
        }
    }
}
