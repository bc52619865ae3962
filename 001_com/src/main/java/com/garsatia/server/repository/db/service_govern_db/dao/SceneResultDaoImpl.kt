/*
 * Reads and writes scene_decision_result rows as SceneResultEntity through Room's RoomDatabase and
 * statement classes. Lookups build a RoomSQLiteQuery, mostly with bound; queryList runs it, maps
 * the rows with readList and releases it. Deletes by key go through execute, which binds a shared
 * statement and runs it in its own transaction. insertAll and deleteEntities also wrap their batch
 * in one transaction, so a failure leaves no partial batch behind. Each method but observeAll
 * first calls assertNotSuspendingTransaction, and the two cursor methods return an open cursor.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.appendPlaceholders
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteQuery
import com.garsatia.server.repository.db.ServiceGovernDatabase
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.Callable

/**
 * Room-style DAO over scene_decision_result; every method runs blocking on the caller's thread,
 * only [observeAll] emits through a flow.
 */
class SceneResultDaoImpl(database: ServiceGovernDatabase) : SceneResultDao {
    @JvmField
    val __db: RoomDatabase = database

    private val __insertionAdapterOfSceneResultEntity = SceneResultInsertAdapter(database)

    private val __preparedStmtOfClear = SceneResultDeleteAllStatement(database)

    /**
     * execute binds these shared statements with the scene id first, when given, then the text
     * argument, so each statement's placeholders must follow that order.
     */
    private val __preparedStmtOfDeleteBySceneAndService = SceneDecisionDeleteBySceneAndServiceStatement(database)

    private val __preparedStmtOfDeleteBySceneAndAction = SceneDecisionDeleteBySceneAndActionStatement(database)

    private val __preparedStmtOfDeleteByInstanceId = SceneDecisionResultDeleteByInstance(database)

    override fun getAll(): List<SceneResultEntity> =
        queryList(RoomSQLiteQuery.acquire("select * from scene_decision_result", 0))

    override fun insertAll(entities: List<SceneResultEntity>): LongArray {
        // Room's check that rejects this blocking call while a suspending transaction is open.
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            val _result: LongArray = __insertionAdapterOfSceneResultEntity.insertAndReturnIdsArray(entities)
            // Marked successful only after every row is in; if the insert throws, endTransaction
            // rolls the whole batch back.
            __db.setTransactionSuccessful()
            return _result
        } finally {
            __db.endTransaction()
        }
    }

    /** Deletes the results of service [serviceId] in scene [sceneId]. */
    override fun deleteBySceneAndService(sceneId: Long, serviceId: String): Int =
        execute(__preparedStmtOfDeleteBySceneAndService, sceneId, serviceId)

    /**
     * Both arguments are null, so execute binds nothing before running the statement.
     */
    override fun clear(): Int = execute(__preparedStmtOfClear, null, null)

    /**
     * sceneId is null here, so the instance id binds at index 1.
     */
    override fun deleteByInstanceId(instanceId: String): Int =
        execute(__preparedStmtOfDeleteByInstanceId, null, instanceId)

    /**
     * The SQL has no order by, so when several scenes hold this instance, the query doesn't fix
     * which row comes first.
     */
    override fun findByInstanceId(instanceId: String): SceneResultEntity? =
        queryList(bound("select * from scene_decision_result where serviceInstanceId = ?", null, instanceId)).firstOrNull()

    /** The returned cursor is owned by the caller, who must close it. */
    override fun selectAllCursor(): Cursor {
        __db.assertNotSuspendingTransaction()
        return __db.query("select * from scene_decision_result", null)
    }

    /** The returned cursor is owned by the caller, who must close it. */
    override fun rawQueryCursor(query: SupportSQLiteQuery): Cursor {
        __db.assertNotSuspendingTransaction()
        return query(__db, query, false, null)
    }

    /** Deletes each entity by its key (sceneId, serviceId, serviceInstanceId), all in one transaction. */
    override fun deleteEntities(entities: List<SceneResultEntity>): Int {
        __db.assertNotSuspendingTransaction()
        // One compiled statement serves every entity; binding indexes 1 to 3 again on each pass
        // replaces the previous entity's values.
        val _stmt = __db.compileStatement(
            "delete from scene_decision_result where sceneId = ? and serviceId = ? and serviceInstanceId = ?"
        )
        __db.beginTransaction()
        try {
            var _total = 0
            for (_entity in entities) {
                _stmt.bindLong(1, _entity.sceneId)
                _stmt.bindStringOrNull(2, _entity.serviceId)
                _stmt.bindStringOrNull(3, _entity.serviceInstanceId)
                // An entity with no matching row adds 0, so the total counts only rows actually
                // removed.
                _total += _stmt.executeUpdateDelete()
            }
            __db.setTransactionSuccessful()
            return _total
        } finally {
            __db.endTransaction()
            // Closed in the same finally as endTransaction, so it is closed whether or not the
            // loop threw.
            _stmt.close()
        }
    }

    /** Emits the whole table again each time scene_decision_result changes. */
    override fun observeAll(): Flow<List<SceneResultEntity>> {
        // One statement serves every emission, because the flow runs call again each time the
        // table changes; it is released only in finalize, when the callable is collected.
        val _statement = RoomSQLiteQuery.acquire("select * from scene_decision_result", 0)
        return CoroutinesRoom.createFlow(__db, false, arrayOf("scene_decision_result"), object : Callable<List<SceneResultEntity>> {
            // readList closes each cursor, while the statement stays for the next run.
            override fun call(): List<SceneResultEntity> = readList(query(__db, _statement, false, null))

            protected fun finalize() {
                _statement.release()
            }
        })
    }

    override fun findAllByServiceId(serviceId: String): List<SceneResultEntity> =
        queryList(bound("select * from scene_decision_result where serviceId = ?", null, serviceId))

    /** The newest result of action [instanceId] in scene [time]. */
    override fun findLatest(sceneId: Long, action: String): SceneResultEntity? =
        queryList(
            bound("select * from scene_decision_result where sceneId = ? and action = ? order by timestamp desc limit 1", sceneId, action)
        ).firstOrNull()

    override fun findByIdAndInstance(id: Long, instanceId: String): SceneResultEntity? =
        queryList(bound("select * from scene_decision_result where sceneId = ? and serviceInstanceId = ?", id, instanceId)).firstOrNull()

    override fun findByIds(ids: ArrayList<String>): List<SceneResultEntity> {
        val _stringBuilder = StringBuilder("select * from scene_decision_result where serviceId in (")
        // For ids ["a", "b"] this gives "... in (?,?)", and the loop binds a at 1 and b at 2; an
        // empty list gives "in ()", which matches no rows.
        appendPlaceholders(_stringBuilder, ids.size)
        _stringBuilder.append(")")
        val _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), ids.size)
        // Bind indexes start at 1, hence index + 1.
        ids.forEachIndexed { index, id -> _statement.bindString(index + 1, id) }
        return queryList(_statement)
    }

    override fun countByInstanceId(instanceId: String): Int {
        val _statement = bound("select count(*) from scene_decision_result where serviceInstanceId = ?", null, instanceId)
        __db.assertNotSuspendingTransaction()
        val _cursor = query(__db, _statement, false, null)
        try {
            // count(*) yields a row even when nothing matches, so a 0 normally comes from that
            // row; the else branch only covers a cursor with no rows.
            return if (_cursor.moveToFirst()) _cursor.getInt(0) else 0
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /** Deletes the results of action [action] in scene [sceneId]. */
    override fun deleteBySceneAndAction(sceneId: Long, action: String): Int =
        execute(__preparedStmtOfDeleteBySceneAndAction, sceneId, action)

    /** A query with an optional leading scene id and one text argument. */
    private fun bound(sql: String, sceneId: Long?, arg: String): RoomSQLiteQuery {
        // The argument count is 2 when a scene id leads: findLatest(5, "x") binds 5 at index 1 and
        // "x" at 2, while findByInstanceId binds its id alone at 1.
        val _statement = RoomSQLiteQuery.acquire(sql, if (sceneId == null) 1 else 2)
        var _argIndex = 1
        if (sceneId != null) {
            _statement.bindLong(_argIndex++, sceneId)
        }
        _statement.bindString(_argIndex, arg)
        return _statement
    }

    private fun queryList(statement: RoomSQLiteQuery): List<SceneResultEntity> {
        __db.assertNotSuspendingTransaction()
        try {
            return readList(query(__db, statement, false, null))
        } finally {
            // Released in finally, so the statement is released even when the read throws.
            statement.release()
        }
    }

    private fun readList(cursor: Cursor): List<SceneResultEntity> {
        try {
            // The cursor's row count presizes the list.
            val _result = ArrayList<SceneResultEntity>(cursor.count)
            while (cursor.moveToNext()) {
                _result.add(cursor.toSceneResultEntity())
            }
            return _result
        } finally {
            cursor.close()
        }
    }

    /** Runs a shared statement with an optional leading scene id and an optional text argument. */
    private fun execute(statement: SharedSQLiteStatement, sceneId: Long?, arg: String?): Int {
        __db.assertNotSuspendingTransaction()
        // acquire hands out the shared compiled statement; the release in the outer finally hands
        // it back whether the update succeeds or throws.
        val _stmt = statement.acquire()
        var _argIndex = 1
        if (sceneId != null) {
            _stmt.bindLong(_argIndex++, sceneId)
        }
        // clear passes null here, so no text is bound.
        if (arg != null) {
            _stmt.bindString(_argIndex, arg)
        }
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
            statement.release(_stmt)
        }
    }
}
