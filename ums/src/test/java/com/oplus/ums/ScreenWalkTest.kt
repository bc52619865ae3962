/*
 * Walks three screens in one Robolectric test on a 360 x 740 dp xxhdpi phone, in order: the AI
 * settings, the default-card editor, then the brief. Each screen is opened with the intent its
 * caller sends, and its controller is kept in screens so tearDown can destroy it. Each walk waits
 * with awaitTrue for content that loads in the background, and touches views with touch, which
 * idles the main looper so the next check sees the result. It then checks the views with
 * assertUsable, which draws the window once and tests each view's bounds, toolbar clearance, hit
 * testing through topViewAt and text contrast. tearDown restores the process-wide state the walks
 * change: the default locale, the calendar summary cache, the calendar provider's meeting list
 * and, through stopProgram, Koin.
 */
package com.oplus.ums

import aibrief.config.NetworkConfig
import aibrief.config.NetworkConfigProvider
import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.provider.CalendarContract
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.allViews
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import app.network.client.BriefApiClient
import com.dorsaza.aisetting.AISettingActivity
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarSummaryUtils
import com.garsatia.teltavel.datamanager.database.TeltaVelDatabase
import com.garsatia.teltavel.dataproducer.bean.GroupItem
import com.garsatia.teltavel.main.AIBriefSettingActivity
import com.garsatia.teltavel.main.TeltaVelActivity
import com.garsatia.teltavel.main.TeltaVelActivityTest.CalendarProvider
import com.garsatia.teltavel.main.TeltaVelFragment
import com.garsatia.teltavel.network.manager.briefTestServer
import com.google.android.material.appbar.AppBarLayout
import com.oplus.pantanal.ums.R
import com.oplus.ums.groupcard.defaultservice.activity.EditDefaultCardActivity
import com.oplus.ums.groupcard.defaultservice.activity.EditDefaultCardActivityTest.RomUpdate
import com.oplus.ums.groupcard.defaultservice.activity.EditDefaultCardFragment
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
import settings.ui.AISettingFragment
import teltavel.view.HeaderSummaryAdapter
import teltavel.view.TeltaVelItem
import java.util.Locale

/**
 * Walks the program's screens on a phone of 360 x 740 dp (1080 x 2220 px) as a person does, by touch from where the
 * program's callers open them, and checks that the controls and texts that the code uses are there to be seen and touched.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Its own sandbox, as the brief's test has: the brief's group manager keeps the groups that it read first.
@Config(qualifiers = "w360dp-h740dp-xxhdpi", instrumentedPackages = ["app.teltavel.sync"])
class ScreenWalkTest {
    /**
     * Kept so tearDown can put the JVM-wide default back after walkTheBrief switches it to
     * Simplified Chinese; otherwise the locale would carry into later tests in the same process.
     */
    private val locale = Locale.getDefault()
    /**
     * Every controller open builds, in creation order, so tearDown can destroy each screen the
     * walks opened.
     */
    private val screens = ArrayList<ActivityController<*>>()

    @After
    fun tearDown() {
        // The @After steps run even when an assertion in the test has failed, so each one undoes a
        // change a walk may have made before failing.
        Locale.setDefault(locale)
        // Clears the static llmCache that the brief may fill, so no later test reads summaries
        // left from this walk.
        CalendarSummaryUtils.llmCache = null
        // Drops the five meetings walkTheBrief adds to the shared static list and keeps only the
        // entry named here.
        CalendarProvider.meetings.retainAll(listOf("项目评审"))
        // Newest first, so a screen started from another, such as the brief's settings, is
        // destroyed before the screen that started it.
        screens.reversed().forEach { it.destroy() }
        // Waits for the card service's database migration, then stops Koin, so the next test's
        // application start begins afresh.
        stopProgram()
    }

    @Test
    fun everyScreenIsUsableOnASmallPhone() {
        // The brief walk sets the Chinese locale, so it runs last and the two walks before it see
        // the default locale.
        walkTheAiSettings()
        walkTheCardEditor()
        walkTheBrief()
    }

    /** The brief, opened by its widget's link; its calendar card's more button; its menu's settings and their switches. */
    private fun walkTheBrief() {
        // Set before the brief opens, because the test later finds texts by their Chinese content:
        // the expanded more button's label and the menu's settings item.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE)
        val app = RuntimeEnvironment.getApplication()
        // Granted before the brief opens: location, calendar reading and the installed-apps
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_CALENDAR, "com.android.permission.GET_INSTALLED_APPS")
        // Adds five meetings to the provider's static list, next to the one entry tearDown keeps,
        // before the provider is registered.
        CalendarProvider.meetings += listOf("周会", "午餐", "面试", "培训", "复盘")
        // Registers the provider under the calendar authority, so the app's calendar queries reach
        // it.
        Robolectric.buildContentProvider(CalendarProvider::class.java).create(CalendarContract.AUTHORITY)
        // The insert runs on its own thread, and join holds the test until the row is stored. The
        // brief's group manager keeps the groups it reads first, so this row must exist before the
        // brief opens.
        Thread {
            TeltaVelDatabase.getInstance(app).getGroupDao()
                .insertAll(listOf(GroupItem("calendar", "", "1,2,3,4,5,6,7,8", "90,90,90,90,90,90,90,90", 0)))
        }.apply { start() }.join()
        SettingsStore.putString("userName", "小明")
        // The network config must point at briefTestServer before initClients, which builds the
        // brief's clients from it.
        NetworkConfigProvider.updateConfig(NetworkConfig(baseUrl = briefTestServer.baseUrl, publicKey = briefTestServer.publicKey))
        BriefApiClient.initClients()
        // Opened by the VIEW intent with the widget's link, as the widget opens it.
        val brief = open(TeltaVelActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("oplusbrief://teltavel/main?source=widget2x2&greetingType=2&displayType=0")))
        val fragment = brief.supportFragmentManager.findFragmentById(R.id.ai_flow_container) as TeltaVelFragment
        // single() fails if the list's ConcatAdapter holds no HeaderSummaryAdapter or holds more
        // than one.
        val header = (fragment.binding.teltaVelList.adapter as ConcatAdapter).adapters.filterIsInstance<HeaderSummaryAdapter>().single()
        // Summaries come in the background; the wait ends once any SummaryItem has at least one
        // summary, and fails after 30 s.
        awaitTrue("the header's summaries", 30_000) { header.currentList.any { it is TeltaVelItem.SummaryItem && it.summaries.isNotEmpty() } }
        // isShown is true only once the more button and every ancestor are visible and attached,
        // so this waits for the calendar card to be laid out.
        awaitTrue("the calendar card", 30_000) { fragment.view?.findViewById<View>(R.id.more_content)?.isShown == true }
        val window = brief.window.decorView
        assertUsable(window, R.id.toolbar, R.id.summary_view, R.id.greeting, R.id.description, R.id.title_view, R.id.calendar_event_title, R.id.more_content)

        val more = window.findViewById<TextView>(R.id.more_content)!!
        // Touching the more button expands the card, and its label changes to the collapse text
        // checked next.
        touch(more)
        assertEquals("收起", more.text.toString())
        // Counts the root views of all windows before the tap. The toolbar's menu opens as a popup
        // in a window of its own, so the count must grow.
        val opened = windows().size
        // Taps the first child of the toolbar's single ActionMenuView; single() fails if the
        // toolbar has none or several.
        touch(window.findViewById<View>(R.id.toolbar)!!.allViews.filterIsInstance<ActionMenuView>().single().getChildAt(0))
        assertTrue("the toolbar's menu did not open", windows().size > opened)
        // The newest window is the popup menu. Tapping its settings item starts
        // AIBriefSettingActivity, which Robolectric only records, so the next line builds it from
        // the recorded intent.
        touch(textIn(windows().last(), "设置"))
        val settings = open(AIBriefSettingActivity::class.java, shadowOf(brief).nextStartedActivity)
        // android.R.id.switch_widget is the switch view inside a switch preference row, so the
        // settings' switches are checked as seen and touchable.
        assertUsable(settings.window.decorView, android.R.id.switch_widget)
    }

    /** The system settings open the exported AI settings; an app declares an assistant card and a further AI feature. */
    private fun walkTheAiSettings() {
        val app = RuntimeEnvironment.getApplication()
        // Declares two activities for the settings-entrance action, each with an id, a function
        // name string and an auxiliary text string in its meta data. The map yields their
        // ComponentNames in order, and the first one, card, is kept to compare with what the super
        // item starts.
        val (card, _) = listOf(10010000 to "com.example.AssistantCard", 20010000 to "com.example.MoreAi").map { (id, name) ->
            shadowOf(app.packageManager).addResolveInfoForIntent(Intent("com.oplus.setting.ai.action.SETTING_ENTRANCE"), ResolveInfo().apply {
                activityInfo = ActivityInfo().apply {
                    packageName = app.packageName; this.name = name
                    metaData = Bundle().apply { putInt("com.oplus.setting.ai.ID", id); putInt("com.oplus.setting.ai.FUNCTION_NAME", R.string.setting_item_memory)
                        putInt("com.oplus.setting.ai.AUXILIARY_TEXT", R.string.setting_item_write) }
                }
            })
            // The activity is added to the package manager as well, so its component resolves when
            // the settings start it.
            ComponentName(app.packageName, name).also { shadowOf(app.packageManager).addActivityIfNotPresent(it) }
        }
        val intent = Intent().setClassName(app.packageName, AISettingActivity::class.java.name)
        // The system settings start this activity from outside the app, so the test requires it to
        // be exported.
        assertTrue(app.packageManager.resolveActivity(intent, 0)!!.activityInfo.exported)
        val activity = open(AISettingActivity::class.java, intent)
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as AISettingFragment
        // Waits until the more-AI category holds exactly one preference and the super item's
        // layout exists, so the two declared entries have been split between them.
        awaitTrue("the AI features", 30_000) { fragment.moreAiCategory!!.preferenceCount == 1 && activity.findViewById<View>(R.id.super_item_layout) != null }
        val root = activity.window.decorView
        assertUsable(root, R.id.toolbar, R.id.ai_setting_title, R.id.ai_setting_description, R.id.super_item_layout, R.id.super_title,
            R.id.super_description, android.R.id.summary)
        touch(root.findViewById(R.id.super_item_layout)!!)
        // Touching the super item must start the first declared component, not the second.
        assertEquals(card, shadowOf(activity).nextStartedActivity.component)
    }

    /** The group card's popup opens the default-card editor by its action; the user picks the other card and saves. */
    private fun walkTheCardEditor() {
        // Both providers are registered before the editor opens, so its first queries reach them:
        // CardConfigs answers card configs, and RomUpdate comes from the editor's own test.
        Robolectric.buildContentProvider(RomUpdate::class.java).create("com.oplus.romupdate.provider.db")
        Robolectric.buildContentProvider(CardConfigs::class.java).create("com.oplus.garsatia.ums.card.configuration.provider")
        val intent = Intent("oplus.intent.action.EDIT_DEFAULT_CARD").setPackage("com.oplus.garsatia.ums")
        // MATCH_DEFAULT_ONLY resolves as an implicit startActivity does, requiring the DEFAULT
        // category, and setPackage limits the match to the app.
        val found = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)!!
        assertEquals(EditDefaultCardActivity::class.java.name, found.activityInfo.name)
        val activity = open(EditDefaultCardActivity::class.java, intent)
        // The editor's content lives in its bottom sheet; single() requires that sheet to host
        // exactly one child fragment.
        val fragment = activity.bottomSheetFragment!!.childFragmentManager.fragments.single() as EditDefaultCardFragment
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerview)!!
        // A view holder at position 2 exists only once at least three rows are bound, so this
        // waits for the cards to load.
        awaitTrue("the cards", 30_000) { list.findViewHolderForAdapterPosition(2) != null }
        val sheet = fragment.requireView().rootView
        assertUsable(sheet, R.id.cancel, R.id.save, R.id.compose_name, R.id.item_radio, R.id.item_card, R.id.card_name)
        touch(list.findViewHolderForAdapterPosition(2)!!.itemView)
        // Touching the row at position 2 must select service 102.
        assertEquals("102", fragment.viewModel.selectedServiceId)
        touch(sheet.findViewById(R.id.save)!!)
        // Saving finishes the activity in the background, so this waits for isFinishing before
        // reading the result.
        awaitTrue("the editor to close", 30_000) { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible. The
     * controller is added to screens before idle, so it is destroyed even if idle throws.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent?): T =
        Robolectric.buildActivity(type, intent).setup().also { screens += it; idle() }.get()

    /**
     * Fails unless the first shown view of each of [ids] has a size, lies in the window, clear of the toolbar unless it
     * is in the bar, and is on top at its centre; a text has words that stand out from what is behind it.
     */
    private fun assertUsable(root: View, vararg ids: Int) {
        // Drawn once, before any view is checked; root must already be laid out, since a bitmap of
        // zero width or height cannot be created.
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        // With no shown toolbar this is null, and the toolbar clearance check below then passes
        // for every view.
        val toolbar = root.allViews.firstOrNull { it is Toolbar && it.isShown }
        for (id in ids) {
            val name = root.resources.getResourceEntryName(id)
            // Only the first shown view with the id is checked; hidden ones with the same id are
            // skipped.
            val view = root.allViews.firstOrNull { it.id == id && it.isShown } ?: throw AssertionError("no $name shown")
            val at = windowRect(view)
            // 1080 x 2220 px is the 360 x 740 dp screen at xxhdpi's factor of 3. The rect must be
            // non-empty and lie wholly inside it.
            assertTrue("$name is $at", !at.isEmpty && Rect(0, 0, 1080, 2220).contains(at))
            // A view counts as in the bar when the toolbar itself or any AppBarLayout is among the
            // view or its ancestors.
            val inBar = generateSequence(view) { it.parent as? View }.any { it === toolbar || it is AppBarLayout }
            assertTrue("$name at $at is under the toolbar", toolbar == null || inBar || at.top >= windowRect(toolbar).bottom)
            // Hit-tests the view's centre; a view at (100, 200, 300, 260) is probed at (200, 230).
            val top = topViewAt(root, at.centerX(), at.centerY())
            // Passes when the view that the touch reaches is the checked view or lies inside it.
            assertTrue("$name at $at is covered by $top", generateSequence(top) { it.parent as? View }.contains(view))
            if (view is TextView && view !is CompoundButton) {
                // The background colour is read from the drawn shot one pixel in from the view's
                // top-left corner, and the text colour is the view's current one.
                val (back, text) = luminance(shot.getPixel(at.left + 1, at.top + 1)) to luminance(view.currentTextColor)
                // Needs a luminance ratio of at least 3: white text on black gives 1.05 / 0.05 =
                // 21, and text of luminance 0.2 on white gives 1.05 / 0.25 = 4.2.
                assertTrue("$name has no words or the colour of its background", view.text.isNotBlank() && maxOf(back, text) / minOf(back, text) >= 3f)
            }
        }
    }

    /**
     * Forces full alpha so a translucent colour is measured as opaque. The 0.05 added keeps the
     * ratio's divisor above zero, since pure black gives 0.05.
     */
    private fun luminance(color: Int) = Color.luminance(color or 0xFF000000.toInt()) + 0.05f

    /** Taps [view] at its centre through its window, as a finger does, and lets the program answer. */
    private fun touch(view: View) {
        // One time serves as the down time of both events, so down and up form one gesture.
        val (at, time) = windowRect(view) to SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // Dispatched at the root view, so the window's own hit testing picks the target as it
            // would for a finger. Each event is recycled once it has been sent.
            MotionEvent.obtain(time, time, action, at.exactCenterX(), at.exactCenterY(), 0).apply { view.rootView.dispatchTouchEvent(this) }.recycle()
        // Lets click handlers and the work they post on the main looper run before the test reads
        // the result.
        idle()
    }

    /**
     * Window coordinates match both the shot drawn from the decor view and the touch events
     * dispatched at the root.
     */
    private fun windowRect(view: View) = IntArray(2).also { view.getLocationInWindow(it) }.let { Rect(it[0], it[1], it[0] + view.width, it[1] + view.height) }
    /** The view that a touch at (x, y) reaches first: the topmost shown one there, deepest first. */
    private fun topViewAt(view: View, x: Int, y: Int): View? {
        // A hidden view, or one that does not cover the point, is not hit, and neither is anything
        // inside it.
        if (!view.isShown || !windowRect(view).contains(x, y)) return null
        // Children are listed from last to first, then stably sorted by z, highest first. Children
        // of equal z are thus tried last-drawn first, as they lie on top.
        val children = if (view is ViewGroup) (view.childCount - 1 downTo 0).map { view.getChildAt(it) }.sortedByDescending { it.z } else emptyList()
        // The first child subtree that contains the point wins; if none does, the view itself is
        // hit.
        return children.firstNotNullOfOrNull { topViewAt(it, x, y) } ?: view
    }

    /**
     * first() throws if no TextView in the window shows exactly this text.
     */
    private fun textIn(root: View, text: String) = root.allViews.first { it is TextView && it.text.toString() == text }
    /**
     * Reads mViews from the WindowManagerGlobal instance by reflection: the root view of every
     * window added, so a popup shows up as one more entry.
     */
    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        .let { global -> global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View> }

    /**
     * Runs the main looper's queued tasks, then sleeps 50 ms so that work on other threads has
     * time to post back.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle().also { Thread.sleep(50) }
}
