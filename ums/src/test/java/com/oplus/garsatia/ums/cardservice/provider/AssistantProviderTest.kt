/*
 * Checks that AssistantProvider relays a card click to the business provider whose authority the
 * click names. ClickBusinessProvider is that target and echoes the method and card id it receives.
 * The relay's result therefore shows that both values passed through.
 */
package com.oplus.garsatia.ums.cardservice.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.os.Bundle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.ums.stopProgram
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A business provider that a card's click names (by its authority, which the click passes as "uri"). */
class ClickBusinessProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * Answers "method:cardId", so the test can see which method and card id were forwarded; a
     * missing cardId shows as null.
     */
    override fun call(method: String, arg: String?, extras: Bundle?) =
        Bundle().apply { putString("opened", "$method:${extras?.getString("cardId")}") }
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<out String>?) = 0
}

/** The assistant relay: a card's click reaches the business provider that it names through AssistantProvider's authority. */
@RunWith(RobolectricTestRunner::class)
class AssistantProviderTest {

    @After
    fun tearDown() = stopProgram()

    @Test
    fun aClickIsRelayedToTheBusinessProviderItNames() {
        // Registered before the call, so the authority in the click's "uri" resolves to this
        // provider.
        Robolectric.buildContentProvider(ClickBusinessProvider::class.java).create("com.example.business")
        val click = Bundle().apply {
            putString("uri", "com.example.business")
            putString("method", "openCard")
            putString("cardId", "7")
        }

        val result = RuntimeEnvironment.getApplication().contentResolver.call(
            Uri.parse("content://com.oplus.garsatia.ums.cardservice.provider.AssistantProvider"), "clickCallBusinessProvider", null, click
        )

        // "openCard:7" shows that the click's method and cardId reached the named provider and
        // that its bundle came back to the caller.
        assertEquals("openCard:7", result!!.getString("opened"))
    }
}
