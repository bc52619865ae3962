/*
 * Stores and reads UpkEntity rows through Room, turning each cursor row into an UpkEntity by
 * looking up columns by name and writing entities back through pooled prepared statements. Every
 * write runs in its own transaction, and every blocking call first checks that it is not being
 * made inside a suspending Room transaction. selectAll is the only reactive read: it returns a
 * Flow that re-runs its query whenever Room reports a change to the UpkEntity table. Removal can
 * be done in two phases: updateDeleteFlag sets need_delete to 1, selectAllServiceIds reads the
 * directory paths of those rows, and deleteInvalid then drops them, so that order must be kept if
 * the paths are needed.
 */
package upk.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.room.CoroutinesRoom
import com.garsatia.server.content.upkmanage.entity.UpkEntity
import androidx.room.util.getColumnIndex
import androidx.room.util.query
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.Callable
import androidx.sqlite.db.SupportSQLiteStatement
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomSQLiteQuery

/**
 * All members share the one RoomDatabase passed in; the statement fields below are built once per
 * instance so their compiled SQL is reused across calls, each call acquiring a statement and
 * releasing it when done.
 */
class UpkDaoImpl(val database: RoomDatabase) : UpkDao {

    /**
     * Used only by insert; its SQL is INSERT OR REPLACE, so a conflicting row is overwritten
     * rather than causing an error.
     */
    val insertStatement = InsertEntityStatement(database)

    /**
     * Used only by update; it matches the target row by _id.
     */
    val updateStatement = UpdateEntityStatement(database)

    /**
     * Acquired and released around each deleteByServiceId call.
     */
    val deleteByServiceIdStatement = DeleteByServiceIdStatement(database)

    /**
     * Acquired and released around each updateDeleteFlag call; parameter 1 is the service id and
     * parameter 2 the version code.
     */
    val markNeedDeleteStatement = MarkNeedDeleteStatement(database)

    /**
     * Acquired and released around each deleteInvalid call; it takes no parameters.
     */
    val deleteNeedDeleteStatement = DeleteNeedDeleteStatement(database)

    init {
        // These statements are created but not used by this DAO.
        DeleteEntityStatement(database)
        UpdateLabelStatement(database)
        DeleteAllStatement(database)
        DeleteByIdStatement(database)
        DeleteByPackageNameStatement(database)
        DeleteByServiceAndVersionStatement(database)
    }

    /**
     * Writes every column of the row whose _id equals entity.id; if no row has that id, nothing
     * changes and no exception follows from the missing match, and the changed-row count from
     * handle is discarded.
     */
    override fun update(entity: UpkEntity) {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            updateStatement.handle(entity)
            // Marked successful only after handle returns, so an exception from the UPDATE OR
            // ABORT skips this line and endTransaction rolls the change back.
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * The Flow is cold; CoroutinesRoom.createFlow runs the Callable when collected and again each
     * time the UpkEntity table is invalidated, and the false argument means the query does not run
     * inside a transaction.
     */
    override fun selectAll(): Flow<List<UpkEntity>> {
        // Acquired once and shared by every re-run of the Callable, so it must outlive each
        // individual query; it is released in finalize below, not after each run.
        val statement = RoomSQLiteQuery.acquire("SELECT * FROM UpkEntity", 0)
        return CoroutinesRoom.createFlow(
            database,
            false,
            arrayOf("UpkEntity"),
            object : Callable<List<UpkEntity>> {
                override fun call(): List<UpkEntity> {
                    val cursor = query(database, statement, false)
                    try {
                        // Indexes are resolved by column name on every run, so the mapping below
                        // does not depend on the column order that SELECT * returns.
                        val idColumn = getColumnIndex(cursor, "_id")
                        val serviceIdColumn = getColumnIndex(cursor, "service_id")
                        val hashedColumn = getColumnIndex(cursor, "hashed_service_id")
                        val pkgColumn = getColumnIndex(cursor, "package_name")
                        val labelColumn = getColumnIndex(cursor, "label")
                        val iconColumn = getColumnIndex(cursor, "icons")
                        val verCodeColumn = getColumnIndex(cursor, "version_code")
                        val verNameColumn = getColumnIndex(cursor, "version_name")
                        val pathColumn = getColumnIndex(cursor, "files_directory_path")
                        val launchTimeColumn = getColumnIndex(cursor, "last_launch_time")
                        val clickColumn = getColumnIndex(cursor, "click_json_string")
                        val hostPkgColumn = getColumnIndex(cursor, "host_package_name")
                        val hostCompColumn = getColumnIndex(cursor, "host_component_name")
                        val instTimeColumn = getColumnIndex(cursor, "install_time")
                        val tplColumn = getColumnIndex(cursor, "use_template")
                        val delColumn = getColumnIndex(cursor, "need_delete")
                        // The list is sized from the row count up front; an empty table gives an
                        // empty list, not null.
                        val result = ArrayList<UpkEntity>(cursor.count)
                        while (cursor.moveToNext()) {
                            val item = UpkEntity()
                            item.id = cursor.getLong(idColumn)
                            // Text columns go through isNull so a SQL NULL becomes a Kotlin null
                            // rather than a string; the numeric columns (id, version code, times,
                            // flags) are read directly without that check.
                            item.serviceId = if (cursor.isNull(serviceIdColumn)) null else cursor.getString(serviceIdColumn)
                            item.hashServiceId = if (cursor.isNull(hashedColumn)) null else cursor.getString(hashedColumn)
                            item.packageName = if (cursor.isNull(pkgColumn)) null else cursor.getString(pkgColumn)
                            item.label = if (cursor.isNull(labelColumn)) null else cursor.getString(labelColumn)
                            item.icons = if (cursor.isNull(iconColumn)) null else cursor.getString(iconColumn)
                            item.versionCode = cursor.getInt(verCodeColumn)
                            item.versionName = if (cursor.isNull(verNameColumn)) null else cursor.getString(verNameColumn)
                            item.filesDirectoryPath = if (cursor.isNull(pathColumn)) null else cursor.getString(pathColumn)
                            item.lastLaunchTime = cursor.getLong(launchTimeColumn)
                            item.clickJsonString = if (cursor.isNull(clickColumn)) null else cursor.getString(clickColumn)
                            item.hostPackageName = if (cursor.isNull(hostPkgColumn)) null else cursor.getString(hostPkgColumn)
                            item.hostComponentName = if (cursor.isNull(hostCompColumn)) null else cursor.getString(hostCompColumn)
                            item.installTime = cursor.getLong(instTimeColumn)
                            item.useTemplate = cursor.getInt(tplColumn)
                            item.needDelete = cursor.getInt(delColumn)
                            result.add(item)
                        }
                        return result
                    } finally {
                        // Only the cursor is closed per run; the query object stays acquired for
                        // the next invalidation.
                        cursor.close()
                    }
                }

                // Ties the release of the shared query to garbage collection of this Callable
                // object, which Room keeps for as long as the Flow exists.
                protected fun finalize() {
                    statement.release()
                }
            }
        )
    }

    /**
     * Returns the first row matching both the service id and version code, or null. A null
     * serviceId is bound as SQL NULL, and service_id = NULL is never true in SQL, so serviceId =
     * null with any version, for example (3, null), always yields null.
     */
    override fun selectByVersion(versionCode: Int, serviceId: String?): UpkEntity? {
        val statement = RoomSQLiteQuery.acquire("select *from UpkEntity where service_id = (?) and version_code = (?)", 2)
        if (serviceId == null) statement.bindNull(1) else statement.bindString(1, serviceId)
        // Parameter 2 is the version code widened to a long; the order of these binds must follow
        // the order of the two placeholders.
        statement.bindLong(2, versionCode.toLong())

        database.assertNotSuspendingTransaction()
        val cursor = query(database, statement, false)
        try {
            val idColumn = getColumnIndex(cursor, "_id")
            val serviceIdColumn = getColumnIndex(cursor, "service_id")
            val hashedColumn = getColumnIndex(cursor, "hashed_service_id")
            val pkgColumn = getColumnIndex(cursor, "package_name")
            val labelColumn = getColumnIndex(cursor, "label")
            val iconColumn = getColumnIndex(cursor, "icons")
            val verCodeColumn = getColumnIndex(cursor, "version_code")
            val verNameColumn = getColumnIndex(cursor, "version_name")
            val pathColumn = getColumnIndex(cursor, "files_directory_path")
            val launchColumn = getColumnIndex(cursor, "last_launch_time")
            val clickColumn = getColumnIndex(cursor, "click_json_string")
            val hostPkgColumn = getColumnIndex(cursor, "host_package_name")
            val hostCompColumn = getColumnIndex(cursor, "host_component_name")
            val instColumn = getColumnIndex(cursor, "install_time")
            val tplColumn = getColumnIndex(cursor, "use_template")
            val delColumn = getColumnIndex(cursor, "need_delete")

            var result: UpkEntity? = null
            // Only the first row is mapped, so if several rows share the same service id and
            // version code the rest are ignored; an empty cursor leaves result null.
            if (cursor.moveToFirst()) {
                val item = UpkEntity()
                item.id = cursor.getLong(idColumn)
                item.serviceId = if (cursor.isNull(serviceIdColumn)) null else cursor.getString(serviceIdColumn)
                item.hashServiceId = if (cursor.isNull(hashedColumn)) null else cursor.getString(hashedColumn)
                item.packageName = if (cursor.isNull(pkgColumn)) null else cursor.getString(pkgColumn)
                item.label = if (cursor.isNull(labelColumn)) null else cursor.getString(labelColumn)
                item.icons = if (cursor.isNull(iconColumn)) null else cursor.getString(iconColumn)
                item.versionCode = cursor.getInt(verCodeColumn)
                item.versionName = if (cursor.isNull(verNameColumn)) null else cursor.getString(verNameColumn)
                item.filesDirectoryPath = if (cursor.isNull(pathColumn)) null else cursor.getString(pathColumn)
                item.lastLaunchTime = cursor.getLong(launchColumn)
                item.clickJsonString = if (cursor.isNull(clickColumn)) null else cursor.getString(clickColumn)
                item.hostPackageName = if (cursor.isNull(hostPkgColumn)) null else cursor.getString(hostPkgColumn)
                item.hostComponentName = if (cursor.isNull(hostCompColumn)) null else cursor.getString(hostCompColumn)
                item.installTime = cursor.getLong(instColumn)
                item.useTemplate = cursor.getInt(tplColumn)
                item.needDelete = cursor.getInt(delColumn)
                result = item
            }
            return result
        } finally {
            // Both the cursor and the pooled query are given back in finally, so they are released
            // whether mapping succeeds or throws.
            cursor.close()
            statement.release()
        }
    }

    override fun selectByServiceId(serviceId: String): UpkEntity? {
        // This matches need_delete = -1 only, a different value from the 1 that updateDeleteFlag
        // sets and deleteInvalid and selectAllServiceIds look for, so a row marked for
        // deletion is not returned here.
        val statement = RoomSQLiteQuery.acquire("SELECT * FROM UpkEntity WHERE service_id = ? and need_delete = -1", 1)
        // serviceId is non-null here, so bindString is used directly with no null branch.
        statement.bindString(1, serviceId)

        database.assertNotSuspendingTransaction()
        val cursor = query(database, statement, false)
        try {
            val idColumn = getColumnIndex(cursor, "_id")
            val serviceIdColumn = getColumnIndex(cursor, "service_id")
            val hashedColumn = getColumnIndex(cursor, "hashed_service_id")
            val pkgColumn = getColumnIndex(cursor, "package_name")
            val labelColumn = getColumnIndex(cursor, "label")
            val iconColumn = getColumnIndex(cursor, "icons")
            val verCodeColumn = getColumnIndex(cursor, "version_code")
            val verNameColumn = getColumnIndex(cursor, "version_name")
            val pathColumn = getColumnIndex(cursor, "files_directory_path")
            val launchColumn = getColumnIndex(cursor, "last_launch_time")
            val clickColumn = getColumnIndex(cursor, "click_json_string")
            val hostPkgColumn = getColumnIndex(cursor, "host_package_name")
            val hostCompColumn = getColumnIndex(cursor, "host_component_name")
            val instColumn = getColumnIndex(cursor, "install_time")
            val tplColumn = getColumnIndex(cursor, "use_template")
            val delColumn = getColumnIndex(cursor, "need_delete")

            var result: UpkEntity? = null
            // As in selectByVersion, only the first matching row becomes the result; no match
            // gives null.
            if (cursor.moveToFirst()) {
                val item = UpkEntity()
                item.id = cursor.getLong(idColumn)
                item.serviceId = if (cursor.isNull(serviceIdColumn)) null else cursor.getString(serviceIdColumn)
                item.hashServiceId = if (cursor.isNull(hashedColumn)) null else cursor.getString(hashedColumn)
                item.packageName = if (cursor.isNull(pkgColumn)) null else cursor.getString(pkgColumn)
                item.label = if (cursor.isNull(labelColumn)) null else cursor.getString(labelColumn)
                item.icons = if (cursor.isNull(iconColumn)) null else cursor.getString(iconColumn)
                item.versionCode = cursor.getInt(verCodeColumn)
                item.versionName = if (cursor.isNull(verNameColumn)) null else cursor.getString(verNameColumn)
                item.filesDirectoryPath = if (cursor.isNull(pathColumn)) null else cursor.getString(pathColumn)
                item.lastLaunchTime = cursor.getLong(launchColumn)
                item.clickJsonString = if (cursor.isNull(clickColumn)) null else cursor.getString(clickColumn)
                item.hostPackageName = if (cursor.isNull(hostPkgColumn)) null else cursor.getString(hostPkgColumn)
                item.hostComponentName = if (cursor.isNull(hostCompColumn)) null else cursor.getString(hostCompColumn)
                item.installTime = cursor.getLong(instColumn)
                item.useTemplate = cursor.getInt(tplColumn)
                item.needDelete = cursor.getInt(delColumn)
                result = item
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Deletes every row with that service id, whatever its version code or need_delete value, and
     * returns the count; for example, two stored versions of one service give 2, and an unknown id
     * gives 0.
     */
    override fun deleteByServiceId(serviceId: String): Int {
        database.assertNotSuspendingTransaction()
        // The statement is acquired before the transaction begins and released in finally after
        // endTransaction, so it returns to the shared pool even when the delete throws.
        val statement = deleteByServiceIdStatement.acquire()
        statement.bindString(1, serviceId)
        database.beginTransaction()
        return try {
            val changes = statement.executeUpdateDelete()
            database.setTransactionSuccessful()
            // The count is returned after setTransactionSuccessful, but the commit itself happens
            // in endTransaction in the finally block.
            changes
        } finally {
            database.endTransaction()
            deleteByServiceIdStatement.release(statement)
        }
    }

    /**
     * Despite its name, this returns the files_directory_path value of each row flagged with
     * need_delete = 1, read from column 0 because the query selects that single column.
     */
    override fun selectAllServiceIds(): List<String?> {
        val statement = RoomSQLiteQuery.acquire("select files_directory_path from UpkEntity where need_delete = 1", 0)

        database.assertNotSuspendingTransaction()
        val cursor = query(database, statement, false)
        try {
            val result = ArrayList<String?>(cursor.count)
            while (cursor.moveToNext()) {
                // A NULL path is kept as a null entry rather than skipped, so the list holds one
                // entry per flagged row; for example, three flagged rows where one has no path
                // give a list of size 3 containing one null.
                result.add(if (cursor.isNull(0)) null else cursor.getString(0))
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Removes every row with need_delete = 1. Reading selectAllServiceIds before this call
     * is what keeps the paths of those rows reachable; afterwards they are gone.
     */
    override fun deleteInvalid() {
        database.assertNotSuspendingTransaction()
        val statement = deleteNeedDeleteStatement.acquire()
        database.beginTransaction()
        try {
            // The number of deleted rows is not returned; zero flagged rows simply commit an empty
            // transaction.
            statement.executeUpdateDelete()
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
            deleteNeedDeleteStatement.release(statement)
        }
    }

    /**
     * Sets need_delete to 1 on every row matching both serviceId and versionCode; rows stay in the
     * table until deleteInvalid runs, so selectAllServiceIds can still read their
     * directory paths first.
     */
    override fun updateDeleteFlag(versionCode: Int, serviceId: String) {
        database.assertNotSuspendingTransaction()
        val statement = markNeedDeleteStatement.acquire()
        // bindString receives serviceId as given, whereas selectByVersion binds a null id
        // with n0 instead; the same null handling is needed to keep the two in step.
        statement.bindString(1, serviceId)
        // Parameter order matches the MarkNeedDeleteStatement SQL: service id first, then version
        // code; no matching row leaves the table unchanged without error.
        statement.bindLong(2, versionCode.toLong())
        database.beginTransaction()
        try {
            statement.executeUpdateDelete()
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
            markNeedDeleteStatement.release(statement)
        }
    }

    /**
     * Adds or replaces one row inside its own transaction. The row id returned by executeInsert is
     * discarded, so entity.id keeps whatever value it had before the call.
     */
    override fun insert(entity: UpkEntity) {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            // The inner try releases the statement even if bind or executeInsert throws; that
            // exception then skips setTransactionSuccessful and the outer finally rolls back.
            val statement = insertStatement.acquire()
            try {
                insertStatement.bind(statement, entity)
                statement.executeInsert()
            } finally {
                insertStatement.release(statement)
            }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * The SQL wraps _id in nullif(?, 0), so entity.id = 0 is stored as NULL and SQLite picks the
     * key, while entity.id = 7 targets _id 7 and, with OR REPLACE, overwrites any row that
     * conflicts with it.
     */
    class InsertEntityStatement(database: RoomDatabase) : EntityInsertionAdapter<UpkEntity>(database) {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `UpkEntity` (`_id`,`service_id`,`hashed_service_id`,`package_name`,`label`,`icons`,`version_code`,`version_name`,`files_directory_path`,`last_launch_time`,`click_json_string`,`host_package_name`,`host_component_name`,`install_time`,`use_template`,`need_delete`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        /**
         * The sixteen bind indexes follow the column list in createQuery one for one, so adding,
         * removing or reordering a column means shifting every later index here.
         */
        public override fun bind(statement: SupportSQLiteStatement, entity: UpkEntity) {
            statement.bindLong(1, entity.id)
            if (entity.serviceId == null) statement.bindNull(2) else statement.bindString(2, entity.serviceId!!)
            if (entity.hashServiceId == null) statement.bindNull(3) else statement.bindString(3, entity.hashServiceId!!)
            if (entity.packageName == null) statement.bindNull(4) else statement.bindString(4, entity.packageName!!)
            if (entity.label == null) statement.bindNull(5) else statement.bindString(5, entity.label!!)
            if (entity.icons == null) statement.bindNull(6) else statement.bindString(6, entity.icons!!)
            statement.bindLong(7, entity.versionCode.toLong())
            if (entity.versionName == null) statement.bindNull(8) else statement.bindString(8, entity.versionName!!)
            if (entity.filesDirectoryPath == null) statement.bindNull(9) else statement.bindString(9, entity.filesDirectoryPath!!)
            statement.bindLong(10, entity.lastLaunchTime)
            if (entity.clickJsonString == null) statement.bindNull(11) else statement.bindString(11, entity.clickJsonString!!)
            if (entity.hostPackageName == null) statement.bindNull(12) else statement.bindString(12, entity.hostPackageName!!)
            if (entity.hostComponentName == null) statement.bindNull(13) else statement.bindString(13, entity.hostComponentName!!)
            statement.bindLong(14, entity.installTime)
            statement.bindLong(15, entity.useTemplate.toLong())
            statement.bindLong(16, entity.needDelete.toLong())
        }
    }

    /**
     * Deletes by primary key only; the other fields of the entity are ignored.
     */
    class DeleteEntityStatement(database: RoomDatabase) : EntityDeletionOrUpdateAdapter<UpkEntity>(database) {
        override fun createQuery(): String = "DELETE FROM `UpkEntity` WHERE `_id` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: UpkEntity) {
            statement.bindLong(1, entity.id)
        }
    }

    /**
     * The SQL has seventeen placeholders: sixteen SET values plus the _id in the WHERE clause.
     * Both come from entity.id, so the key is rewritten to its own value, and OR ABORT makes a
     * constraint violation throw rather than be skipped.
     */
    class UpdateEntityStatement(database: RoomDatabase) : EntityDeletionOrUpdateAdapter<UpkEntity>(database) {
        override fun createQuery(): String =
            "UPDATE OR ABORT `UpkEntity` SET `_id` = ?,`service_id` = ?,`hashed_service_id` = ?,`package_name` = ?,`label` = ?,`icons` = ?,`version_code` = ?,`version_name` = ?,`files_directory_path` = ?,`last_launch_time` = ?,`click_json_string` = ?,`host_package_name` = ?,`host_component_name` = ?,`install_time` = ?,`use_template` = ?,`need_delete` = ? WHERE `_id` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: UpkEntity) {
            statement.bindLong(1, entity.id)
            if (entity.serviceId == null) statement.bindNull(2) else statement.bindString(2, entity.serviceId!!)
            if (entity.hashServiceId == null) statement.bindNull(3) else statement.bindString(3, entity.hashServiceId!!)
            if (entity.packageName == null) statement.bindNull(4) else statement.bindString(4, entity.packageName!!)
            if (entity.label == null) statement.bindNull(5) else statement.bindString(5, entity.label!!)
            if (entity.icons == null) statement.bindNull(6) else statement.bindString(6, entity.icons!!)
            statement.bindLong(7, entity.versionCode.toLong())
            if (entity.versionName == null) statement.bindNull(8) else statement.bindString(8, entity.versionName!!)
            if (entity.filesDirectoryPath == null) statement.bindNull(9) else statement.bindString(9, entity.filesDirectoryPath!!)
            statement.bindLong(10, entity.lastLaunchTime)
            if (entity.clickJsonString == null) statement.bindNull(11) else statement.bindString(11, entity.clickJsonString!!)
            if (entity.hostPackageName == null) statement.bindNull(12) else statement.bindString(12, entity.hostPackageName!!)
            if (entity.hostComponentName == null) statement.bindNull(13) else statement.bindString(13, entity.hostComponentName!!)
            statement.bindLong(14, entity.installTime)
            statement.bindLong(15, entity.useTemplate.toLong())
            statement.bindLong(16, entity.needDelete.toLong())
            // Index 17 is the WHERE clause's _id, separate from index 1 in the SET list.
            statement.bindLong(17, entity.id)
        }
    }

    /**
     * Parameter 1 is the new label and parameter 2 the package name; every row with that package
     * name would be relabelled, not just one.
     */
    class UpdateLabelStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "UPDATE UpkEntity SET label = ? WHERE package_name = ?"
    }

    /**
     * Has no WHERE clause, so it would empty the whole table.
     */
    class DeleteAllStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "delete from UpkEntity"
    }

    /**
     * Matches on the primary key, so at most one row would be affected.
     */
    class DeleteByIdStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "delete from UpkEntity where _id = ?"
    }

    /**
     * Matches on service_id alone, so rows of every version of a service are removed together.
     */
    class DeleteByServiceIdStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "delete from UpkEntity where service_id = ?"
    }

    /**
     * Matches on package_name alone, so every row with that package name would be removed.
     */
    class DeleteByPackageNameStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "delete from UpkEntity where package_name = ?"
    }

    /**
     * Sets the flag that DeleteNeedDeleteStatement and selectAllServiceIds both match on; the
     * placeholders are service id first and version code second.
     */
    class MarkNeedDeleteStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "update UpkEntity set need_delete = 1 where service_id = (?) and version_code = (?)"
    }

    /**
     * Must share its need_delete value of 1 with MarkNeedDeleteStatement, or flagged rows would
     * never be removed.
     */
    class DeleteNeedDeleteStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "delete from UpkEntity where need_delete = 1"
    }

    /**
     * Uses the same WHERE clause as MarkNeedDeleteStatement but removes the matching rows at once
     * instead of flagging them.
     */
    class DeleteByServiceAndVersionStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "delete from UpkEntity where service_id = (?) and version_code = (?)"
    }
}
