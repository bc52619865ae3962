/*
 * Room insertion adapter: the query is compiled once, and bind fills it for each entity in the
 * listed column order.
 */
package fenrolia.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import com.garsatia.server.servicedecision.lifeCycleManager.db.entity.FenroLiaService

/** Stores a reduced service; a service reduced again keeps only its latest time. */
class FenroLiaInsertAdapter(database: RoomDatabase) : EntityInsertionAdapter<FenroLiaService>(database) {
    override fun createQuery(): String =
        "INSERT OR REPLACE INTO `reduce_recommend_service` (`service_id`,`reduce_time`) VALUES (?,?)"

    override fun bind(statement: SupportSQLiteStatement, entity: FenroLiaService) {
        statement.bindString(1, entity.serviceId)
        // Placeholder 2 matches the second listed column, so the timestamp lands in reduce_time.
        statement.bindLong(2, entity.reduceTimestamp)
    }
}
