/*
 * Checks that StaticSdk.disableSubDomain updates the sub_domain_info table of a provider under the
 * advice settings authority, and that its success follows the updated row count.
 * AssistantSettingsProvider records every update with its uri and values and returns rows, which
 * the test sets to choose the outcome. UmsEnv, AppContextHolder and StaticSdk are all given the
 * application before the call.
 */
package com.garsatia.server.content.domail

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.net.Uri
import com.garsatia.server.content.sdk.StaticSdk
import com.oplus.ums.common.env.UmsEnv
import context.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Plays the assistant's settings provider, which owns the sub-domain switches. */
class AssistantSettingsProvider : ContentProvider() {
    /**
     * Read by the test after each call to see what was written.
     */
    val updates = mutableListOf<Pair<Uri, ContentValues?>>()
    /**
     * The update result: 1 makes disableSubDomain return true, 0 makes it return false.
     */
    var rows = 1
    override fun onCreate() = true
    override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<out String>?): Int {
        updates += uri to values
        return rows
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SeedlingServiceHelperTest {

    @Test
    fun aHostTurnsASubDomainOffInTheAssistantsSettingsThroughTheContentSdk() {
        val app = RuntimeEnvironment.getApplication()
        UmsEnv.applicationContext = app
        AppContextHolder.init(app)
        StaticSdk.init(app, false)
        // get() returns the provider instance, so the test can read updates and change rows.
        val assistant = Robolectric.buildContentProvider(AssistantSettingsProvider::class.java)
            .create(ProviderInfo().apply { authority = "com.oplus.advice.settings" }).get()

        assertTrue(StaticSdk.getInstance().disableSubDomain("weather"))
        val (uri, values) = assistant.updates.single()
        assertEquals("content://com.oplus.advice.settings/sub_domain_info", uri.toString())
        // The subdomain weather is sent with the context_aware_ prefix.
        assertEquals("context_aware_weather", values?.getAsString("sub_domain_key"))

        // Only one updated row counts as done.
        assistant.rows = 0
        assertFalse(StaticSdk.getInstance().disableSubDomain("weather"))
    }
}
