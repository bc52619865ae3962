// Stand-in for the database options of the TapDatabase ORM library, which can't be had: file name,
// schema version, entity classes and what to do on a downgrade.
package com.heytap.baselib.database

class DatabaseConfig(
    val dbName: String,
    val dbVersion: Int,
    val entityClasses: Array<out Class<*>>,
    val downgradeCallback: DbDowngradeCallback? = null
)

/**
 * Told when the file on disk has a newer schema than the code.
 */
abstract class DbDowngradeCallback {
    abstract fun onDowngrade(oldVersion: Int, newVersion: Int)
}

/**
 * Work that runs inside one transaction.
 */
fun interface DatabaseListener {
    fun onDatabaseChanged(database: TapDatabase.ITapDatabase)
}
