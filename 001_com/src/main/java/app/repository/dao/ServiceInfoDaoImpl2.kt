/*
 * Stores and reads rows of the service_info table through a Room database. It inserts through a
 * shared insert adapter, deletes by an IN list built at call time, and offers several SELECT
 * variants that either map rows into ServiceInfo or return bare service ids. Each write opens a
 * transaction, marks it successful only after the statement returns and ends it in a finally
 * block, so an exception rolls back that call's changes. Each read acquires a pooled
 * RoomSQLiteQuery, binds arguments from index 1, walks the cursor, then closes it and releases the
 * query in a finally block. The four ServiceInfo-building reads repeat the same column mapping, so
 * a schema change must be made in each copy.
 */
package app.repository.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.room.util.appendPlaceholders
import com.garsatia.server.repository.db.LocalRepositoryDatabase
import com.garsatia.server.repository.db.local_respository_db.entity.ServiceInfo

/**
 * All public methods call assertNotSuspendingTransaction before touching the database, so they are
 * meant for blocking callers outside a suspending Room transaction.
 */
@Suppress("unused")
class ServiceInfoDaoImpl(
    private val database: LocalRepositoryDatabase
) : ServiceInfoDao {

    /**
     * Shared by insertServices and insertService; each call runs it inside its own transaction.
     */
    private val insertAdapter = ServiceInfoInsertAdapter(database)

    init {
        // the delete statement is created but not kept
        ServiceInfoDeleteStatement(database)
    }

    /**
     * Inserts all services in one transaction and returns their row ids in list order. An empty
     * list commits an empty transaction and returns an empty array. A failure on any element rolls
     * back the whole batch.
     */
    override fun insertServices(services: List<ServiceInfo>): LongArray {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val ids = insertAdapter.insertAndReturnIdsArray(services)
            database.setTransactionSuccessful()
            return ids
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Deletes every row whose serviceId appears in the list and returns how many rows were
     * removed. The SQL is rebuilt on each call because the number of placeholders depends on the
     * list size.
     */
    override fun deleteServices(serviceIds: List<String?>): Int {
        database.assertNotSuspendingTransaction()
        val stringBuilder = StringBuilder()
        stringBuilder.append("DELETE FROM service_info WHERE serviceId in (")
        // Writes one comma-separated ? per id. Three ids give DELETE FROM service_info WHERE
        // serviceId in (?,?,?), bound at indices 1, 2 and 3.
        appendPlaceholders(stringBuilder, serviceIds.size)
        stringBuilder.append(")")
        val _sql = stringBuilder.toString()
        // The statement is compiled and bound before the transaction starts, so a compile or bind
        // error leaves no transaction open.
        val _stmt = database.compileStatement(_sql)
        var _argIndex = 1
        for (_item in serviceIds) {
            // A null entry binds SQL NULL, and serviceId IN (NULL) matches nothing, so nulls
            // remove no rows. Duplicate ids still delete a row only once.
            if (_item == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindString(_argIndex, _item)
            }

            // The index advances once per element, which keeps it in step with the placeholder
            // positions.
            _argIndex++
        }
        // Only executeUpdateDelete runs inside the transaction, and its count is returned after
        // the transaction is marked successful.
        database.beginTransaction()
        try {
            val _result = _stmt.executeUpdateDelete()
            database.setTransactionSuccessful()
            return _result
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Returns the row with this serviceId, or null when none matches. A null argument binds SQL
     * NULL, matches nothing and so also returns null. Only moveToFirst is used, so any further
     * rows with the same id are ignored.
     */
    override fun findServiceById(serviceId: String?): ServiceInfo? {
        val _sql = "SELECT * FROM service_info WHERE serviceId=?"
        val _statement = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex = 1
        if (serviceId == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, serviceId)
        }

        database.assertNotSuspendingTransaction()
        val _cursor = query(database, _statement, false)
        try {
            // Indices are looked up by name, so a missing column throws before the first row is
            // read; the finally block still releases everything.
            val _cursorIndexOfServiceId = getColumnIndexOrThrow(_cursor, "serviceId")
            val _cursorIndexOfPackageName = getColumnIndexOrThrow(_cursor, "packageName")
            val _cursorIndexOfServiceCategory = getColumnIndexOrThrow(_cursor, "serviceCategory")
            val _cursorIndexOfChannelType = getColumnIndexOrThrow(_cursor, "channelType")
            val _cursorIndexOfSupportActiveUpdate = getColumnIndexOrThrow(_cursor, "supportActiveUpdate")
            val _cursorIndexOfMinActiveUpdateInterval = getColumnIndexOrThrow(_cursor, "minActiveUpdateInterval")
            val _cursorIndexOfSupportType = getColumnIndexOrThrow(_cursor, "supportType")
            val _cursorIndexOfSubDomain = getColumnIndexOrThrow(_cursor, "subDomain")
            val _cursorIndexOfBrandCode = getColumnIndexOrThrow(_cursor, "brandCode")
            val _cursorIndexOfUnPlatform = getColumnIndexOrThrow(_cursor, "unPlatform")
            val _cursorIndexOfSupportFeatureControl = getColumnIndexOrThrow(_cursor, "supportFeatureControl")
            val _cursorIndexOfPackageNameList = getColumnIndexOrThrow(_cursor, "packageNameList")
            // Stays null when the cursor has no row; otherwise it holds the single mapped
            // ServiceInfo.
            val _result: ServiceInfo?
            if (_cursor.moveToFirst()) {
                val _tmpServiceId: String?
                if (_cursor.isNull(_cursorIndexOfServiceId)) {
                    _tmpServiceId = null
                } else {
                    _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
                }
                val _tmpPackageName: String?
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _tmpPackageName = null
                } else {
                    _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName)
                }
                val _tmpServiceCategory: Int
                // serviceCategory, channelType and unPlatform are read with getInt and no null
                // check, so, unlike the nullable fields, they are never null.
                _tmpServiceCategory = _cursor.getInt(_cursorIndexOfServiceCategory)
                val _tmpChannelType: Int
                _tmpChannelType = _cursor.getInt(_cursorIndexOfChannelType)
                val _tmpSupportActiveUpdate: Boolean?
                val _tmp: Int?
                if (_cursor.isNull(_cursorIndexOfSupportActiveUpdate)) {
                    _tmp = null
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfSupportActiveUpdate)
                }
                // supportActiveUpdate is stored as an integer: NULL stays null, 0 becomes false,
                // and any other value, such as 1 or 2, becomes true.
                _tmpSupportActiveUpdate = _tmp?.let { it != 0 }
                val _tmpMinActiveUpdateInterval: Int?
                if (_cursor.isNull(_cursorIndexOfMinActiveUpdateInterval)) {
                    _tmpMinActiveUpdateInterval = null
                } else {
                    _tmpMinActiveUpdateInterval = _cursor.getInt(_cursorIndexOfMinActiveUpdateInterval)
                }
                val _tmpSupportType: Int?
                if (_cursor.isNull(_cursorIndexOfSupportType)) {
                    _tmpSupportType = null
                } else {
                    _tmpSupportType = _cursor.getInt(_cursorIndexOfSupportType)
                }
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
                val _tmpUnPlatform: Int
                _tmpUnPlatform = _cursor.getInt(_cursorIndexOfUnPlatform)
                val _tmpSupportFeatureControl: String?
                if (_cursor.isNull(_cursorIndexOfSupportFeatureControl)) {
                    _tmpSupportFeatureControl = null
                } else {
                    _tmpSupportFeatureControl = _cursor.getString(_cursorIndexOfSupportFeatureControl)
                }
                val _tmpPackageNameList: String?
                if (_cursor.isNull(_cursorIndexOfPackageNameList)) {
                    _tmpPackageNameList = null
                } else {
                    _tmpPackageNameList = _cursor.getString(_cursorIndexOfPackageNameList)
                }
                // serviceId and packageName must be non-null; a NULL in either throws
                // NullPointerException here while the finally block still closes the cursor.
                // Arguments are positional, so their order must match the ServiceInfo constructor.
                _result = ServiceInfo(_tmpServiceId!!,_tmpPackageName!!,_tmpServiceCategory,_tmpChannelType,_tmpSupportActiveUpdate,_tmpMinActiveUpdateInterval,_tmpSupportType,_tmpSubDomain,_tmpBrandCode,_tmpUnPlatform,_tmpSupportFeatureControl,_tmpPackageNameList)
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
     * Fetches the rows whose serviceId appears in the list, with one placeholder per element: ids
     * a and b give in (?,?), with a bound at index 1 and b at index 2. Repeated ids still return
     * each matching row once, and the results follow the database's row order, not the input
     * order.
     */
    override fun getServicesByIds(serviceIds: ArrayList<String>): List<ServiceInfo?>? {
        var _resultSet: MutableList<ServiceInfo?>?
        val _stringBuilder = StringBuilder()
        _stringBuilder.append("SELECT * FROM service_info WHERE serviceId in (")
        val _inputSize = serviceIds.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql = _stringBuilder.toString()
        // acquire sizes its binding slots from this count, so it has to equal the number of
        // placeholders appended above.
        val _argCount = 0 + _inputSize
        val _statement = RoomSQLiteQuery.acquire(_sql, _argCount)
        var _argIndex = 1
        for (_item in serviceIds) {
            if (_item == null) {
                _statement.bindNull(_argIndex)
            } else {
                _statement.bindString(_argIndex, _item)
            }

            _argIndex++
        }
        database.assertNotSuspendingTransaction()
        // The cursor is opened only after every id has been bound; from here on the finally block
        // owns its cleanup.
        val _cursor = query(database, _statement, false)
        try {
            val _cursorIndexOfServiceId = getColumnIndexOrThrow(_cursor, "serviceId")
            val _cursorIndexOfPackageName = getColumnIndexOrThrow(_cursor, "packageName")
            val _cursorIndexOfServiceCategory = getColumnIndexOrThrow(_cursor, "serviceCategory")
            val _cursorIndexOfChannelType = getColumnIndexOrThrow(_cursor, "channelType")
            val _cursorIndexOfSupportActiveUpdate = getColumnIndexOrThrow(_cursor, "supportActiveUpdate")
            val _cursorIndexOfMinActiveUpdateInterval = getColumnIndexOrThrow(_cursor, "minActiveUpdateInterval")
            val _cursorIndexOfSupportType = getColumnIndexOrThrow(_cursor, "supportType")
            val _cursorIndexOfSubDomain = getColumnIndexOrThrow(_cursor, "subDomain")
            val _cursorIndexOfBrandCode = getColumnIndexOrThrow(_cursor, "brandCode")
            val _cursorIndexOfUnPlatform = getColumnIndexOrThrow(_cursor, "unPlatform")
            val _cursorIndexOfSupportFeatureControl = getColumnIndexOrThrow(_cursor, "supportFeatureControl")
            val _cursorIndexOfPackageNameList = getColumnIndexOrThrow(_cursor, "packageNameList")
            // Presized to the row count; a list of ids that matches nothing returns an empty list,
            // not null.
            _resultSet = ArrayList(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item_1: ServiceInfo?
                val _tmpServiceId: String?
                if (_cursor.isNull(_cursorIndexOfServiceId)) {
                    _tmpServiceId = null
                } else {
                    _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
                }
                val _tmpPackageName: String?
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _tmpPackageName = null
                } else {
                    _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName)
                }
                val _tmpServiceCategory: Int
                _tmpServiceCategory = _cursor.getInt(_cursorIndexOfServiceCategory)
                val _tmpChannelType: Int
                _tmpChannelType = _cursor.getInt(_cursorIndexOfChannelType)
                val _tmpSupportActiveUpdate: Boolean?
                val _tmp: Int?
                if (_cursor.isNull(_cursorIndexOfSupportActiveUpdate)) {
                    _tmp = null
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfSupportActiveUpdate)
                }
                // Same rule as in findServiceById: 0 becomes false, any nonzero value true, and
                // NULL stays null.
                _tmpSupportActiveUpdate = _tmp?.let { it != 0 }
                val _tmpMinActiveUpdateInterval: Int?
                if (_cursor.isNull(_cursorIndexOfMinActiveUpdateInterval)) {
                    _tmpMinActiveUpdateInterval = null
                } else {
                    _tmpMinActiveUpdateInterval = _cursor.getInt(_cursorIndexOfMinActiveUpdateInterval)
                }
                val _tmpSupportType: Int?
                if (_cursor.isNull(_cursorIndexOfSupportType)) {
                    _tmpSupportType = null
                } else {
                    _tmpSupportType = _cursor.getInt(_cursorIndexOfSupportType)
                }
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
                val _tmpUnPlatform: Int
                _tmpUnPlatform = _cursor.getInt(_cursorIndexOfUnPlatform)
                val _tmpSupportFeatureControl: String?
                if (_cursor.isNull(_cursorIndexOfSupportFeatureControl)) {
                    _tmpSupportFeatureControl = null
                } else {
                    _tmpSupportFeatureControl = _cursor.getString(_cursorIndexOfSupportFeatureControl)
                }
                val _tmpPackageNameList: String?
                if (_cursor.isNull(_cursorIndexOfPackageNameList)) {
                    _tmpPackageNameList = null
                } else {
                    _tmpPackageNameList = _cursor.getString(_cursorIndexOfPackageNameList)
                }
                // Same non-null requirement on serviceId and packageName; one bad row throws and
                // discards the list built so far.
                _item_1 = ServiceInfo(_tmpServiceId!!,_tmpPackageName!!,_tmpServiceCategory,_tmpChannelType,_tmpSupportActiveUpdate,_tmpMinActiveUpdateInterval,_tmpSupportType,_tmpSubDomain,_tmpBrandCode,_tmpUnPlatform,_tmpSupportFeatureControl,_tmpPackageNameList)
                _resultSet.add(_item_1)
            }
        } finally {
            _cursor.close()
            _statement.release()
        }
        return _resultSet
    }

    /**
     * Maps every row of service_info into ServiceInfo; an empty table gives an empty list.
     */
    override fun getAllServices(): List<ServiceInfo?>? {
        var _resultSet: MutableList<ServiceInfo?>?
        val _sql = "SELECT * FROM service_info"
        val _statement = RoomSQLiteQuery.acquire(_sql, 0)
        database.assertNotSuspendingTransaction()
        val _cursor = query(database, _statement, false)
        try {
            val _cursorIndexOfServiceId = getColumnIndexOrThrow(_cursor, "serviceId")
            val _cursorIndexOfPackageName = getColumnIndexOrThrow(_cursor, "packageName")
            val _cursorIndexOfServiceCategory = getColumnIndexOrThrow(_cursor, "serviceCategory")
            val _cursorIndexOfChannelType = getColumnIndexOrThrow(_cursor, "channelType")
            val _cursorIndexOfSupportActiveUpdate = getColumnIndexOrThrow(_cursor, "supportActiveUpdate")
            val _cursorIndexOfMinActiveUpdateInterval = getColumnIndexOrThrow(_cursor, "minActiveUpdateInterval")
            val _cursorIndexOfSupportType = getColumnIndexOrThrow(_cursor, "supportType")
            val _cursorIndexOfSubDomain = getColumnIndexOrThrow(_cursor, "subDomain")
            val _cursorIndexOfBrandCode = getColumnIndexOrThrow(_cursor, "brandCode")
            val _cursorIndexOfUnPlatform = getColumnIndexOrThrow(_cursor, "unPlatform")
            val _cursorIndexOfSupportFeatureControl = getColumnIndexOrThrow(_cursor, "supportFeatureControl")
            val _cursorIndexOfPackageNameList = getColumnIndexOrThrow(_cursor, "packageNameList")
            // With no ORDER BY, rows are added in whatever order SQLite returns them.
            _resultSet = ArrayList(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: ServiceInfo?
                val _tmpServiceId: String?
                if (_cursor.isNull(_cursorIndexOfServiceId)) {
                    _tmpServiceId = null
                } else {
                    _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
                }
                val _tmpPackageName: String?
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _tmpPackageName = null
                } else {
                    _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName)
                }
                val _tmpServiceCategory: Int
                _tmpServiceCategory = _cursor.getInt(_cursorIndexOfServiceCategory)
                val _tmpChannelType: Int
                _tmpChannelType = _cursor.getInt(_cursorIndexOfChannelType)
                val _tmpSupportActiveUpdate: Boolean?
                val _tmp: Int?
                if (_cursor.isNull(_cursorIndexOfSupportActiveUpdate)) {
                    _tmp = null
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfSupportActiveUpdate)
                }
                _tmpSupportActiveUpdate = _tmp?.let { it != 0 }
                val _tmpMinActiveUpdateInterval: Int?
                if (_cursor.isNull(_cursorIndexOfMinActiveUpdateInterval)) {
                    _tmpMinActiveUpdateInterval = null
                } else {
                    _tmpMinActiveUpdateInterval = _cursor.getInt(_cursorIndexOfMinActiveUpdateInterval)
                }
                val _tmpSupportType: Int?
                if (_cursor.isNull(_cursorIndexOfSupportType)) {
                    _tmpSupportType = null
                } else {
                    _tmpSupportType = _cursor.getInt(_cursorIndexOfSupportType)
                }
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
                val _tmpUnPlatform: Int
                _tmpUnPlatform = _cursor.getInt(_cursorIndexOfUnPlatform)
                val _tmpSupportFeatureControl: String?
                if (_cursor.isNull(_cursorIndexOfSupportFeatureControl)) {
                    _tmpSupportFeatureControl = null
                } else {
                    _tmpSupportFeatureControl = _cursor.getString(_cursorIndexOfSupportFeatureControl)
                }
                val _tmpPackageNameList: String?
                if (_cursor.isNull(_cursorIndexOfPackageNameList)) {
                    _tmpPackageNameList = null
                } else {
                    _tmpPackageNameList = _cursor.getString(_cursorIndexOfPackageNameList)
                }
                // A NULL serviceId or packageName in any row throws here and ends the whole read.
                _item = ServiceInfo(_tmpServiceId!!,_tmpPackageName!!,_tmpServiceCategory,_tmpChannelType,_tmpSupportActiveUpdate,_tmpMinActiveUpdateInterval,_tmpSupportType,_tmpSubDomain,_tmpBrandCode,_tmpUnPlatform,_tmpSupportFeatureControl,_tmpPackageNameList)
                _resultSet.add(_item)
            }
        } finally {
            _cursor.close()
            _statement.release()
        }
        return _resultSet
    }

    /**
     * Returns the rows whose supportType equals 1; the value is bound as a parameter rather than
     * written into the SQL. Rows with a NULL supportType never match, since NULL = 1 is not true.
     */
    override fun getServicesByQuery(): List<ServiceInfo?>? {
        var _resultSet: MutableList<ServiceInfo?>?
        val _sql = "SELECT * FROM service_info WHERE supportType =(?)"
        val _statement = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex = 1
        _statement.bindLong(_argIndex, 1L)
        database.assertNotSuspendingTransaction()
        // Mapping below is identical to getAllServices; only the WHERE clause differs.
        val _cursor = query(database, _statement, false)
        try {
            val _cursorIndexOfServiceId = getColumnIndexOrThrow(_cursor, "serviceId")
            val _cursorIndexOfPackageName = getColumnIndexOrThrow(_cursor, "packageName")
            val _cursorIndexOfServiceCategory = getColumnIndexOrThrow(_cursor, "serviceCategory")
            val _cursorIndexOfChannelType = getColumnIndexOrThrow(_cursor, "channelType")
            val _cursorIndexOfSupportActiveUpdate = getColumnIndexOrThrow(_cursor, "supportActiveUpdate")
            val _cursorIndexOfMinActiveUpdateInterval = getColumnIndexOrThrow(_cursor, "minActiveUpdateInterval")
            val _cursorIndexOfSupportType = getColumnIndexOrThrow(_cursor, "supportType")
            val _cursorIndexOfSubDomain = getColumnIndexOrThrow(_cursor, "subDomain")
            val _cursorIndexOfBrandCode = getColumnIndexOrThrow(_cursor, "brandCode")
            val _cursorIndexOfUnPlatform = getColumnIndexOrThrow(_cursor, "unPlatform")
            val _cursorIndexOfSupportFeatureControl = getColumnIndexOrThrow(_cursor, "supportFeatureControl")
            val _cursorIndexOfPackageNameList = getColumnIndexOrThrow(_cursor, "packageNameList")
            _resultSet = ArrayList(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: ServiceInfo?
                val _tmpServiceId: String?
                if (_cursor.isNull(_cursorIndexOfServiceId)) {
                    _tmpServiceId = null
                } else {
                    _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
                }
                val _tmpPackageName: String?
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _tmpPackageName = null
                } else {
                    _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName)
                }
                val _tmpServiceCategory: Int
                _tmpServiceCategory = _cursor.getInt(_cursorIndexOfServiceCategory)
                val _tmpChannelType: Int
                _tmpChannelType = _cursor.getInt(_cursorIndexOfChannelType)
                val _tmpSupportActiveUpdate: Boolean?
                val _tmp: Int?
                if (_cursor.isNull(_cursorIndexOfSupportActiveUpdate)) {
                    _tmp = null
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfSupportActiveUpdate)
                }
                _tmpSupportActiveUpdate = _tmp?.let { it != 0 }
                val _tmpMinActiveUpdateInterval: Int?
                if (_cursor.isNull(_cursorIndexOfMinActiveUpdateInterval)) {
                    _tmpMinActiveUpdateInterval = null
                } else {
                    _tmpMinActiveUpdateInterval = _cursor.getInt(_cursorIndexOfMinActiveUpdateInterval)
                }
                val _tmpSupportType: Int?
                if (_cursor.isNull(_cursorIndexOfSupportType)) {
                    _tmpSupportType = null
                } else {
                    _tmpSupportType = _cursor.getInt(_cursorIndexOfSupportType)
                }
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
                val _tmpUnPlatform: Int
                _tmpUnPlatform = _cursor.getInt(_cursorIndexOfUnPlatform)
                val _tmpSupportFeatureControl: String?
                if (_cursor.isNull(_cursorIndexOfSupportFeatureControl)) {
                    _tmpSupportFeatureControl = null
                } else {
                    _tmpSupportFeatureControl = _cursor.getString(_cursorIndexOfSupportFeatureControl)
                }
                val _tmpPackageNameList: String?
                if (_cursor.isNull(_cursorIndexOfPackageNameList)) {
                    _tmpPackageNameList = null
                } else {
                    _tmpPackageNameList = _cursor.getString(_cursorIndexOfPackageNameList)
                }
                _item = ServiceInfo(_tmpServiceId!!,_tmpPackageName!!,_tmpServiceCategory,_tmpChannelType,_tmpSupportActiveUpdate,_tmpMinActiveUpdateInterval,_tmpSupportType,_tmpSubDomain,_tmpBrandCode,_tmpUnPlatform,_tmpSupportFeatureControl,_tmpPackageNameList)
                _resultSet.add(_item)
            }
        } finally {
            _cursor.close()
            _statement.release()
        }
        return _resultSet
    }

    /**
     * The query selects the serviceId column, so the returned strings are service ids taken
     * from each row. The list keeps one entry per row, duplicates included.
     */
    override fun getAllServiceIds(): List<String?>? {
        var _resultSet: MutableList<String?>?
        val _sql = "SELECT serviceId FROM service_info"
        val _statement = RoomSQLiteQuery.acquire(_sql, 0)
        database.assertNotSuspendingTransaction()
        val _cursor = query(database, _statement, false)
        try {
            // One entry per row, so the list size equals the number of rows in service_info.
            _resultSet = ArrayList(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: String?
                if (_cursor.isNull(0)) {
                    _item = null
                } else {
                    _item = _cursor.getString(0)
                }
                _resultSet.add(_item)
            }
        } finally {
            _cursor.close()
            _statement.release()
        }
        return _resultSet
    }

    /**
     * The argument is compared with the packageName column, and the serviceId of every matching
     * row is returned, so several services sharing one packageName all appear. A null argument
     * binds NULL, which equals nothing, so the result is an empty list.
     */
    override fun getServiceIdsByName(serviceName: String?): List<String?>? {
        var _resultSet: MutableList<String?>?
        val _sql = "SELECT serviceId FROM service_info WHERE packageName = (?)"
        val _statement = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex = 1
        if (serviceName == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, serviceName)
        }

        database.assertNotSuspendingTransaction()
        val _cursor = query(database, _statement, false)
        try {
            // Presized to the match count; no match gives an empty list rather than null.
            _resultSet = ArrayList(_cursor.getCount())
            while (_cursor.moveToNext()) {
                // Read by position because serviceId is the only selected column; a NULL value is
                // kept as a null entry.
                val _item: String?
                if (_cursor.isNull(0)) {
                    _item = null
                } else {
                    _item = _cursor.getString(0)
                }
                _resultSet.add(_item)
            }
        } finally {
            _cursor.close()
            _statement.release()
        }
        return _resultSet
    }

    /**
     * Inserts a single service inside its own transaction and returns the row id reported by the
     * insert adapter. An exception from the adapter leaves the transaction unmarked, so
     * endTransaction rolls it back.
     */
    override fun insertService(service: ServiceInfo): Long {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val id = insertAdapter.insertAndReturnId(service)
            database.setTransactionSuccessful()
            return id
        } finally {
            database.endTransaction()
        }
    }
}
