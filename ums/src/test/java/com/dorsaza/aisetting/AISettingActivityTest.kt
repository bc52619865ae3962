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
import com.oplus.pantanal.ums.R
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

/**
 * Started as the program starts (UmsApplication from the manifest): the AI settings screen lists the AI setting that
 * an app declares while its system setting is on, opens it when touched, and drops it once the setting is off.
 */
@RunWith(RobolectricTestRunner::class)
class AISettingActivityTest {

    @After
    fun tearDown() = stopProgram()

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun anAppsAiSettingIsShownWhileItsSettingIsOnAndOpensItsScreen() {
        val context = RuntimeEnvironment.getApplication()
        val entry = ComponentName(context.packageName, "com.example.MemorySettingsActivity")
        val pm = shadowOf(context.packageManager)
        pm.addActivityIfNotPresent(entry)
        pm.addResolveInfoForIntent(Intent("com.oplus.setting.ai.action.SETTING_ENTRANCE"), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = entry.packageName
                name = entry.className
                metaData = Bundle().apply {
                    putInt("com.oplus.setting.ai.ID", 20010000)
                    putInt("com.oplus.setting.ai.FUNCTION_NAME", R.string.setting_item_memory)
                    putString("com.oplus.setting.ai.SETTING", "[secure].[ai_memory_enable].[enable]")
                }
            }
        })
        Settings.Secure.putInt(context.contentResolver, "ai_memory_enable", 1)

        val controller = Robolectric.buildActivity(AISettingActivity::class.java).setup()
        val activity = controller.get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as AISettingFragment
        val category = fragment.moreAiCategory!!
        idleUntil { category.preferenceCount == 1 }
        val preference = category.getPreference(0)
        assertEquals(context.getString(R.string.setting_item_memory), preference.title)
        assertTrue(category.isVisible)
        val stored = context.getSharedPreferences("ai_setting_config", Context.MODE_PRIVATE)
            .getString("ai_filtered_ui_list", null)
        assertTrue(stored!!.contains("20010000"))

        val list = fragment.listView
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        val position = (list.adapter as PreferenceGroup.PreferencePositionCallback).getPreferenceAdapterPosition(preference)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        assertEquals(entry, shadowOf(activity).nextStartedActivity.component)

        Settings.Secure.putInt(context.contentResolver, "ai_memory_enable", 0)
        controller.pause().resume()
        idleUntil { !category.isVisible }
        assertFalse(category.isVisible)
        assertEquals(0, category.preferenceCount)
    }
}
