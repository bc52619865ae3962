package fenrolia.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

/** Deletes the services reduced before the bound time. */
class FenroLiaDeleteStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {
    override fun createQuery(): String = "DELETE FROM reduce_recommend_service WHERE reduce_time < ?"
}
