/*
 * Implements GroupDao by hand against a RoomDatabase. The insert adapters and delete statements
 * are built once per instance and reused on every call. Reads acquire a query, map the cursor's
 * columns by name into beans, and release everything in finally. Writes delete a table's rows and
 * insert the new list inside one transaction, so the old contents stay unless the new ones are
 * written.
 */
package dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement
import com.garsatia.teltavel.dataproducer.bean.GroupItem
import com.garsatia.teltavel.dataproducer.bean.SwitchBean

class GroupDaoImpl(private val database: RoomDatabase) : GroupDao {

    /**
     * Binds the fields in the order of the column list. INSERT OR REPLACE lets a clashing row
     * replace the earlier one; because insertAll clears the table first, only duplicates within
     * the same list can clash, and the later one wins.
     */
    private val groupInsertAdapter = object : EntityInsertionAdapter<GroupItem>(database) {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `group_table` (`groupName`,`des`,`timeSlice`,`score`,`decisionFlag`) VALUES (?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: GroupItem) {
            statement.bindString(1, entity.groupName)
            statement.bindString(2, entity.des)
            statement.bindString(3, entity.timeSlice)
            statement.bindString(4, entity.score)
            // The Int flag is stored as an INTEGER, and getAll reads it back with getInt.
            statement.bindLong(5, entity.decisionFlag.toLong())
        }
    }

    private val switchInsertAdapter = object : EntityInsertionAdapter<SwitchBean>(database) {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `switch_table` (`switchName`,`status`) VALUES (?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: SwitchBean) {
            statement.bindString(1, entity.switchName)
            statement.bindString(2, entity.status)
        }
    }

    /**
     * Compiled once and handed out through acquire and release, so repeated clears reuse one
     * statement.
     */
    private val deleteGroups = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "DELETE FROM group_table"
    }

    private val deleteSwitches = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "DELETE FROM switch_table"
    }

    override fun getAll(): List<GroupItem> {
        val statement = RoomSQLiteQuery.acquire("SELECT * FROM group_table", 0)
        database.assertNotSuspendingTransaction()
        val cursor = database.query(statement, null)
        try {
            // Columns are found by name and throw if the table lacks one, so a schema change fails
            // here rather than mapping wrong data.
            val nameCol = cursor.getColumnIndexOrThrow("groupName")
            val desCol = cursor.getColumnIndexOrThrow("des")
            val timeSliceCol = cursor.getColumnIndexOrThrow("timeSlice")
            val scoreCol = cursor.getColumnIndexOrThrow("score")
            val flagCol = cursor.getColumnIndexOrThrow("decisionFlag")
            val rows = ArrayList<GroupItem>(cursor.count)
            while (cursor.moveToNext()) {
                rows.add(
                    GroupItem(
                        cursor.getString(nameCol),
                        cursor.getString(desCol),
                        cursor.getString(timeSliceCol),
                        cursor.getString(scoreCol),
                        cursor.getInt(flagCol)
                    )
                )
            }
            return rows
        } finally {
            cursor.close()
            statement.release()
        }
    }

    override fun insertAll(groups: List<GroupItem>): LongArray {
        database.assertNotSuspendingTransaction()
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls back
        // the delete, so the old groups remain. An empty list leaves the table empty and returns
        // an empty array.
        database.beginTransaction()
        try {
            clear(deleteGroups)
            // Returns the new rows' ids in the same order as the input list.
            val ids = groupInsertAdapter.insertAndReturnIdsArray(groups)
            database.setTransactionSuccessful()
            return ids
        } finally {
            database.endTransaction()
        }
    }

    override fun getAllSwitches(): List<SwitchBean> {
        val statement = RoomSQLiteQuery.acquire("SELECT * FROM switch_table", 0)
        database.assertNotSuspendingTransaction()
        val cursor = database.query(statement, null)
        try {
            val nameCol = cursor.getColumnIndexOrThrow("switchName")
            val statusCol = cursor.getColumnIndexOrThrow("status")
            val rows = ArrayList<SwitchBean>(cursor.count)
            while (cursor.moveToNext()) {
                rows.add(SwitchBean(cursor.getString(nameCol), cursor.getString(statusCol)))
            }
            return rows
        } finally {
            cursor.close()
            statement.release()
        }
    }

    override fun replaceAll(switches: List<SwitchBean>) {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            clear(deleteSwitches)
            switchInsertAdapter.insert(switches)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Called inside the caller's open transaction, so the delete commits or rolls back with the
     * insert that follows it.
     */
    private fun clear(delete: SharedSQLiteStatement) {
        val statement = delete.acquire()
        try {
            statement.executeUpdateDelete()
        } finally {
            delete.release(statement)
        }
    }
}
