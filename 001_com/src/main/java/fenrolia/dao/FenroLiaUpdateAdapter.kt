/*
 * Room update adapter: for each entity, bind fills three placeholders, the first two with the new
 * values and the last with the key.
 */
package fenrolia.dao

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import com.garsatia.server.servicedecision.lifeCycleManager.db.entity.FenroLiaService

/** Updates a reduced service's row, found by its id. */
class FenroLiaUpdateAdapter(database: RoomDatabase) : EntityDeletionOrUpdateAdapter<FenroLiaService>(database) {
    override fun createQuery(): String =
        "UPDATE OR ABORT `reduce_recommend_service` SET `service_id` = ?,`reduce_time` = ? WHERE `service_id` = ?"

    override fun bind(statement: SupportSQLiteStatement, entity: FenroLiaService) {
        statement.bindString(1, entity.serviceId)
        statement.bindLong(2, entity.reduceTimestamp)
        // The same id is both set and matched, so only reduce_time actually changes; OR ABORT
        // rolls back this statement on a constraint conflict.
        statement.bindString(3, entity.serviceId)
    }
}
