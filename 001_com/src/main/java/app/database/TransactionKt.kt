package app.database
import androidx.sqlite.db.SupportSQLiteDatabase


/**
 * Ending only when a transaction is active avoids an error from endTransaction when none is open.
 */
fun SupportSQLiteDatabase.endTransactionSafety() {
    try {
        if (inTransaction()) {
            endTransaction()
        }
    } catch (e: Throwable) {
        // failures while ending the transaction are ignored
    }
}
