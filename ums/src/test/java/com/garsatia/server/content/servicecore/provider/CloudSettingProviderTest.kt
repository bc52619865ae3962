package com.garsatia.server.content.servicecore.provider

import android.app.Application
import android.content.ContentValues
import android.net.Uri
import cloud.CloudEntityStore
import com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity
import context.AppContextHolder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CloudSettingProviderTest {

    @Test
    fun theAssistantSwitchesASubDomainOffAndReadsTheSwitchesThroughTheAuthority() {
        val app = RuntimeEnvironment.getApplication()
        AppContextHolder.init(app)
        Robolectric.buildContentProvider(CloudSettingProvider::class.java).create("com.oplus.garsatia.ums.settings")
        CloudEntityStore.init().serviceSwitchDao().insertAll(
            listOf(ServiceSwitchEntity("weather_now", "weather", "life"), ServiceSwitchEntity("taxi_call", "taxi", "travel"))
        )
        val base = "content://com.oplus.garsatia.ums.settings"

        val inserted = app.contentResolver.insert(
            Uri.parse("$base/insert_subdomain_switch"),
            ContentValues().apply { put("subdomain", "weather_now"); put("switchStatus", 0) }
        )!!
        assertEquals("1", inserted.lastPathSegment)
        // a value other than 0 or 1 is refused
        val refused = app.contentResolver.insert(
            Uri.parse("$base/insert_subdomain_switch"),
            ContentValues().apply { put("subdomain", "taxi_call"); put("switchStatus", 5) }
        )!!
        assertEquals("-1", refused.lastPathSegment)

        val states = JSONObject(app.contentResolver.call(Uri.parse(base), "get_all_switch_state", null, null)!!.getString("result")!!)
        assertFalse(states.getBoolean("weather_now"))
        assertTrue(states.getBoolean("taxi_call"))
    }
}
