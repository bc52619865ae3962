/*
 * Checks that ShelfDecisionCenter, once an observer is registered, reads shelf services from a
 * provider under the card support shelf authority. It delivers them sorted by score, highest
 * first, with rows lacking a service id dropped. The provider returns four fixed rows. The test
 * idles the main looper until a delivery arrives or five seconds pass, then unregisters.
 */
package com.garsatia.server.content.decision.cardsupport.shelf

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import com.garsatia.server.content.recommendlist.ListObserver
import com.garsatia.server.content.recommendlist.ServiceInfo
import com.garsatia.server.content.sdk.StaticSdk
import com.oplus.utrace.sdk.UTraceContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShelfDecisionCenterTest {

    /** The shelf services the card-support side publishes: one row without a service id. */
    class ShelfServices : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf("serviceId", "score")).apply {
                addRow(arrayOf<Any?>("low", 0.2f))
                addRow(arrayOf<Any?>(null, 0.7f))
                addRow(arrayOf<Any?>("high", 0.9f))
                addRow(arrayOf<Any?>("mid", 0.5f))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun registeredObserverGetsShelfServicesHighestScoreFirstWithoutBadRows() {
        // Makes the provider reachable under the shelf authority.
        Robolectric.buildContentProvider(ShelfServices::class.java).create("com.oplus.garsatia.ums.card.support.shelf")
        StaticSdk.init(RuntimeEnvironment.getApplication(), false)
        var received: List<ServiceInfo>? = null
        ShelfDecisionCenter.registerObserver(object : ListObserver {
            override fun onListChanged(list: MutableList<ServiceInfo>, context: UTraceContext?) {
                received = list
            }
        })
        val deadline = System.currentTimeMillis() + 5_000
        // Delivery may be posted to the main looper, so it is idled on each pass. A list still
        // null after five seconds fails at the !! below.
        while (received == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        ShelfDecisionCenter.unregisterObserver()

        assertEquals(listOf("high", "mid", "low"), received!!.map { it.serviceId })
    }
}
