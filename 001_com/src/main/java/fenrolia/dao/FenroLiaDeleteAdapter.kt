/*
 * Room adapter whose statement is compiled once and bound per entity: each entity's service id
 * fills the single placeholder.
 */
package fenrolia.dao

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import com.garsatia.server.servicedecision.lifeCycleManager.db.entity.FenroLiaService

/** Deletes a reduced service by its id. */
class FenroLiaDeleteAdapter(database: RoomDatabase) : EntityDeletionOrUpdateAdapter<FenroLiaService>(database) {
    override fun createQuery(): String = "DELETE FROM `reduce_recommend_service` WHERE `service_id` = ?"

    override fun bind(statement: SupportSQLiteStatement, entity: FenroLiaService) {
        // The match is by id only; the entity's reduce time plays no part in which row is deleted.
        statement.bindString(1, entity.serviceId)
    }
}
