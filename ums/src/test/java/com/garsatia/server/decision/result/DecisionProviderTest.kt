/*
 * Tests the decision and scene-decision content providers end to end. Each provider is created
 * under the authority its query URIs use. Rows are inserted through CloudEntityManager DAOs and
 * read back through the content resolver. serviceIds sorts by serviceId, so expected lists are
 * alphabetical. setUp clears both DAOs and DecisionStoreHelper's cache, so rows or cached answers
 * from another test cannot appear.
 */
package com.garsatia.server.decision.result

import android.app.Application
import android.net.ConnectivityManager
import android.net.Uri
import app.prefs.SharedPrefs
import cloud.CloudEntityManager
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import context.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DecisionProviderTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContextHolder.init(app)
        CloudEntityManager.resultDao.clear()
        CloudEntityManager.sceneResultDao.clear()
        DecisionStoreHelper.clearCache()
    }

    /**
     * Queries uri with the given selection and args, ordered by serviceId, and collects that
     * column row by row.
     */
    private fun serviceIds(uri: String, selection: String?, vararg args: String): List<String> =
        app.contentResolver.query(Uri.parse(uri), null, selection, arrayOf(*args), "serviceId")!!.use { cursor ->
            val column = cursor.getColumnIndexOrThrow("serviceId")
            generateSequence { if (cursor.moveToNext()) cursor.getString(column) else null }.toList()
        }

    @Test
    fun entrancesQueryTheStoredResultsOfTheirEntranceThroughTheAuthorities() {
        Robolectric.buildContentProvider(DecisionProvider::class.java).create("com.oplus.garsatia.ums.decision")
        Robolectric.buildContentProvider(SceneDecisionProvider::class.java).create("com.oplus.garsatia.ums.scenedecision")
        // supportEntry is a bit field: weather has bit 1, taxi only bit 4, and anywhere has none.
        CloudEntityManager.resultDao.insertAll(
            listOf(
                ResultEntity("weather", supportEntry = 1),
                ResultEntity("taxi", supportEntry = 4),
                ResultEntity("anywhere", supportEntry = 0)
            )
        )
        // The first argument 7 is the scene id that the scene query below selects on.
        CloudEntityManager.sceneResultDao.insertAll(
            listOf(SceneResultEntity(7L, 2, 0L, 0L, 1, 0, 0.5f, 0, serviceId = "commute"))
        )

        // The entrance selection a launcher sends: its own entrance bit, or no bit at all.
        assertEquals(
            listOf("anywhere", "weather"),
            serviceIds("content://com.oplus.garsatia.ums.decision/services", "support_entry & ? = 1 or support_entry = 0", "1")
        )
        assertEquals(
            listOf("commute"),
            serviceIds("content://com.oplus.garsatia.ums.scenedecision/scene_all_data", "sceneId = ?", "7")
        )
    }

    @Test
    fun withoutAValidatedNetworkOnlyTheInstantResultsOfTheCloudsListAreAnswered() {
        Robolectric.buildContentProvider(DecisionProvider::class.java).create("com.oplus.garsatia.ums.decision")
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        // Empty capabilities leave the active network unvalidated; if there is no active network,
        // nothing is set.
        connectivity.activeNetwork?.let { shadowOf(connectivity).setNetworkCapabilities(it, ShadowNetworkCapabilities.newInstance()) }
        SharedPrefs.putBoolean("decision_provider_enable_filter_instant", true)
        // With the filter on and no validated network, cardType 1 results pass only when their id
        // is in this list. So flash is dropped, news is kept, and weather (cardType 0) is not
        // filtered.
        SharedPrefs.putString("decision_provider_filter_instant_white_list", "news, ")
        try {
            CloudEntityManager.resultDao.insertAll(
                listOf(ResultEntity("flash", cardType = 1), ResultEntity("news", cardType = 1), ResultEntity("weather", cardType = 0))
            )
            assertEquals(listOf("news", "weather"), serviceIds("content://com.oplus.garsatia.ums.decision/services", null))
        } finally {
            // The enable flag is removed even when the assert fails.
            SharedPrefs.remove("decision_provider_enable_filter_instant")
        }
    }
}
