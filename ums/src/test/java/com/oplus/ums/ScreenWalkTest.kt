package com.oplus.ums

import aibrief.config.NetworkConfig
import aibrief.config.NetworkConfigProvider
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.CalendarContract
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.recyclerview.widget.ConcatAdapter
import app.network.client.BriefApiClient
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarSummaryUtils
import com.garsatia.teltavel.datamanager.database.TeltaVelDatabase
import com.garsatia.teltavel.dataproducer.bean.GroupItem
import com.garsatia.teltavel.main.AIBriefSettingActivity
import com.garsatia.teltavel.main.TeltaVelActivity
import com.garsatia.teltavel.main.TeltaVelActivityTest.CalendarProvider
import com.garsatia.teltavel.main.TeltaVelFragment
import com.garsatia.teltavel.network.manager.briefTestServer
import com.oplus.pantanal.ums.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import prefs.SettingsStore
import teltavel.view.HeaderSummaryAdapter
import teltavel.view.TeltaVelItem
import java.util.Locale

/**
 * Walks the program's screens on a phone of 360 x 740 dp (1080 x 2220 px) as a person does, by touch from where the
 * program opens them, and checks that the controls and texts that the code uses are there to be seen and touched.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Its own sandbox, as the brief's test has: the brief's group manager keeps the groups that it read first.
@Config(qualifiers = "w360dp-h740dp-xxhdpi", instrumentedPackages = ["app.teltavel.sync"])
class ScreenWalkTest {
    private val locale = Locale.getDefault()
    private val screens = ArrayList<ActivityController<*>>()

    @After
    fun tearDown() {
        Locale.setDefault(locale)
        CalendarSummaryUtils.llmCache = null
        CalendarProvider.meetings.retainAll(listOf("项目评审"))
        screens.reversed().forEach { it.destroy() }
        stopProgram()
    }

    @Test
    fun everyScreenIsUsableOnASmallPhone() = walkTheBrief()

    /** The brief, opened by its widget's link; its calendar card's more button; its menu's settings and their switches. */
    private fun walkTheBrief() {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_CALENDAR, "com.android.permission.GET_INSTALLED_APPS")
        CalendarProvider.meetings += listOf("周会", "午餐", "面试", "培训", "复盘")
        Robolectric.buildContentProvider(CalendarProvider::class.java).create(CalendarContract.AUTHORITY)
        Thread {
            TeltaVelDatabase.getInstance(app).getGroupDao()
                .insertAll(listOf(GroupItem("calendar", "", "1,2,3,4,5,6,7,8", "90,90,90,90,90,90,90,90", 0)))
        }.apply { start() }.join()
        SettingsStore.putString("userName", "小明")
        NetworkConfigProvider.updateConfig(NetworkConfig(baseUrl = briefTestServer.baseUrl, publicKey = briefTestServer.publicKey))
        BriefApiClient.initClients()
        val brief = open(TeltaVelActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("oplusbrief://teltavel/main?source=widget2x2&greetingType=2&displayType=0")))
        val fragment = brief.supportFragmentManager.findFragmentById(R.id.ai_flow_container) as TeltaVelFragment
        val header = (fragment.binding.teltaVelList.adapter as ConcatAdapter).adapters.filterIsInstance<HeaderSummaryAdapter>().single()
        await("the header's summaries") { header.currentList.any { it is TeltaVelItem.SummaryItem && it.summaries.isNotEmpty() } }
        await("the calendar card") { fragment.view?.findViewById<View>(R.id.more_content)?.isShown == true }
        val window = brief.window.decorView
        assertUsable(window, R.id.toolbar, R.id.summary_view, R.id.greeting, R.id.description, R.id.title_view, R.id.calendar_event_title, R.id.more_content)

        val more = window.findViewById<TextView>(R.id.more_content)!!
        touch(more)
        assertEquals("收起", more.text.toString())
        val opened = windows().size
        touch(viewsOf(window.findViewById(R.id.toolbar)!!).filterIsInstance<ActionMenuView>().single().getChildAt(0))
        assertTrue("the toolbar's menu did not open", windows().size > opened)
        touch(textIn(windows().last(), "设置"))
        val settings = open(AIBriefSettingActivity::class.java, shadowOf(brief).nextStartedActivity)
        assertUsable(settings.window.decorView, android.R.id.switch_widget)
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent?): T =
        Robolectric.buildActivity(type, intent).setup().also { screens += it; idle() }.get()

    /** Fails unless the first shown view of each of [ids] has a size, lies in the window, clear of the toolbar, and is on top at its centre. */
    private fun assertUsable(root: View, vararg ids: Int) {
        val toolbar = root.findViewById<View>(R.id.toolbar)?.takeIf { it.isShown }?.let { windowRect(it) }
        for (id in ids) {
            val name = root.resources.getResourceEntryName(id)
            val view = viewsOf(root).firstOrNull { it.id == id && it.isShown } ?: throw AssertionError("no $name shown")
            val at = windowRect(view)
            assertTrue("$name is $at", !at.isEmpty && Rect(0, 0, 1080, 2220).contains(at))
            assertTrue("$name at $at is under the toolbar at $toolbar", id == R.id.toolbar || toolbar == null || at.top >= toolbar.bottom)
            val top = topViewAt(root, at.centerX(), at.centerY())
            assertTrue("$name at $at is covered by $top", generateSequence(top) { it.parent as? View }.contains(view))
        }
    }

    /** Taps [view] at its centre through its window, as a finger does, and lets the program answer. */
    private fun touch(view: View) {
        val (at, time) = windowRect(view) to SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            MotionEvent.obtain(time, time, action, at.exactCenterX(), at.exactCenterY(), 0).apply { view.rootView.dispatchTouchEvent(this) }.recycle()
        idle()
    }

    private fun windowRect(view: View) = IntArray(2).also { view.getLocationInWindow(it) }.let { Rect(it[0], it[1], it[0] + view.width, it[1] + view.height) }
    /** The view that a touch at (x, y) reaches first: the topmost shown one there, deepest first. */
    private fun topViewAt(view: View, x: Int, y: Int): View? {
        if (!view.isShown || !windowRect(view).contains(x, y)) return null
        val children = if (view is ViewGroup) (view.childCount - 1 downTo 0).map { view.getChildAt(it) }.sortedByDescending { it.z } else emptyList()
        return children.firstNotNullOfOrNull { topViewAt(it, x, y) } ?: view
    }

    private fun viewsOf(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { viewsOf(g.getChildAt(it)) } } ?: emptyList())
    private fun textIn(root: View, text: String) = viewsOf(root).first { it is TextView && it.text.toString() == text }
    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        .let { global -> global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View> }

    private fun await(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!check()) idle().also { assertTrue("timed out waiting for $what", System.currentTimeMillis() < end) }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle().also { Thread.sleep(50) }
}
