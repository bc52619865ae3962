/*
 * Reads, inserts and deletes SeedlingCacheInfoById rows in service_cache_by_id on a
 * ServiceGovernDatabase. getServiceCachesByIds is blocking. queryAll, the two id queries, the
 * insert and the delete are suspend functions: each hands a Callable to CoroutinesRoom.execute,
 * which runs it on Room's executor while the caller suspends. The four read paths share one
 * mapping. Column indices are found by name, the 13 text columns are null-checked, the 7 numeric
 * columns are read directly, those 20 values construct the entity, and the id column is then
 * written into usageCount. Each pooled query is released only after its cursor closes.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import android.database.Cursor
import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import com.garsatia.server.repository.db.ServiceGovernDatabase
import java.util.concurrent.Callable
import app.seedling.SeedlingCacheInfoById
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement

@Suppress("UNCHECKED_CAST")
public class ServiceCacheDaoImpl : ServiceCacheDao {
    /**
     * Database behind every query and transaction, exposed as a bare public JVM field with no
     * getter.
     */
    @JvmField
    val __db: RoomDatabase

    /**
     * Insert helper created once from the same database as __db and exposed as a public JVM field.
     */
    @JvmField
    val __insertionAdapterOfSeedlingCacheInfoById: ServiceCacheByIdInserter

    public constructor(database: ServiceGovernDatabase) : super() {
        this.__db = database
        this.__insertionAdapterOfSeedlingCacheInfoById = ServiceCacheByIdInserter(database)
    }

    /**
     * Blocking lookup of the rows whose service id is in info. Ids with no row are simply absent
     * from the result. There is no ORDER BY, so rows come back in SQLite's order, not in the order
     * of the list.
     */
    public override fun getServiceCachesByIds(info: List<String>): List<SeedlingCacheInfoById> {
        val _stringBuilder = StringBuilder()
        // The SQL says serviceID while the cursor reads serviceId. SQLite column names are
        // case-insensitive, so both refer to the same column.
        _stringBuilder.append("select * from service_cache_by_id where serviceID in (")
        val _inputSize: Int = info.size
        // Appends one ? per id, so three ids give "in (?,?,?)". An empty list gives "in ()", which
        // SQLite accepts and which matches no row.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        var _argIndex: Int = 1
        val _realSQL: String = _stringBuilder.toString()
        // The pooled query is sized to exactly the number of placeholders, so each bound index
        // from 1 to n has a slot.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_realSQL, _inputSize)
        // Ids are bound in list order from index 1. A repeated id just repeats a value inside IN
        // and does not duplicate rows in the result.
        for (_item: String? in info) {
            if (_item == null) {
                _statement.bindNull(_argIndex)
            } else {
                _statement.bindString(_argIndex, _item)
            }
            _argIndex++
        }
        // Binding happens before this check. The assertion guards only the blocking read that
        // follows.
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false)
        try {
            // Every index is resolved once, before iteration. A renamed or missing column throws
            // here, before the first row is mapped.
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
            // Three columns use snake_case names (use_template, brand_name, brand_code) while the
            // others are camelCase. These strings must match the table exactly or
            // getColumnIndexOrThrow fails.
            val _cursorIndexOfUseTemplate: Int = getColumnIndexOrThrow(_cursor, "use_template")
            val _cursorIndexOfValidTime: Int = getColumnIndexOrThrow(_cursor, "validTime")
            val _cursorIndexOfBrandName: Int = getColumnIndexOrThrow(_cursor, "brand_name")
            val _cursorIndexOfBrandCode: Int = getColumnIndexOrThrow(_cursor, "brand_code")
            // The id column is located here but not passed to the constructor. It is applied to
            // the entity after construction.
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
            // The result is presized from the cursor's row count.
            val _result: ArrayList<SeedlingCacheInfoById> = ArrayList<SeedlingCacheInfoById>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item_1: SeedlingCacheInfoById
                // Text columns go through isNull first, so an SQL NULL becomes a Kotlin null
                // instead of being read through getString.
                val _tmpServiceId: String?
                if (_cursor.isNull(_cursorIndexOfServiceId)) {
                    _tmpServiceId = null
                } else {
                    _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
                }
                // Numeric columns such as versionCode are read with getLong or getInt with no
                // isNull check, so these entity fields always receive a number.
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
                val _tmpValidTime: Long
                _tmpValidTime = _cursor.getLong(_cursorIndexOfValidTime)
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
                // The 20 arguments follow the constructor's parameter order: the text and numeric
                // values interleave in the order the columns were read, ending with brand name and
                // then brand code. Reordering either side silently swaps fields of the same type.
                _item_1 = SeedlingCacheInfoById(_tmpServiceId,_tmpVersionCode,_tmpUrl,_tmpName,_tmpDomain,_tmpAction,_tmpSupportEntry,_tmpSupportSize,_tmpType,_tmpPlatformVersion,_tmpHostName,_tmpHostComponentName,_tmpMinHostVersion,_tmpCardIds,_tmpSingleAction,_tmpSeedlingType,_tmpUseTemplate,_tmpValidTime,_tmpBrandName,_tmpBrandCode)
                val _tmpId: Long
                _tmpId = _cursor.getLong(_cursorIndexOfId)
                // The value read from the id column is stored in usageCount on the constructed
                // entity.
                _item_1.usageCount = _tmpId
                _result.add(_item_1)
            }
            return _result
        } finally {
            // The cursor is closed before the pooled query is released. Both steps run in finally,
            // so they also happen when mapping throws.
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Suspending read of the whole table. The Callable runs through CoroutinesRoom.execute with
     * inTransaction false, so no transaction wraps the read.
     */
    public override suspend fun queryAll(): List<SeedlingCacheInfoById> {
        val _sql: String = "select * from service_cache_by_id"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        // Signal handed to CoroutinesRoom.execute, which cancels it if the calling coroutine is
        // cancelled.
        val _cancellationSignal: CancellationSignal = CancellationSignal()
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, object :
                Callable<List<SeedlingCacheInfoById>> {
            public override fun call(): List<SeedlingCacheInfoById> {
                // This body runs on the thread CoroutinesRoom chooses, not on the caller's, so the
                // blocking cursor work does not block the coroutine's thread.
                val _cursor: Cursor = query(__db, _statement, false)
                try {
                    // Same name-based index lookup as in the blocking query. The four copies of
                    // this mapping must change together whenever a column is added or renamed.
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
                    val _cursorIndexOfValidTime: Int = getColumnIndexOrThrow(_cursor, "validTime")
                    val _cursorIndexOfBrandName: Int = getColumnIndexOrThrow(_cursor, "brand_name")
                    val _cursorIndexOfBrandCode: Int = getColumnIndexOrThrow(_cursor, "brand_code")
                    val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
                    val _result: ArrayList<SeedlingCacheInfoById> = ArrayList<SeedlingCacheInfoById>(_cursor.count)
                    while (_cursor.moveToNext()) {
                        val _item: SeedlingCacheInfoById
                        // SQL NULL in a text column becomes null; any other value is read as a
                        // string.
                        val _tmpServiceId: String?
                        if (_cursor.isNull(_cursorIndexOfServiceId)) {
                            _tmpServiceId = null
                        } else {
                            _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
                        }
                        // No isNull check here, so versionCode is always a number in the entity.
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
                        // supportEntry, type and cardIds are Int fields read with getInt; the Long
                        // fields use getLong.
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
                        val _tmpValidTime: Long
                        _tmpValidTime = _cursor.getLong(_cursorIndexOfValidTime)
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
                        // The constructor receives the same 20 values in the same order as the
                        // blocking mapping.
                        _item = SeedlingCacheInfoById(_tmpServiceId,_tmpVersionCode,_tmpUrl,_tmpName,_tmpDomain,_tmpAction,_tmpSupportEntry,_tmpSupportSize,_tmpType,_tmpPlatformVersion,_tmpHostName,_tmpHostComponentName,_tmpMinHostVersion,_tmpCardIds,_tmpSingleAction,_tmpSeedlingType,_tmpUseTemplate,_tmpValidTime,_tmpBrandName,_tmpBrandCode)
                        val _tmpId: Long
                        _tmpId = _cursor.getLong(_cursorIndexOfId)
                        // As in the other read paths, the id column ends up in usageCount.
                        _item.usageCount = _tmpId
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    // The statement is released inside call, after the cursor is closed. It is
                    // therefore freed on the executor thread once reading ends or fails, and the
                    // Callable must not run a second time.
                    _cursor.close()
                    _statement.release()
                }
            }
        })
    }

    /**
     * Suspending lookup of the rows whose service id is in uuid and whose validTime plus offset is
     * at least time. Both numbers are bound as SQL parameters, so the comparison is done by
     * SQLite, not in Kotlin.
     */
    public suspend override fun queryServiceByIdsInTime(
        uuid: ArrayList<String>,
        time: Long,
        offset: Long
    ): List<SeedlingCacheInfoById> {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("select * from service_cache_by_id where serviceID in (")
        val _inputSize: Int = uuid.size
        appendPlaceholders(_stringBuilder, _inputSize)
        // With two ids the text becomes "... in (?,?) and validTime + ? >= ?". The first trailing
        // ? is added to validTime and the second is the lower bound.
        _stringBuilder.append(") and validTime + ")
                .append("?").append(" >= ").append("?")
        val _sql: String = _stringBuilder.toString()
        // One slot per id plus one each for offset and time. For 3 ids that is 1 + 3 + 1 = 5
        // arguments.
        val _argCount: Int = 1 + _inputSize + 1
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount)
        var _argIndex: Int
        _argIndex = 1
        // The ids fill indices 1 to n in list order, the same way as in the other id queries.
        for (_item: String? in uuid) {
            if (_item == null) {
                _statement.bindNull(_argIndex)
            } else {
                _statement.bindString(_argIndex, _item)
            }
            _argIndex++
        }
        var _argIndex_1: Int
        // The two numbers start right after the ids. With 3 ids, offset goes to index 4 and time
        // to index 5, matching the order of the trailing placeholders.
        _argIndex_1 = 1 + _inputSize
        // Worked case: validTime 1000, offset 500 and time 1400 give 1500 >= 1400, so the row is
        // returned; with time 1600 it is dropped. Swapping these two bindLong calls would compare
        // validTime + time against offset.
        _statement.bindLong(_argIndex_1, offset)
        _argIndex_1++
        _statement.bindLong(_argIndex_1, time)
        val _cancellationSignal: CancellationSignal = CancellationSignal()
        // Runs with inTransaction false, like queryAll, on Room's executor.
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, object :
                Callable<List<SeedlingCacheInfoById>> {
            public override fun call(): List<SeedlingCacheInfoById> {
                val _cursor: Cursor = query(__db, _statement, false)
                try {
                    // Column indices are resolved once per execution of call.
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
                    val _cursorIndexOfValidTime: Int = getColumnIndexOrThrow(_cursor, "validTime")
                    val _cursorIndexOfBrandName: Int = getColumnIndexOrThrow(_cursor, "brand_name")
                    val _cursorIndexOfBrandCode: Int = getColumnIndexOrThrow(_cursor, "brand_code")
                    val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
                    val _result: ArrayList<SeedlingCacheInfoById> = ArrayList<SeedlingCacheInfoById>(_cursor.count)
                    while (_cursor.moveToNext()) {
                        val _item_1: SeedlingCacheInfoById
                        // Nullable text columns are mapped as in the other queries.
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
                        // validTime is read back unchanged. The offset takes part only in the
                        // WHERE clause and is not stored in the entity.
                        val _tmpValidTime: Long
                        _tmpValidTime = _cursor.getLong(_cursorIndexOfValidTime)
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
                        // The same 20-argument construction as the other read paths.
                        _item_1 = SeedlingCacheInfoById(_tmpServiceId,_tmpVersionCode,_tmpUrl,_tmpName,_tmpDomain,_tmpAction,_tmpSupportEntry,_tmpSupportSize,_tmpType,_tmpPlatformVersion,_tmpHostName,_tmpHostComponentName,_tmpMinHostVersion,_tmpCardIds,_tmpSingleAction,_tmpSeedlingType,_tmpUseTemplate,_tmpValidTime,_tmpBrandName,_tmpBrandCode)
                        val _tmpId: Long
                        _tmpId = _cursor.getLong(_cursorIndexOfId)
                        // The id column is copied into usageCount.
                        _item_1.usageCount = _tmpId
                        _result.add(_item_1)
                    }
                    return _result
                } finally {
                    // Closing the cursor and then releasing the query in finally frees both, even
                    // on a mapping error.
                    _cursor.close()
                    _statement.release()
                }
            }
        })
    }

    /**
     * Suspending counterpart of getServiceCachesByIds, with the same SQL, binding and mapping, for
     * callers that run in a coroutine.
     */
    public suspend override fun queryServiceByIds(uuid: ArrayList<String>):
            List<SeedlingCacheInfoById> {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("select * from service_cache_by_id where serviceID in (")
        val _inputSize: Int = uuid.size
        // The placeholder count equals uuid.size, which is also the argument count used to size
        // the pooled query below.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        var _argIndex: Int = 1
        val _realSQL: String = _stringBuilder.toString()
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_realSQL, _inputSize)
        // Binding happens on the caller's thread before execution. Only the cursor work moves to
        // Room's executor.
        for (_item: String? in uuid) {
            if (_item == null) {
                _statement.bindNull(_argIndex)
            } else {
                _statement.bindString(_argIndex, _item)
            }
            _argIndex++
        }
        // Signal for CoroutinesRoom.execute, created fresh for each call.
        val _cancellationSignal: CancellationSignal = CancellationSignal()
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, object :
                Callable<List<SeedlingCacheInfoById>> {
            public override fun call(): List<SeedlingCacheInfoById> {
                val _cursor: Cursor = query(__db, _statement, false)
                try {
                    // The mapping must stay identical to the other three read paths.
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
                    val _cursorIndexOfValidTime: Int = getColumnIndexOrThrow(_cursor, "validTime")
                    val _cursorIndexOfBrandName: Int = getColumnIndexOrThrow(_cursor, "brand_name")
                    val _cursorIndexOfBrandCode: Int = getColumnIndexOrThrow(_cursor, "brand_code")
                    val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
                    val _result: ArrayList<SeedlingCacheInfoById> = ArrayList<SeedlingCacheInfoById>(_cursor.count)
                    while (_cursor.moveToNext()) {
                        val _item_1: SeedlingCacheInfoById
                        // SQL NULL in a text column becomes null in the entity.
                        val _tmpServiceId: String?
                        if (_cursor.isNull(_cursorIndexOfServiceId)) {
                            _tmpServiceId = null
                        } else {
                            _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId)
                        }
                        // Numeric columns again skip the isNull check.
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
                        val _tmpValidTime: Long
                        _tmpValidTime = _cursor.getLong(_cursorIndexOfValidTime)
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
                        // The 20 values are passed in constructor order.
                        _item_1 = SeedlingCacheInfoById(_tmpServiceId,_tmpVersionCode,_tmpUrl,_tmpName,_tmpDomain,_tmpAction,_tmpSupportEntry,_tmpSupportSize,_tmpType,_tmpPlatformVersion,_tmpHostName,_tmpHostComponentName,_tmpMinHostVersion,_tmpCardIds,_tmpSingleAction,_tmpSeedlingType,_tmpUseTemplate,_tmpValidTime,_tmpBrandName,_tmpBrandCode)
                        val _tmpId: Long
                        _tmpId = _cursor.getLong(_cursorIndexOfId)
                        // The id column lands in usageCount.
                        _item_1.usageCount = _tmpId
                        _result.add(_item_1)
                    }
                    return _result
                } finally {
                    // The cursor is closed before the query goes back to the pool.
                    _cursor.close()
                    _statement.release()
                }
            }
        })
    }

    /**
     * Runs a TransactionalInsertCallable, given this DAO and the entity list, through
     * CoroutinesRoom.execute with inTransaction true, so its work shares one transaction. The
     * LongArray it produces is returned as is.
     */
    public override suspend fun insertService(entities: ArrayList<SeedlingCacheInfoById>): LongArray =
        CoroutinesRoom.execute(__db, true, TransactionalInsertCallable(this, entities))

    /**
     * Suspending delete of every row whose service id is in the list. The SQL is built, compiled
     * and bound inside call, so all of that happens on Room's executor and not on the caller's
     * thread.
     */
    public override suspend fun deleteByIds(serviceId: List<String>): Unit {
        CoroutinesRoom.execute(__db, true,
                object : Callable<Unit> {
            public override fun call() {
                val _stringBuilder: StringBuilder = StringBuilder()
                // The backticks only quote the column name. Because SQLite names are
                // case-insensitive, `serviceID` is the same column that the queries read as
                // serviceId.
                _stringBuilder.append("delete from service_cache_by_id where `serviceID` in(")
                val _inputSize: Int = serviceId.size
                // Two ids give "in(?,?)". An empty list gives "in()", which deletes nothing.
                appendPlaceholders(_stringBuilder, _inputSize)
                _stringBuilder.append(")")
                var _argIndex: Int = 1
                val _sql: String = _stringBuilder.toString()
                // The statement is compiled fresh on each call, because its text depends on the
                // length of the list.
                val _stmt: SupportSQLiteStatement = __db.compileStatement(_sql)
                // Values are bound from index 1 in list order, and null elements are bound as
                // NULL.
                for (_item: String? in serviceId) {
                    if (_item == null) {
                        _stmt.bindNull(_argIndex)
                    } else {
                        _stmt.bindString(_argIndex, _item)
                    }
                    _argIndex++
                }
                // This begin/end pair nests inside the transaction CoroutinesRoom opens for
                // inTransaction true. The delete commits only if execution reaches
                // setTransactionSuccessful without throwing.
                __db.beginTransaction()
                try {
                    _stmt.executeUpdateDelete()
                    __db.setTransactionSuccessful()
                } finally {
                    __db.endTransaction()
                }
            }
        })
    }
}
