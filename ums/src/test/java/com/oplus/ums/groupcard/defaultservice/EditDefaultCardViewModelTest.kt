package com.oplus.ums.groupcard.defaultservice

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.garsatia.server.decision.util.AnimChannelData
import com.oplus.ums.card.configuration.data.CardConfigColumns
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.groupcard.defaultservice.activity.EditDefaultCardViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditDefaultCardViewModelTest {

    /** The ROM update config: the default services list, two tabs. */
    class RomUpdate : ContentProvider() {
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(arrayOf("version", "xml")).apply {
                if (a?.single() == "app_ums_group_card_default_services") addRow(arrayOf(2, LIST))
            }
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /** The card configuration provider's answer: configs for all but service "303". */
    class CardConfigs : ContentProvider() {
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(CardConfigColumns.COLUMNS).apply {
                a.orEmpty().filter { it != "303" }.forEach { id ->
                    addRow(CardConfigColumns.COLUMNS.map { column ->
                        when (column) {
                            "serviceId" -> id
                            "name" -> "Service $id"
                            "packageName" -> "com.example.app$id"
                            "size" -> 2
                            else -> null
                        }
                    }.toTypedArray())
                }
            }
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private fun load(activity: FragmentActivity, viewModel: EditDefaultCardViewModel) {
        viewModel.loadDefaultServices(activity)
        val end = System.currentTimeMillis() + 5_000
        while (viewModel.serviceListLiveData.value == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun theChosenServiceIsSavedForTheLauncherAndTheDecisionSideAndReopened() {
        Robolectric.buildContentProvider(RomUpdate::class.java).create("com.oplus.romupdate.provider.db")
        Robolectric.buildContentProvider(CardConfigs::class.java).create("com.oplus.garsatia.ums.card.configuration.provider")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        UmsEnv.applicationContext = activity.application

        val viewModel = EditDefaultCardViewModel()
        viewModel.getUserSelectedServiceId(activity)
        assertEquals("", viewModel.initServiceId)
        load(activity, viewModel)
        val list = viewModel.serviceListLiveData.value!!
        // Service 303 has no card config, so the second tab offers only 301; no choice yet opens
        // on the first tab's first service.
        assertEquals(listOf(listOf("101", "102"), listOf("301")),
            list.defaultServiceList.map { tab -> tab.optionalServices!!.map { it.serviceId } })
        assertEquals(0 to "101", viewModel.selectedTabIndex to viewModel.selectedServiceId)

        viewModel.selectedServiceId = "102"
        runBlocking { viewModel.saveUserSelectedServiceInfo(activity) }

        AnimChannelData.readUserSelectedInfo(activity)
        assertTrue(AnimChannelData.isUserSelectedService(listOf("com.example.app102")))
        val reopened = EditDefaultCardViewModel()
        reopened.getUserSelectedServiceId(activity)
        assertEquals("102", reopened.initServiceId)
    }

    companion object {
        private val LIST = """
            {"version": 2, "defaultServiceList": [
              {"index": 1, "composeName": "Daily",
               "composeServices": [{"serviceId": "101", "size": 2}],
               "optionalServices": [{"serviceId": "101", "size": 2, "subdomain": "daily.a"},
                                    {"serviceId": "102", "size": 2, "subdomain": "daily.b"}]},
              {"index": 2, "composeName": "Travel",
               "composeServices": [{"serviceId": "301", "size": 2}],
               "optionalServices": [{"serviceId": "301", "size": 2}, {"serviceId": "303", "size": 2}]}
            ]}
        """.trimIndent()
    }
}
