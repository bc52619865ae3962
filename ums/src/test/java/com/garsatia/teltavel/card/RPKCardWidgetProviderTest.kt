package com.garsatia.teltavel.card

import android.net.Uri
import android.os.Binder
import android.os.Bundle
import com.oplus.ums.stopProgram
import org.brivirel.litecard.CardWidgetManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Started as the program starts (UmsApplication from the manifest): the host's widget SDK asks the brief's lite-card
 * provider, through its authority, to create the brief card of the aibrief quick app's 2x2 link.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class RPKCardWidgetProviderTest {
    @After
    fun tearDown() = stopProgram()

    @Test
    fun theHostCreatesTheBriefCardThroughTheProvidersAuthority() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setPackagesForUid(Binder.getCallingUid(), app.packageName)
        val extras = Bundle().apply {
            putString("instanceId", "brief-1")
            putString("package", "com.oplus.quickapp.aibrief")
            putString("path", "liteWidgets/card2x2")
        }

        val result = app.contentResolver.call(
            Uri.parse("content://com.oplus.garsatia.ums.litecard.CardWidgetImplProvider"), "onCardCreate", null, extras
        )!!

        assertEquals(0, result.getInt("code"))
        assertTrue(CardWidgetManager.getCardWidget(app, "brief-1") is BriefCardWidget)
        assertEquals("已为你准备好\n今日简报", JSONObject(result.getString("data")!!).getString("subtitle"))
    }
}
