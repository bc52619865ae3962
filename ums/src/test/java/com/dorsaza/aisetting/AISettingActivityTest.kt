/*
 * Each test registers fake activities that answer the AI settings action with meta-data through
 * declare. It then either builds the real AISettingActivity or calls
 * SettingDataManager.refreshSettingsList directly with a DataListener that captures the grouped
 * result. In these tests the groups "1", "2" and "3" hold the ids that start with 1, 2 and 3.
 * tearDown stops the program started from the manifest.
 */
package com.dorsaza.aisetting

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import androidx.preference.PreferenceGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorsaza.aisetting.bean.SettingsInfo
import com.dorsaza.aisetting.data.SettingDataManager
import com.oplus.pantanal.ums.R
import dataprovider.DataListener
import com.oplus.ums.stopProgram
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import settings.ui.AISettingFragment
import util.ContextUtil

/**
 * Started as the program starts (UmsApplication from the manifest): the AI settings screen lists the AI setting that
 * an app declares while its system setting is on, opens it when touched, and drops it once the setting is off; of
 * the entries declared under one id the one of highest priority is shown, and none that names other languages.
 */
@RunWith(RobolectricTestRunner::class)
class AISettingActivityTest {

    @After
    fun tearDown() = stopProgram()

    /**
     * Polls for up to five seconds and sleeps before each idle, so background loading can post its
     * result to the main looper. On timeout it returns without failing.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Declares an app's AI setting for the settings action, as its manifest's meta-data would. */
    private fun declare(
        name: String, id: Int, title: Int, pkg: String = RuntimeEnvironment.getApplication().packageName,
        meta: Bundle.() -> Unit = {}
    ): ComponentName {
        val context = RuntimeEnvironment.getApplication()
        val entry = ComponentName(pkg, name)
        val pm = shadowOf(context.packageManager)
        pm.addActivityIfNotPresent(entry)
        // Each call adds another ResolveInfo for the same settings action, so successive declares
        // accumulate into one query result.
        pm.addResolveInfoForIntent(Intent("com.oplus.setting.ai.action.SETTING_ENTRANCE"), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = entry.packageName
                this.name = name
                metaData = Bundle().apply {
                    // ID groups the entries and FUNCTION_NAME holds the title string resource. The
                    // meta lambda adds keys such as SETTING, PRIORITY or the language meta-data.
                    putInt("com.oplus.setting.ai.ID", id)
                    putInt("com.oplus.setting.ai.FUNCTION_NAME", title)
                    meta()
                }
            }
        })
        return entry
    }

    @Test
    fun anAppsAiSettingIsShownWhileItsSettingIsOnAndOpensItsScreen() {
        val context = RuntimeEnvironment.getApplication()
        val entry = declare("com.example.MemorySettingsActivity", 20010000, R.string.setting_item_memory) {
            // SETTING names the secure setting ai_memory_enable, so in this test the entry is
            // listed only while that setting is 1.
            putString("com.oplus.setting.ai.SETTING", "[secure].[ai_memory_enable].[enable]")
        }
        Settings.Secure.putInt(context.contentResolver, "ai_memory_enable", 1)

        // setup() moves the activity through create, start and resume, so the fragment exists when
        // it is looked up.
        val controller = Robolectric.buildActivity(AISettingActivity::class.java).setup()
        val activity = controller.get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as AISettingFragment
        val category = fragment.moreAiCategory!!
        // Loading is asynchronous, so the test waits for the category to fill.
        idleUntil { category.preferenceCount == 1 }
        val preference = category.getPreference(0)
        assertEquals(context.getString(R.string.setting_item_memory), preference.title)
        assertTrue(category.isVisible)
        // The filtered list is also saved in the ai_setting_config preferences, and the id must
        // appear there.
        val stored = context.getSharedPreferences("ai_setting_config", Context.MODE_PRIVATE)
            .getString("ai_filtered_ui_list", null)
        assertTrue(stored!!.contains("20010000"))

        val list = fragment.listView
        // Measuring and laying out the RecyclerView creates its view holders; without them
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        val position = (list.adapter as PreferenceGroup.PreferencePositionCallback).getPreferenceAdapterPosition(preference)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        assertEquals(entry, shadowOf(activity).nextStartedActivity.component)

        Settings.Secure.putInt(context.contentResolver, "ai_memory_enable", 0)
        // Pausing and resuming makes the screen reload and pick up the setting, which is now 0.
        controller.pause().resume()
        idleUntil { !category.isVisible }
        assertFalse(category.isVisible)
        assertEquals(0, category.preferenceCount)
    }

    @Test
    fun oneIdKeepsItsHighestPriorityEntryOrTheAdviceHostsAndEntriesForOtherLanguagesAreLeftOut() {
        // Both entries carry id 20010000. The one with priority 2 wins, so only the write title is
        // expected under group "2".
        declare("com.example.Memory", 20010000, R.string.setting_item_memory) { putInt("com.oplus.setting.ai.PRIORITY", 1) }
        declare("com.example.Write", 20010000, R.string.setting_item_write) { putInt("com.oplus.setting.ai.PRIORITY", 2) }
        // These language meta-data values differ only in the bracketed section. Under the test's
        // locale the fr entry is dropped and the en entry is kept.
        declare("com.example.French", 30010000, R.string.setting_item_voice) { putString("com.oplus.settings.ai.META_DATA", "x.[fr].y") }
        declare("com.example.English", 30020000, R.string.setting_item_assistant) { putString("com.oplus.settings.ai.META_DATA", "x.[en].y") }
        // The suggestions' entry: the scene service's, as the UMS is not the advice host.
        declare("com.example.UmsAdvice", 10040000, R.string.setting_item_suggestion)
        declare("com.example.SceneAdvice", 10040000, R.string.setting_item_suggestion, "com.coloros.sceneservice")
        var shown: Map<String, List<SettingsInfo>>? = null
        val manager = SettingDataManager.getInstance()
        // SettingDataManager is shared through getInstance. The test relies on refreshSettingsList
        // calling onDataChanged before it returns, because the listener is removed right after the
        // call.
        manager.dataListener = object : DataListener {
            override fun onDataChanged(data: HashMap<String, List<SettingsInfo>>) { shown = data }
        }
        manager.refreshSettingsList(RuntimeEnvironment.getApplication())
        manager.dataListener = null

        assertEquals(listOf(R.string.setting_item_write), shown!!["2"]!!.map { it.settingTitleRes })
        assertEquals(listOf(R.string.setting_item_assistant), shown!!["3"]!!.map { it.settingTitleRes })
        assertEquals(listOf("com.coloros.sceneservice"), shown!!["1"]!!.map { it.packageName })
    }

    @Test
    fun theStatusBarTakesTheThemeBackgroundColor() {
        declare("com.example.MemorySettingsActivity", 20010000, R.string.setting_item_memory) {
            putString("com.oplus.setting.ai.SETTING", "[secure].[ai_memory_enable].[enable]")
        }
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().contentResolver, "ai_memory_enable", 1)
        val activity = Robolectric.buildActivity(AISettingActivity::class.java).setup().get()
        // getAttrColor reads couiColorBackground from the activity's theme, and the window's
        // status bar color must match it.
        assertEquals(ContextUtil.getAttrColor(activity, R.attr.couiColorBackground), activity.window.statusBarColor)
    }

    @Test
    fun anEntryWhoseMetaDataHasNoLanguageSectionLeavesTheOthersListed() {
        declare("com.example.Memory", 20010000, R.string.setting_item_memory)
        // Here META_DATA is a plain "en" with no bracketed section, and the Memory entry in
        // another group must still be listed.
        declare("com.example.Voice", 30010000, R.string.setting_item_voice) { putString("com.oplus.settings.ai.META_DATA", "en") }
        var shown: Map<String, List<SettingsInfo>>? = null
        val manager = SettingDataManager.getInstance()
        manager.dataListener = object : DataListener {
            override fun onDataChanged(data: HashMap<String, List<SettingsInfo>>) { shown = data }
        }
        manager.refreshSettingsList(RuntimeEnvironment.getApplication())
        manager.dataListener = null

        assertEquals(listOf(R.string.setting_item_memory), shown!!["2"]!!.map { it.settingTitleRes })
    }
}
