/*
 * Implements CardDao by forwarding each call to the card DAO of the shared
 * LocalRepositoryDatabase, with every call run through DatabaseThrowableHandler.execute together
 * with that database. When execute returns null, each method except queryCardsRaw puts an empty
 * value in its place: an empty array, a cursor with no columns, zero or an empty list.
 * queryCardsRaw passes null on to the caller. Nothing is opened until the first method call: that
 * call creates the database, and then the DAO is taken from it.
 */
package app.repository.dao

import android.database.Cursor
import android.database.MatrixCursor
import app.service.entity.CardInfo2
import com.garsatia.server.repository.db.LocalRepositoryDatabase
import com.garsatia.server.repository.util.DatabaseThrowableHandler
import androidx.sqlite.db.SupportSQLiteQuery
import context.AppContextHolder

class ServiceCursorRepositoryProxy : CardDao {

    /**
     * The database comes from LocalRepositoryDatabase.getInstance with the application from
     * AppContextHolder, and only when value is first read.
     */
    internal val databaseLazy = lazy {
        LocalRepositoryDatabase.getInstance(AppContextHolder.getApplication())
    }

    /**
     * Taken from the same database instance as databaseLazy, so the first use of dao also opens
     * the database.
     */
    private val dao by lazy {
        databaseLazy.value.cardDao()
    }

    override fun insertCards(infos: ArrayList<CardInfo2>): LongArray {
        return DatabaseThrowableHandler.execute(databaseLazy.value) {
            dao.insertCards(infos)
        } ?: LongArray(0)
    }

    override fun queryAllCards(): Cursor {
        return DatabaseThrowableHandler.execute(databaseLazy.value) {
            dao.queryAllCards()
        } ?: MatrixCursor(emptyArray())
    }

    override fun queryCardsRaw(query: SupportSQLiteQuery): Cursor? {
        return DatabaseThrowableHandler.execute(databaseLazy.value) {
            // This is the only method here with no fallback, so a null from the handler reaches
            // the caller.
            dao.queryCardsRaw(query)
        }
    }

    override fun getCardCount(): Int {
        return DatabaseThrowableHandler.execute(databaseLazy.value) {
            dao.getCardCount()
        } ?: 0
    }

    override fun getLatestTimestamp(): Long {
        return DatabaseThrowableHandler.execute(databaseLazy.value) {
            dao.getLatestTimestamp()
        } ?: 0L
    }

    override fun getCardsByServiceId(serviceId: String?): List<CardInfo2> {
        return DatabaseThrowableHandler.execute(databaseLazy.value) {
            dao.getCardsByServiceId(serviceId)
        } ?: emptyList()
    }

    override fun deleteCardsByServiceId(serviceId: String): Int {
        return DatabaseThrowableHandler.execute(databaseLazy.value) {
            dao.deleteCardsByServiceId(serviceId)
        } ?: 0
    }

    override fun queryCardRows(): Cursor {
        return DatabaseThrowableHandler.execute(databaseLazy.value) {
            dao.queryCardRows()
        } ?: MatrixCursor(emptyArray())
    }
}
