package com.oplus.ums

import android.app.Activity
import android.content.*
import android.content.pm.*
import android.graphics.*
import android.os.*
import android.view.*
import android.widget.*
import androidx.appcompat.widget.Toolbar
import androidx.core.view.allViews
import androidx.recyclerview.widget.RecyclerView
import com.dorsaza.aisetting.AISettingActivity
import com.google.android.material.appbar.AppBarLayout
import com.oplus.pantanal.ums.R
import com.oplus.ums.groupcard.defaultservice.activity.EditDefaultCardActivity
import com.oplus.ums.groupcard.defaultservice.activity.EditDefaultCardActivityTest.RomUpdate
import com.oplus.ums.groupcard.defaultservice.activity.EditDefaultCardFragment
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import settings.ui.AISettingFragment

/** Started as the program starts, each screen is opened as its caller opens it, looked over and touched on a small phone. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class ScreenWalkTest {
    @After fun tearDown() = stopProgram()
    @Test fun everyScreenIsUsableOnASmallPhone() {
        walkTheAiSettings()
        walkTheCardEditor()
    }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!done() && System.currentTimeMillis() < end) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
    }

    /** The system settings open the exported AI settings; an app declares an assistant card and a further AI feature. */
    private fun walkTheAiSettings() {
        val app = RuntimeEnvironment.getApplication()
        val (card, _) = listOf(10010000 to "com.example.AssistantCard", 20010000 to "com.example.MoreAi").map { (id, name) ->
            shadowOf(app.packageManager).addResolveInfoForIntent(Intent("com.oplus.setting.ai.action.SETTING_ENTRANCE"), ResolveInfo().apply {
                activityInfo = ActivityInfo().apply {
                    packageName = app.packageName; this.name = name
                    metaData = Bundle().apply { putInt("com.oplus.setting.ai.ID", id); putInt("com.oplus.setting.ai.FUNCTION_NAME", R.string.setting_item_memory)
                        putInt("com.oplus.setting.ai.AUXILIARY_TEXT", R.string.setting_item_write) }
                }
            })
            ComponentName(app.packageName, name).also { shadowOf(app.packageManager).addActivityIfNotPresent(it) }
        }
        val open = Intent().setClassName(app.packageName, AISettingActivity::class.java.name)
        assertTrue(app.packageManager.resolveActivity(open, 0)!!.activityInfo.exported)
        val activity = Robolectric.buildActivity(AISettingActivity::class.java, open).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as AISettingFragment
        idleUntil { fragment.moreAiCategory!!.preferenceCount == 1 && activity.findViewById<View>(R.id.super_item_layout) != null }
        val root = activity.window.decorView
        assertUsable(root, R.id.toolbar, R.id.ai_setting_title, R.id.ai_setting_description, R.id.super_item_layout, R.id.super_title,
            R.id.super_description, android.R.id.summary)
        touch(root.findViewById<View>(R.id.super_item_layout)!!)
        assertEquals(card, shadowOf(activity).nextStartedActivity.component)
    }

    /** The group card's popup opens the default-card editor by its action; the user picks the other card and saves. */
    private fun walkTheCardEditor() {
        Robolectric.buildContentProvider(RomUpdate::class.java).create("com.oplus.romupdate.provider.db")
        Robolectric.buildContentProvider(CardConfigs::class.java).create("com.oplus.garsatia.ums.card.configuration.provider")
        val open = Intent("oplus.intent.action.EDIT_DEFAULT_CARD").setPackage("com.oplus.garsatia.ums")
        val found = RuntimeEnvironment.getApplication().packageManager.resolveActivity(open, PackageManager.MATCH_DEFAULT_ONLY)!!
        assertEquals(EditDefaultCardActivity::class.java.name, found.activityInfo.name)
        val activity = Robolectric.buildActivity(EditDefaultCardActivity::class.java, open).setup().get()
        val fragment = activity.bottomSheetFragment!!.childFragmentManager.fragments.single() as EditDefaultCardFragment
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerview)!!
        idleUntil { list.findViewHolderForAdapterPosition(2) != null }
        val sheet = fragment.requireView().rootView
        assertUsable(sheet, R.id.cancel, R.id.save, R.id.compose_name, R.id.item_radio, R.id.item_card, R.id.card_name)
        touch(list.findViewHolderForAdapterPosition(2)!!.itemView)
        assertEquals("102", fragment.viewModel.selectedServiceId)
        touch(sheet.findViewById<View>(R.id.save)!!)
        idleUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    private fun place(v: View) = IntArray(2).also { v.getLocationInWindow(it) }.let { Rect(it[0], it[1], it[0] + v.width, it[1] + v.height) }
    private fun luminance(color: Int) = Color.luminance(color or 0xFF000000.toInt()) + 0.05f

    /** Each control is shown, has a size, lies in the window and not under the toolbar; a text has words that stand out. */
    private fun assertUsable(root: View, vararg ids: Int) {
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        val bar = root.allViews.firstOrNull { it is Toolbar }
        for (id in ids) {
            val name = root.resources.getResourceEntryName(id)
            val v = root.allViews.firstOrNull { it.id == id && it.isShown } ?: root.findViewById(id) ?: throw AssertionError("$name is not there")
            val at = place(v)
            assertTrue("$name is $at", v.isShown && !at.isEmpty && Rect(0, 0, 1080, 2220).contains(at))
            val inBar = generateSequence(v) { it.parent as? View }.any { it === bar || it is AppBarLayout }
            assertTrue("$name at $at is under the toolbar", bar == null || inBar || !Rect.intersects(at, place(bar)))
            if (v is TextView && v !is CompoundButton) {
                val (back, text) = luminance(shot.getPixel(at.left + 1, at.top + 1)) to luminance(v.currentTextColor)
                assertTrue("$name has no words or the colour of its background", v.text.isNotBlank() && maxOf(back, text) / minOf(back, text) >= 3f)
            }
        }
    }

    /** Taps the middle of [view] through its window, as a finger would. */
    private fun touch(view: View) {
        val at = place(view)
        val time = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            MotionEvent.obtain(time, time + 50, action, at.exactCenterX(), at.exactCenterY(), 0).also { view.rootView.dispatchTouchEvent(it) }.recycle()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
