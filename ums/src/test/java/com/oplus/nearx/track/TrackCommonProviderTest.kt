/*
 * Checks the common DAO in two ways: through the remote proxy with a provider created by
 * Robolectric, and through TrackCommonDaoImpl over a TapDatabase built directly. The first test
 * expects repeated saves of one app id to be kept once. It also expects a config saved without a
 * head to keep the stored head while taking the new channel, and an unknown id to give null. The
 * second test expects ids saved by one DAO instance to be reported by a new instance over the same
 * database name and schema.
 */
package com.oplus.nearx.track

import android.app.Application
import android.content.pm.ProviderInfo
import com.heytap.baselib.database.DatabaseConfig
import com.heytap.baselib.database.TapDatabase
import com.oplus.nearx.track.internal.storage.db.common.dao.TrackCommonDaoImpl
import com.oplus.nearx.track.internal.storage.db.common.dao.TrackCommonDaoRemoteProxy
import com.oplus.nearx.track.internal.storage.db.common.dao.TrackCommonProvider
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrackCommonProviderTest {

    @Test
    fun appIdsAndConfigsOfOtherProcessesAreStoredThroughTheProvider() {
        Robolectric.buildContentProvider(TrackCommonProvider::class.java)
            .create(ProviderInfo().apply { authority = "com.oplus.garsatia.ums.Track.TrackCommonProvider" })
        // Only the application context is given; every save and query below goes through this
        // proxy.
        val dao = TrackCommonDaoRemoteProxy(RuntimeEnvironment.getApplication())

        dao.saveAppIds(AppIds(appId = 42L))
        dao.saveAppIds(AppIds(appId = 42L))
        dao.saveAppConfig(AppConfig(appId = 42L, customHead = "{\"k\":1}", channel = "store"))
        // a config without a head keeps the stored head
        dao.saveAppConfig(AppConfig(appId = 42L, channel = "web"))

        // once, however often saved (the common database is one per process: other tests' app ids stay in it)
        assertEquals(1, dao.queryAppIds()?.count { it == 42L })
        // Expected: the head from the first config save with the channel from the second, so
        // {"k":1} with web.
        val config = dao.queryAppConfig(42L)!!
        assertEquals("{\"k\":1}" to "web", config.customHead to config.channel)
        assertEquals(null, dao.queryAppConfig(7L))
    }

    @Test
    fun appIdsStoredBeforeARestartAreStillReportedOnceAnotherIsSaved() {
        // the common database's DAO, as each start of the process makes it
        fun started() = TrackCommonDaoImpl(TapDatabase(RuntimeEnvironment.getApplication(),
            DatabaseConfig("restart_track_sqlite_common", 1, arrayOf(AppConfig::class.java, AppIds::class.java))))
        // This first instance stores 7 and is dropped. The next one, built over the same name and
        // schema, stands for the process after a restart.
        started().saveAppIds(AppIds(appId = 7L))

        val restarted = started()
        restarted.saveAppIds(AppIds(appId = 42L))
        // Both ids are expected, so saving 42 must not hide or replace the 7 stored before the
        // restart.
        assertEquals(setOf(7L, 42L), restarted.queryAppIds()?.toSet())
    }
}
