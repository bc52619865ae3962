package app.database

import storage.SqlDatabase

/**
 * Ending only when a transaction is active avoids an error from endTransaction when none is open.
 */
fun SqlDatabase.endTransactionSafety() {
    try {
        if (inTransaction()) {
            endTransaction()
        }
    } catch (e: Throwable) {
        // failures while ending the transaction are ignored
    }
}
