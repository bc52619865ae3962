/*
 * Drives EnhancedSwitchProvider through ContentResolver.call as a settings tile would. It reads
 * the single switch's key, asks its state, turns it on and off with onCheckedChanged, and checks
 * both the provider's answer and the Settings.Secure value stored under that same key.
 */
package com.oplus.ums.common.switches

import android.app.Application
import android.content.pm.ProviderInfo
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import com.oplus.ums.common.env.UmsEnv
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EnhancedSwitchProviderTest {
    @Test
    fun theSettingsTileTurnsTheEnhancedServiceSwitchOnAndOff() {
        val app = RuntimeEnvironment.getApplication()
        // The provider runs without the program's own application, so the shared context is set by
        // hand.
        UmsEnv.applicationContext = app
        val authority = "com.oplus.garsatia.ums.EnhancedSwitchProvider"
        // create() with a ProviderInfo registers the provider under this authority, so the
        // resolver calls below reach it.
        Robolectric.buildContentProvider(EnhancedSwitchProvider::class.java)
            .create(ProviderInfo().apply { this.authority = authority })
        val uri = Uri.parse("content://$authority")
        val resolver = app.contentResolver

        // single() requires exactly one switch entry in switch_data.
        val data = resolver.call(uri, "getSwitchData", null, null)!!.getParcelableArrayList<Bundle>("switch_data")!!.single()
        val key = data.getString("switch_key")
        assertEquals("key_com_oplus_garsatia_ums", key)
        // Nothing has been stored yet, so the switch reads off.
        assertEquals(false, resolver.call(uri, "isChecked", key, null)!!.getBoolean("checked_state"))

        // The key goes as the call's arg and the new state in the extras' checked_state.
        resolver.call(uri, "onCheckedChanged", key, Bundle().apply { putBoolean("checked_state", true) })
        // On is stored as 1 under the switch key itself.
        assertEquals(1, Settings.Secure.getInt(resolver, key, 0))
        assertEquals(true, resolver.call(uri, "isChecked", key, null)!!.getBoolean("checked_state"))

        resolver.call(uri, "onCheckedChanged", key, Bundle().apply { putBoolean("checked_state", false) })
        // Default -1 so the check tells a stored 0 apart from a missing entry.
        assertEquals(0, Settings.Secure.getInt(resolver, key, -1))
    }
}
