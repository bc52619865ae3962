/*
 * Reads, inserts and deletes rows of negative_feedback_table on a ServiceGovernDatabase, using
 * blocking calls. Each read acquires a pooled RoomSQLiteQuery and binds its arguments by 1-based
 * slot. It then runs the query through Room's query helper and turns every cursor row into a
 * NegativeFeedBackEntity. Its finally block closes the cursor and then releases the query. Inserts
 * go through the adapter built once in init, and deletes compile a fresh statement per call; both
 * run inside their own transaction. Each method calls assertNotSuspendingTransaction before it
 * touches the data, and the list-taking methods build their IN clause with one placeholder per
 * element.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import com.garsatia.server.repository.db.ServiceGovernDatabase
import com.garsatia.server.repository.db.service_govern_db.entity.NegativeFeedBackEntity
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import androidx.room.RoomSQLiteQuery

class NegativeFeedbackDaoImpl(__db: ServiceGovernDatabase) : NegativeFeedBackDao {
    /**
     * Kept as the plain RoomDatabase. Every query, transaction and compiled statement in this
     * class runs through this one reference.
     */
    val __db: RoomDatabase
    /**
     * Built a single time in init from the same database. insertFeedBack reuses it for every
     * insert instead of building a new adapter per call.
     */
    val __insertAdapterOfNegativeFeedBackEntity: NegativeFeedBackInsertAdapter

    init {
        this.__db = __db
        // The adapter is created here, before any method can run, so insertFeedBack can rely on it
        // being present.
        this.__insertAdapterOfNegativeFeedBackEntity = NegativeFeedBackInsertAdapter(__db)
        // The remaining statements are only constructed; this DAO does not use them.
        NegativeFeedBackUpdateAdapter(__db)
        NegativeFeedBackDeleteAllStatement(__db)
    }

    /**
     * Returns every row of the table with no filter and no ORDER BY, so the list order is whatever
     * SQLite yields. An empty table gives an empty list rather than null.
     */
    override fun getAll(): MutableList<NegativeFeedBackEntity> {
        // The second argument is the number of bind slots. It is 0 here because the SQL has no
        // placeholders, and it must always equal the count of ? in the text.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM negative_feedback_table", 0)
        // Fails fast when the calling thread is inside a suspending transaction, so this blocking
        // read is not run on that path.
        __db.assertNotSuspendingTransaction()
        // The cursor is opened before the try, so the finally block below only runs once there is
        // a cursor to close.
        val _cursor: Cursor = query(__db, _statement, false)
        try {
            // Column positions are resolved once, before the loop, and reused for every row.
            // getColumnIndexOrThrow throws if any of these eleven names is missing from the result
            // set, so a schema mismatch fails here rather than partway through the rows.
            val _columnIndexOfTraceId: Int = getColumnIndexOrThrow(_cursor, "trace_id")
            val _columnIndexOfSceneId: Int = getColumnIndexOrThrow(_cursor, "scene_id")
            val _columnIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "service_id")
            val _columnIndexOfServiceInstanceId: Int =
                getColumnIndexOrThrow(_cursor, "service_instance_id")
            val _columnIndexOfFeedbackReason: Int = getColumnIndexOrThrow(_cursor, "feedback_reason")
            val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_cursor, "timestamp")
            val _columnIndexOfExpiredTime: Int = getColumnIndexOrThrow(_cursor, "expired_time")
            val _columnIndexOfFeedbackEntry: Int = getColumnIndexOrThrow(_cursor, "feedback_entry")
            val _columnIndexOfDisableEntry: Int = getColumnIndexOrThrow(_cursor, "disable_entry")
            val _columnIndexOfIntentCreateTime: Int = getColumnIndexOrThrow(_cursor, "intent_create_time")
            val _columnIndexOfExtra: Int = getColumnIndexOrThrow(_cursor, "extra")
            // The list is pre-sized to the cursor's row count, so adding each entity never grows
            // the backing array.
            val _result: MutableList<NegativeFeedBackEntity> = ArrayList<NegativeFeedBackEntity>(_cursor.count)
            // The cursor starts before the first row, and moveToNext returns false once it passes
            // the last. Each row is therefore visited exactly once, and an empty result never
            // enters the loop.
            while (_cursor.moveToNext()) {
                val _item: NegativeFeedBackEntity
                // A NULL trace_id is kept as null. It reaches the entity without !!, so that
                // constructor parameter accepts null.
                val _tmpTraceId: String?
                if (_cursor.isNull(_columnIndexOfTraceId)) {
                    _tmpTraceId = null
                } else {
                    _tmpTraceId = _cursor.getString(_columnIndexOfTraceId)
                }
                // The numeric columns are read directly, with no NULL check, unlike the text
                // columns around them.
                val _tmpSceneId: Long = _cursor.getLong(_columnIndexOfSceneId)
                val _tmpServiceId: String?
                if (_cursor.isNull(_columnIndexOfServiceId)) {
                    _tmpServiceId = null
                } else {
                    _tmpServiceId = _cursor.getString(_columnIndexOfServiceId)
                }
                val _tmpServiceInstanceId: String?
                if (_cursor.isNull(_columnIndexOfServiceInstanceId)) {
                    _tmpServiceInstanceId = null
                } else {
                    _tmpServiceInstanceId = _cursor.getString(_columnIndexOfServiceInstanceId)
                }
                val _tmpFeedbackReason: Int = _cursor.getInt(_columnIndexOfFeedbackReason)
                val _tmpTimestamp: Long = _cursor.getLong(_columnIndexOfTimestamp)
                val _tmpExpiredTime: Long = _cursor.getLong(_columnIndexOfExpiredTime)
                val _tmpFeedbackEntry: Int = _cursor.getInt(_columnIndexOfFeedbackEntry)
                val _tmpDisableEntry: Int = _cursor.getInt(_columnIndexOfDisableEntry)
                val _tmpIntentCreateTime: Long = _cursor.getLong(_columnIndexOfIntentCreateTime)
                val _tmpExtra: String?
                if (_cursor.isNull(_columnIndexOfExtra)) {
                    _tmpExtra = null
                } else {
                    _tmpExtra = _cursor.getString(_columnIndexOfExtra)
                }
                // The !! on service_id, service_instance_id and extra throws NullPointerException
                // when a row holds NULL in any of them, and the whole read then ends with no list
                // returned. trace_id is the only text field passed through as nullable.
                _item = NegativeFeedBackEntity(_tmpTraceId,_tmpSceneId,_tmpServiceId!!,_tmpServiceInstanceId!!,_tmpFeedbackReason,_tmpTimestamp,_tmpExpiredTime,_tmpFeedbackEntry,_tmpDisableEntry,_tmpIntentCreateTime,_tmpExtra!!
                )
                _result.add((_item))
            }
            return _result
        } finally {
            // This runs on both a normal return and an exception. The cursor is closed first, and
            // then the query goes back to Room's pool; it must not be used after release.
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Returns rows whose service_id equals any element of ids. A duplicate element adds a
     * placeholder but does not duplicate rows, because IN is a membership test.
     */
    override fun getByServiceIds(ids: ArrayList<String>): MutableList<NegativeFeedBackEntity> {
        val _stringBuilder: StringBuilder =
            StringBuilder("SELECT * FROM negative_feedback_table where service_id in (")
        val _inputSize: Int = ids.size
        // appendPlaceholders writes one ? per element, comma separated. For three ids the SQL ends
        // "in (?,?,?)" and acquire is told 3 slots. An empty list leaves "in ()".
        appendPlaceholders(_stringBuilder, _inputSize)
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_stringBuilder.append(")").toString(), _inputSize)
        // Bind slots are 1-based and follow list order: element 0 goes to slot 1, element 1 to
        // slot 2, and so on, until the slot count matches _inputSize.
        var _argIndex: Int = 1
        for (_item: String? in ids) {
            if (_item == null) {
                _statement.bindNull(_argIndex)
            } else {
                _statement.bindString(_argIndex, _item)
            }
            _argIndex++
        }
        // Here the assert comes after the arguments are bound but still before the database is
        // queried.
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false)
        try {
            val _columnIndexOfTraceId: Int = getColumnIndexOrThrow(_cursor, "trace_id")
            val _columnIndexOfSceneId: Int = getColumnIndexOrThrow(_cursor, "scene_id")
            val _columnIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "service_id")
            val _columnIndexOfServiceInstanceId: Int =
                getColumnIndexOrThrow(_cursor, "service_instance_id")
            val _columnIndexOfFeedbackReason: Int = getColumnIndexOrThrow(_cursor, "feedback_reason")
            val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_cursor, "timestamp")
            val _columnIndexOfExpiredTime: Int = getColumnIndexOrThrow(_cursor, "expired_time")
            val _columnIndexOfFeedbackEntry: Int = getColumnIndexOrThrow(_cursor, "feedback_entry")
            val _columnIndexOfDisableEntry: Int = getColumnIndexOrThrow(_cursor, "disable_entry")
            val _columnIndexOfIntentCreateTime: Int = getColumnIndexOrThrow(_cursor, "intent_create_time")
            val _columnIndexOfExtra: Int = getColumnIndexOrThrow(_cursor, "extra")
            // Column lookup and row mapping match getAll exactly, including the !! that throw on a
            // NULL service_id, service_instance_id or extra.
            val _result: MutableList<NegativeFeedBackEntity> = ArrayList<NegativeFeedBackEntity>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item_1: NegativeFeedBackEntity
                val _tmpTraceId: String?
                if (_cursor.isNull(_columnIndexOfTraceId)) {
                    _tmpTraceId = null
                } else {
                    _tmpTraceId = _cursor.getString(_columnIndexOfTraceId)
                }
                val _tmpSceneId: Long = _cursor.getLong(_columnIndexOfSceneId)
                val _tmpServiceId: String?
                if (_cursor.isNull(_columnIndexOfServiceId)) {
                    _tmpServiceId = null
                } else {
                    _tmpServiceId = _cursor.getString(_columnIndexOfServiceId)
                }
                val _tmpServiceInstanceId: String?
                if (_cursor.isNull(_columnIndexOfServiceInstanceId)) {
                    _tmpServiceInstanceId = null
                } else {
                    _tmpServiceInstanceId = _cursor.getString(_columnIndexOfServiceInstanceId)
                }
                val _tmpFeedbackReason: Int = _cursor.getInt(_columnIndexOfFeedbackReason)
                val _tmpTimestamp: Long = _cursor.getLong(_columnIndexOfTimestamp)
                val _tmpExpiredTime: Long = _cursor.getLong(_columnIndexOfExpiredTime)
                val _tmpFeedbackEntry: Int = _cursor.getInt(_columnIndexOfFeedbackEntry)
                val _tmpDisableEntry: Int = _cursor.getInt(_columnIndexOfDisableEntry)
                val _tmpIntentCreateTime: Long = _cursor.getLong(_columnIndexOfIntentCreateTime)
                val _tmpExtra: String?
                if (_cursor.isNull(_columnIndexOfExtra)) {
                    _tmpExtra = null
                } else {
                    _tmpExtra = _cursor.getString(_columnIndexOfExtra)
                }
                _item_1 = NegativeFeedBackEntity(_tmpTraceId,_tmpSceneId,_tmpServiceId!!,_tmpServiceInstanceId!!,_tmpFeedbackReason,_tmpTimestamp,_tmpExpiredTime,_tmpFeedbackEntry,_tmpDisableEntry,_tmpIntentCreateTime,_tmpExtra!!
                )
                _result.add((_item_1))
            }
            // The list is returned before the finally block runs, and that block still closes the
            // cursor and releases the query.
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Inserts one entity and returns the row id that the insert adapter reports for it.
     */
    override fun insertFeedBack(entity: NegativeFeedBackEntity): Long {
        __db.assertNotSuspendingTransaction()
        // The transaction opens only after the assert. If insertAndReturnId throws,
        // setTransactionSuccessful is skipped, and endTransaction in finally then rolls the insert
        // back.
        __db.beginTransaction()
        try {
            val _result: Long = __insertAdapterOfNegativeFeedBackEntity.insertAndReturnId(entity)
            __db.setTransactionSuccessful()
            // The id is captured before finally runs. The commit itself happens in endTransaction,
            // after this return value is fixed.
            return _result
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * Exact match on a single service_id value, using one bind slot. The backticks only quote the
     * column name.
     */
    override fun getByServiceId(serviceId: String): MutableList<NegativeFeedBackEntity> {
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM negative_feedback_table WHERE `service_id`=?", 1)
        if (serviceId == null) {
            _statement.bindNull(1)
        } else {
            // The argument goes into slot 1, the only ? in the SQL.
            _statement.bindString(1, serviceId)
        }
        __db.assertNotSuspendingTransaction()
        // Reading and mapping follow the same steps as getAll. A service_id with no rows gives an
        // empty list.
        val _cursor: Cursor = query(__db, _statement, false)
        try {
            val _columnIndexOfTraceId: Int = getColumnIndexOrThrow(_cursor, "trace_id")
            val _columnIndexOfSceneId: Int = getColumnIndexOrThrow(_cursor, "scene_id")
            val _columnIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "service_id")
            val _columnIndexOfServiceInstanceId: Int =
                getColumnIndexOrThrow(_cursor, "service_instance_id")
            val _columnIndexOfFeedbackReason: Int = getColumnIndexOrThrow(_cursor, "feedback_reason")
            val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_cursor, "timestamp")
            val _columnIndexOfExpiredTime: Int = getColumnIndexOrThrow(_cursor, "expired_time")
            val _columnIndexOfFeedbackEntry: Int = getColumnIndexOrThrow(_cursor, "feedback_entry")
            val _columnIndexOfDisableEntry: Int = getColumnIndexOrThrow(_cursor, "disable_entry")
            val _columnIndexOfIntentCreateTime: Int = getColumnIndexOrThrow(_cursor, "intent_create_time")
            val _columnIndexOfExtra: Int = getColumnIndexOrThrow(_cursor, "extra")
            val _result: MutableList<NegativeFeedBackEntity> = ArrayList<NegativeFeedBackEntity>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item: NegativeFeedBackEntity
                val _tmpTraceId: String?
                if (_cursor.isNull(_columnIndexOfTraceId)) {
                    _tmpTraceId = null
                } else {
                    _tmpTraceId = _cursor.getString(_columnIndexOfTraceId)
                }
                val _tmpSceneId: Long = _cursor.getLong(_columnIndexOfSceneId)
                val _tmpServiceId: String?
                if (_cursor.isNull(_columnIndexOfServiceId)) {
                    _tmpServiceId = null
                } else {
                    _tmpServiceId = _cursor.getString(_columnIndexOfServiceId)
                }
                val _tmpServiceInstanceId: String?
                if (_cursor.isNull(_columnIndexOfServiceInstanceId)) {
                    _tmpServiceInstanceId = null
                } else {
                    _tmpServiceInstanceId = _cursor.getString(_columnIndexOfServiceInstanceId)
                }
                val _tmpFeedbackReason: Int = _cursor.getInt(_columnIndexOfFeedbackReason)
                val _tmpTimestamp: Long = _cursor.getLong(_columnIndexOfTimestamp)
                val _tmpExpiredTime: Long = _cursor.getLong(_columnIndexOfExpiredTime)
                val _tmpFeedbackEntry: Int = _cursor.getInt(_columnIndexOfFeedbackEntry)
                val _tmpDisableEntry: Int = _cursor.getInt(_columnIndexOfDisableEntry)
                val _tmpIntentCreateTime: Long = _cursor.getLong(_columnIndexOfIntentCreateTime)
                val _tmpExtra: String?
                if (_cursor.isNull(_columnIndexOfExtra)) {
                    _tmpExtra = null
                } else {
                    _tmpExtra = _cursor.getString(_columnIndexOfExtra)
                }
                // The same three !! apply: a NULL in service_id, service_instance_id or extra
                // aborts the read with NullPointerException.
                _item = NegativeFeedBackEntity(_tmpTraceId,_tmpSceneId,_tmpServiceId!!,_tmpServiceInstanceId!!,_tmpFeedbackReason,_tmpTimestamp,_tmpExpiredTime,_tmpFeedbackEntry,_tmpDisableEntry,_tmpIntentCreateTime,_tmpExtra!!
                )
                _result.add((_item))
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Filters on both columns. feedbackReason binds to slot 1 and
     * serviceId binds to slot 2.
     */
    override fun getByReasonAndServiceId(
        feedbackReason: Int,
        serviceId: String
    ): MutableList<NegativeFeedBackEntity> {
        // Both conditions must hold, so a row with the right reason but another service_id is left
        // out.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM negative_feedback_table WHERE `feedback_reason`=? AND `service_id`=?", 2)
        // The Int reason is widened to a long for binding without changing its value; for example
        // 3 binds as 3L.
        _statement.bindLong(1, feedbackReason.toLong())
        if (serviceId == null) {
            _statement.bindNull(2)
        } else {
            _statement.bindString(2, serviceId)
        }
        __db.assertNotSuspendingTransaction()
        // The cursor lifecycle and the row mapping below are the same as in getAll.
        val _cursor: Cursor = query(__db, _statement, false)
        try {
            val _columnIndexOfTraceId: Int = getColumnIndexOrThrow(_cursor, "trace_id")
            val _columnIndexOfSceneId: Int = getColumnIndexOrThrow(_cursor, "scene_id")
            val _columnIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "service_id")
            val _columnIndexOfServiceInstanceId: Int =
                getColumnIndexOrThrow(_cursor, "service_instance_id")
            val _columnIndexOfFeedbackReason: Int = getColumnIndexOrThrow(_cursor, "feedback_reason")
            val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_cursor, "timestamp")
            val _columnIndexOfExpiredTime: Int = getColumnIndexOrThrow(_cursor, "expired_time")
            val _columnIndexOfFeedbackEntry: Int = getColumnIndexOrThrow(_cursor, "feedback_entry")
            val _columnIndexOfDisableEntry: Int = getColumnIndexOrThrow(_cursor, "disable_entry")
            val _columnIndexOfIntentCreateTime: Int = getColumnIndexOrThrow(_cursor, "intent_create_time")
            val _columnIndexOfExtra: Int = getColumnIndexOrThrow(_cursor, "extra")
            val _result: MutableList<NegativeFeedBackEntity> = ArrayList<NegativeFeedBackEntity>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item: NegativeFeedBackEntity
                val _tmpTraceId: String?
                if (_cursor.isNull(_columnIndexOfTraceId)) {
                    _tmpTraceId = null
                } else {
                    _tmpTraceId = _cursor.getString(_columnIndexOfTraceId)
                }
                val _tmpSceneId: Long = _cursor.getLong(_columnIndexOfSceneId)
                val _tmpServiceId: String?
                if (_cursor.isNull(_columnIndexOfServiceId)) {
                    _tmpServiceId = null
                } else {
                    _tmpServiceId = _cursor.getString(_columnIndexOfServiceId)
                }
                val _tmpServiceInstanceId: String?
                if (_cursor.isNull(_columnIndexOfServiceInstanceId)) {
                    _tmpServiceInstanceId = null
                } else {
                    _tmpServiceInstanceId = _cursor.getString(_columnIndexOfServiceInstanceId)
                }
                val _tmpFeedbackReason: Int = _cursor.getInt(_columnIndexOfFeedbackReason)
                val _tmpTimestamp: Long = _cursor.getLong(_columnIndexOfTimestamp)
                val _tmpExpiredTime: Long = _cursor.getLong(_columnIndexOfExpiredTime)
                val _tmpFeedbackEntry: Int = _cursor.getInt(_columnIndexOfFeedbackEntry)
                val _tmpDisableEntry: Int = _cursor.getInt(_columnIndexOfDisableEntry)
                val _tmpIntentCreateTime: Long = _cursor.getLong(_columnIndexOfIntentCreateTime)
                val _tmpExtra: String?
                if (_cursor.isNull(_columnIndexOfExtra)) {
                    _tmpExtra = null
                } else {
                    _tmpExtra = _cursor.getString(_columnIndexOfExtra)
                }
                // Built from the same column values and the same !! checks as the other reads.
                _item = NegativeFeedBackEntity(_tmpTraceId,_tmpSceneId,_tmpServiceId!!,_tmpServiceInstanceId!!,_tmpFeedbackReason,_tmpTimestamp,_tmpExpiredTime,_tmpFeedbackEntry,_tmpDisableEntry,_tmpIntentCreateTime,_tmpExtra!!
                )
                _result.add((_item))
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Uses the same IN-list construction as getByServiceIds, but over feedback_reason. Each
     * element is bound as a long.
     */
    override fun getByReasons(ids: MutableList<Int>): MutableList<NegativeFeedBackEntity> {
        val _stringBuilder: StringBuilder =
            StringBuilder("SELECT * FROM negative_feedback_table where feedback_reason in (")
        val _inputSize: Int = ids.size
        appendPlaceholders(_stringBuilder, _inputSize)
        // For ids [1, 4] the SQL ends "in (?,?)", and slots 1 and 2 receive 1L and 4L.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_stringBuilder.append(")").toString(), _inputSize)
        var _argIndex: Int = 1
        for (_item: Int? in ids) {
            if (_item == null) {
                _statement.bindNull(_argIndex)
            } else {
                _statement.bindLong(_argIndex, _item.toLong())
            }
            _argIndex++
        }
        __db.assertNotSuspendingTransaction()
        // Rows matching any listed reason come back in SQLite's order, not in the order of ids.
        val _cursor: Cursor = query(__db, _statement, false)
        try {
            val _columnIndexOfTraceId: Int = getColumnIndexOrThrow(_cursor, "trace_id")
            val _columnIndexOfSceneId: Int = getColumnIndexOrThrow(_cursor, "scene_id")
            val _columnIndexOfServiceId: Int = getColumnIndexOrThrow(_cursor, "service_id")
            val _columnIndexOfServiceInstanceId: Int =
                getColumnIndexOrThrow(_cursor, "service_instance_id")
            val _columnIndexOfFeedbackReason: Int = getColumnIndexOrThrow(_cursor, "feedback_reason")
            val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_cursor, "timestamp")
            val _columnIndexOfExpiredTime: Int = getColumnIndexOrThrow(_cursor, "expired_time")
            val _columnIndexOfFeedbackEntry: Int = getColumnIndexOrThrow(_cursor, "feedback_entry")
            val _columnIndexOfDisableEntry: Int = getColumnIndexOrThrow(_cursor, "disable_entry")
            val _columnIndexOfIntentCreateTime: Int = getColumnIndexOrThrow(_cursor, "intent_create_time")
            val _columnIndexOfExtra: Int = getColumnIndexOrThrow(_cursor, "extra")
            val _result: MutableList<NegativeFeedBackEntity> = ArrayList<NegativeFeedBackEntity>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item_1: NegativeFeedBackEntity
                val _tmpTraceId: String?
                if (_cursor.isNull(_columnIndexOfTraceId)) {
                    _tmpTraceId = null
                } else {
                    _tmpTraceId = _cursor.getString(_columnIndexOfTraceId)
                }
                val _tmpSceneId: Long = _cursor.getLong(_columnIndexOfSceneId)
                val _tmpServiceId: String?
                if (_cursor.isNull(_columnIndexOfServiceId)) {
                    _tmpServiceId = null
                } else {
                    _tmpServiceId = _cursor.getString(_columnIndexOfServiceId)
                }
                val _tmpServiceInstanceId: String?
                if (_cursor.isNull(_columnIndexOfServiceInstanceId)) {
                    _tmpServiceInstanceId = null
                } else {
                    _tmpServiceInstanceId = _cursor.getString(_columnIndexOfServiceInstanceId)
                }
                val _tmpFeedbackReason: Int = _cursor.getInt(_columnIndexOfFeedbackReason)
                val _tmpTimestamp: Long = _cursor.getLong(_columnIndexOfTimestamp)
                val _tmpExpiredTime: Long = _cursor.getLong(_columnIndexOfExpiredTime)
                val _tmpFeedbackEntry: Int = _cursor.getInt(_columnIndexOfFeedbackEntry)
                val _tmpDisableEntry: Int = _cursor.getInt(_columnIndexOfDisableEntry)
                val _tmpIntentCreateTime: Long = _cursor.getLong(_columnIndexOfIntentCreateTime)
                val _tmpExtra: String?
                if (_cursor.isNull(_columnIndexOfExtra)) {
                    _tmpExtra = null
                } else {
                    _tmpExtra = _cursor.getString(_columnIndexOfExtra)
                }
                // The mapping is the same as in the other reads, so NULL text in the three
                // asserted columns throws here too.
                _item_1 = NegativeFeedBackEntity(_tmpTraceId,_tmpSceneId,_tmpServiceId!!,_tmpServiceInstanceId!!,_tmpFeedbackReason,_tmpTimestamp,_tmpExpiredTime,_tmpFeedbackEntry,_tmpDisableEntry,_tmpIntentCreateTime,_tmpExtra!!
                )
                _result.add((_item_1))
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Deletes the rows whose service_instance_id is in ids and returns the count from the
     * statement run. These ids are not service_id values.
     */
    override fun deleteByInstanceIds(ids: ArrayList<String>): Int {
        // In the delete methods the assert comes before any SQL is built, unlike in the reads.
        __db.assertNotSuspendingTransaction()
        val _stringBuilder: StringBuilder = StringBuilder("delete from negative_feedback_table where service_instance_id in (")
        appendPlaceholders(_stringBuilder, ids.size)
        // The statement is compiled straight from the database rather than acquired from the query
        // pool. Its placeholder count is fixed at compile time, so the loop below must bind
        // exactly ids.size slots.
        val _stmt: SupportSQLiteStatement = __db.compileStatement(_stringBuilder.append(")").toString())
        var _argIndex: Int = 1
        for (_item: String? in ids) {
            if (_item == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindString(_argIndex, _item)
            }
            _argIndex++
        }
        // Binding happens before the transaction begins; only the execution runs inside it.
        __db.beginTransaction()
        try {
            // executeUpdateDelete returns how many rows the DELETE removed, which is 0 when no
            // service_instance_id matched.
            val _total: Int = _stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
            return _total
        } finally {
            // Without setTransactionSuccessful having run, this ends the transaction with a
            // rollback, so a failed delete removes nothing.
            __db.endTransaction()
        }
    }

    /**
     * Deletes like deleteByInstanceIds, but it matches service_id instead of service_instance_id.
     */
    override fun deleteByServiceIds(ids: ArrayList<String>): Int {
        // The steps run in the same order as in deleteByInstanceIds: assert, build the SQL,
        // compile, bind, then execute inside a transaction.
        __db.assertNotSuspendingTransaction()
        // For two ids the SQL becomes "...where service_id in (?,?)", bound in list order to slots
        // 1 and 2.
        val _stringBuilder: StringBuilder = StringBuilder("delete from negative_feedback_table where service_id in (")
        appendPlaceholders(_stringBuilder, ids.size)
        val _stmt: SupportSQLiteStatement = __db.compileStatement(_stringBuilder.append(")").toString())
        var _argIndex: Int = 1
        for (_item: String? in ids) {
            if (_item == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindString(_argIndex, _item)
            }
            _argIndex++
        }
        __db.beginTransaction()
        try {
            // The count covers every row whose service_id is listed, including several rows that
            // share one service_id.
            val _total: Int = _stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
            return _total
        } finally {
            __db.endTransaction()
        }
    }
}
