/*
 * Drives the brief settings screen under Robolectric. The activity is built and set up, and the
 * main looper is idled so its fragment is in place. The fragment's switch preferences are found by
 * keys made of a prefix and each type's id. Clicking the weather switch must store the off state
 * in the settings provider, leave the sleep health switch on, and show the weather switch
 * unchecked.
 */
package com.garsatia.teltavel.main.briefsetting

import android.app.Application
import android.os.Looper
import androidx.preference.SwitchPreference
import com.garsatia.teltavel.main.AIBriefSettingActivity
import com.garsatia.teltavel.settings.data.ValteVexType
import com.oplus.pantanal.ums.R
import com.oplus.ums.common.env.UmsEnv
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import teltavel.SettingsProviderHolder

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AIBriefSettingActivityTest {

    @Before
    fun setUp() {
        // Set before any test builds the activity, so code that reads UmsEnv.applicationContext
        // during setup finds the test application.
        UmsEnv.applicationContext = RuntimeEnvironment.getApplication()
    }

    @Test
    fun switchingWeatherOffIsSavedAndShownWhileNewsSwitchesNeedTheNewsApp() {
        val activity = Robolectric.buildActivity(AIBriefSettingActivity::class.java).setup().get()
        // Runs the work posted to the main looper during setup before the fragment is looked up by
        // its container id.
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as BriefSettingFragment
        val weather = fragment.findPreference<SwitchPreference>("brief_switch_${ValteVexType.WEATHER_INFO.id}")!!
        assertTrue(weather.isChecked)
        // Without the news app on the device its two switches are left out of the list.
        assertNull(fragment.findPreference<SwitchPreference>("brief_switch_${ValteVexType.AI_NEWS.id}"))

        // performClick toggles the switch. The idle after it lets posted work from the change
        // finish before the provider is read.
        weather.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(SettingsProviderHolder.valteVexProvider.isSwitchEnabled(ValteVexType.WEATHER_INFO))
        // Sleep health stays on, which shows the click changed only the weather type.
        assertTrue(SettingsProviderHolder.valteVexProvider.isSwitchEnabled(ValteVexType.SLEEP_HEALTH))
        assertFalse(fragment.findPreference<SwitchPreference>("brief_switch_${ValteVexType.WEATHER_INFO.id}")!!.isChecked)
    }
}
