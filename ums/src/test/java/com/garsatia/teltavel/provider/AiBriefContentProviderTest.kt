package com.garsatia.teltavel.provider

import android.content.pm.ProviderInfo
import android.net.Uri
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.ums.stopProgram
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Started as the program starts (UmsApplication from the manifest): a widget asks the brief's provider for its
 * greeting, which the greeting handlers build from the brief's business processors.
 */
@RunWith(RobolectricTestRunner::class)
class AiBriefContentProviderTest {
    @After
    fun tearDown() = stopProgram()

    @Test
    fun aWidgetReadsTheGreetingThroughTheProvidersAuthority() {
        Robolectric.buildContentProvider(AiBriefContentProvider::class.java)
            .create(ProviderInfo().apply { authority = AiBriefContentProvider.AUTHORITY })
        val uri = Uri.parse("content://${AiBriefContentProvider.AUTHORITY}/greeting")
        RuntimeEnvironment.getApplication().contentResolver.query(uri, null, null, null, null)!!.use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertTrue(it.getString(it.getColumnIndexOrThrow("title")).isNotEmpty())
        }
    }
}
