package com.oplus.pantanal.ums.cardservice

import android.app.Application
import com.oplus.ums.common.utils.AppSettingUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DatabaseMigrationTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun firstStartMigratesOnceMarksItAndRunsTheWaitingInit() = runBlocking {
        val migration = DatabaseMigration()
        var inits = 0
        // start-up finds the migration still running and leaves its init to the migration
        DatabaseMigrationWaitTimeoutClosure(migration) { inits++ }.invoke(this)
        assertEquals(0, inits)

        DatabaseMigrationStartMigrateClosure(migration, context).invoke(this)
        assertEquals(DatabaseMigration.MigrationStatus.NORMAL_DONE, migration.status)
        assertEquals(1, inits)
        assertEquals(1, AppSettingUtils.getSecureInt(context.contentResolver, DatabaseMigration.MIGRATION_KEY, 0))

        // the next start skips the migration and runs its init at once
        val next = DatabaseMigration()
        DatabaseMigrationStartMigrateClosure(next, context).invoke(this)
        DatabaseMigrationWaitTimeoutClosure(next) { inits++ }.invoke(this)
        assertEquals(DatabaseMigration.MigrationStatus.NORMAL_DONE, next.status)
        assertEquals(2, inits)
    }
}
