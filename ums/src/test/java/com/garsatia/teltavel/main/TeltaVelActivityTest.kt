package com.garsatia.teltavel.main

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.CalendarContract
import androidx.recyclerview.widget.ConcatAdapter
import com.garsatia.teltavel.datamanager.database.TeltaVelDatabase
import com.garsatia.teltavel.dataproducer.bean.GroupItem
import com.oplus.pantanal.ums.R
import com.oplus.ums.stopProgram
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import prefs.SettingsStore
import teltavel.view.HeaderSummaryAdapter
import teltavel.view.TeltaVelItem
import java.util.Locale

/**
 * Started as the program starts (UmsApplication from the manifest): the brief screen opens, loads its greeting,
 * and once the title shows, fills its list with the summaries that the brief's business processors made from
 * the user's calendar.
 */
@RunWith(RobolectricTestRunner::class)
// Its own sandbox: the brief's group manager keeps the groups that it read first for as long as it lives.
@Config(instrumentedPackages = ["app.teltavel.sync"])
class TeltaVelActivityTest {
    private val locale = Locale.getDefault()

    @After
    fun tearDown() {
        Locale.setDefault(locale)
        stopProgram()
    }

    @Test
    fun theBriefScreenShowsTheCalendarSummaryOfToday() {
        // The brief is for simplified Chinese only.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_CALENDAR, "com.android.permission.GET_INSTALLED_APPS"
        )
        Robolectric.buildContentProvider(CalendarProvider::class.java).create(CalendarContract.AUTHORITY)
        // The brief's business groups, as its cloud config stores them (off the main thread): the calendar in
        // every time slice.
        Thread {
            TeltaVelDatabase.getInstance(app).getGroupDao()
                .insertAll(listOf(GroupItem("calendar", "", "1,2,3,4,5,6,7,8", "90,90,90,90,90,90,90,90", 0)))
        }.apply { start() }.join()
        SettingsStore.putString("userName", "小明")

        val activity = Robolectric.buildActivity(TeltaVelActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.ai_flow_container) as TeltaVelFragment
        val adapter = (fragment.binding.teltaVelList.adapter as ConcatAdapter).adapters
            .filterIsInstance<HeaderSummaryAdapter>().single()

        val end = System.currentTimeMillis() + 30_000
        fun summaries() = adapter.currentList.filterIsInstance<TeltaVelItem.SummaryItem>().flatMap { it.summaries }
        while (summaries().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }

        assertTrue(adapter.currentList.toString(), adapter.currentList.any { it is TeltaVelItem.TitleItem && it.title.text.contains("小明") })
        assertTrue(summaries().toString(), summaries().any { it.contains("日程") })
    }

    /** The calendar's instances of today: one meeting in two hours. */
    class CalendarProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(p).apply {
                val begin = System.currentTimeMillis() + 2 * 3_600_000L
                addRow(arrayOf<Any?>(1L, "项目评审", "", begin, begin + 3_600_000L, 0, 0))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }
}
