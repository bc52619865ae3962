/*
 * Exercises the card UI cache's Room database, built with the service's name and migrations, on
 * the test thread since main-thread queries are allowed. One card gets rows for two hosts; one row
 * is overwritten, then deleted by key alone, and the survivor is read by direct query and from the
 * observable stream.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.cachemanager

import android.app.Application
import androidx.room.Room
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

/**
 * A plain Application takes the manifest's place, so only this test's database is built.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CacheDataDatabaseTest {
    // built as the card service's Koin definition builds it
    private val database = Room.databaseBuilder(RuntimeEnvironment.getApplication(), CacheDataDatabase::class.java, "cache_data")
        .addMigrations(CacheDataMigrations.MIGRATION_1_2, CacheDataMigrations.MIGRATION_2_3, CacheDataMigrations.MIGRATION_3_2)
        .allowMainThreadQueries()
        .build()
    private val dao = database.getCacheDataDao()

    @After
    fun tearDown() = database.close()

    @Test
    fun cardUiCacheIsKeptPerCardAndHostReplacedAndDeleted() {
        dao.insertEntities(listOf(CacheDataEntity(1, 7, 0, "host0".toByteArray()), CacheDataEntity(1, 7, 2, "host2".toByteArray())))
        // a second write for the same card and host replaces the first
        dao.insertEntities(listOf(CacheDataEntity(1, 7, 2, "host2-new".toByteArray())))
        assertEquals("host0", String(dao.queryEntity(1, 7, 0)!!.uiData))
        assertEquals("host2-new", String(dao.queryEntity(1, 7, 2)!!.uiData))

        // deleting needs only the key; the other host's row stays
        dao.deleteEntities(listOf(CacheDataEntity(1, 7, 2)))
        assertNull(dao.queryEntity(1, 7, 2))
        // blockingFirst takes the stream's first list, read after the delete; the timeout turns a
        // missing emission into an error after 10 s instead of a hang.
        val observed = dao.observeEntities().timeout(10, TimeUnit.SECONDS).blockingFirst() as List<*>
        assertEquals(listOf("host0"), observed.map { String((it as CacheDataEntity).uiData) })
    }
}
