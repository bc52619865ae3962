package com.garsatia.server.decision.result

import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Shared callback: kind 0 returns the sort time of a result, other kinds create the
 * discovery_intent table during a migration.
 */
class DecisionDispatchFunction(val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = when (kind) {
        // A kind 0 caller must pass a ResultEntity, or the cast throws.
        0 -> DecisionProvider.getSortTime(p1 as ResultEntity)
        else -> {
            val db = p1 as SupportSQLiteDatabase
            // "if not exists" lets this statement run again on a database where the table already
            // exists, without failing.
            val sql = "CREATE TABLE if not exists discovery_intent (" +
                "action TEXT NOT NULL PRIMARY KEY," +
                "domain TEXT," +
                "update_time INTEGER NOT NULL," +
                "frequency INTEGER NOT NULL)"
            db.execSQL(sql)
        }
    }
}
