/*
 * Runs one of two actions chosen by kind: kind 0 logs a Throwable's message under the
 * StaticCardProviderProxy tag, and any other kind creates the action_mapping table on the given
 * database.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.common.log.CardLogger

import androidx.sqlite.db.SupportSQLiteDatabase

class ErrorLogOrMigrationAction(val kind: Int) : (Any?) -> Unit {
    override fun invoke(input: Any?) {
        when (kind) {
            0 -> {
                // A null or non-Throwable input throws at this cast, so kind 0 must only receive
                // errors.
                val error = input as Throwable
                CardLogger.error("StaticCardProviderProxy", "scanner getAppLocalCardConfigs: e = " + error.message)
            }
            else -> {
                val db = input as SupportSQLiteDatabase
                // The "if not exists" clause makes repeated runs harmless; omitted ids default to
                // 0 and min_os_ver to -1.
                db.execSQL("CREATE TABLE if not exists action_mapping (id INTEGER NOT NULL default 0 PRIMARY KEY,action_in TEXT,action_out TEXT,min_os_ver INTEGER NOT NULL default -1)")
            }
        }
    }
}
