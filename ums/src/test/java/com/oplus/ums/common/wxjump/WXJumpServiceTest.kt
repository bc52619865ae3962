/*
 * Exercises WXJumpService's messenger protocol. A request (what 1) with a click id, a mini-program
 * URI and a number is answered with what 101 and a code. Allowed clicks are passed on to a stub of
 * the scene service's provider, whose calls are kept in the companion list. Access comes from the
 * access_control_config preferences, and a click id with too few parts is rejected before any
 * check reaches the provider.
 */
package com.oplus.ums.common.wxjump

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ProviderInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import com.oplus.ums.common.env.UmsEnv
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WXJumpServiceTest {
    /** The scene service's mini-program provider: answers a jump with code 0 and records the uri. */
    class WXProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Records the method and the extras' uri as one string, then answers code 0 with the click
         * id echoed back.
         */
        override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
            calls += "$method ${extras?.getString("uri")}"
            return Bundle().apply {
                putString("elveToId", extras?.getString("elveToId"))
                putInt("code", 0)
            }
        }
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /**
     * Copies of the service's replies, in arrival order; jump() expects exactly one per request.
     */
    private val replies = mutableListOf<Message>()
    /**
     * The reply handler runs on the main looper, so replies arrive only when the test idles it.
     */
    private val replyTo = Messenger(object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Message.obtain(msg) takes a copy, since the looper recycles the delivered message
            // once handleMessage returns.
            replies += Message.obtain(msg)
        }
    })

    @Before
    fun setUp() {
        // calls lives in the companion object because Robolectric creates the provider instance;
        // it is cleared so each test sees only its own calls.
        calls.clear()
        UmsEnv.applicationContext = RuntimeEnvironment.getApplication()
        // Registered under the authority the jump service calls, before any jump is sent.
        Robolectric.buildContentProvider(WXProvider::class.java)
            .create(ProviderInfo().apply { authority = "com.oplus.sceneservice.wxapi.provider.WXContentProvider" })
    }

    private fun jump(clickId: String, uri: String): Bundle {
        // A new service instance for each jump; onBind returns the binder the Messenger wraps.
        val service = Messenger(Robolectric.buildService(WXJumpService::class.java).create().get().onBind(Intent()))
        service.send(Message.obtain().apply {
            what = 1
            // The service answers through this messenger.
            replyTo = this@WXJumpServiceTest.replyTo
            data = Bundle().apply {
                putString("elveToId", clickId)
                putString("wxUri", uri)
                putInt("wxAldeVik", 3)
            }
        })
        // Idling delivers the service's reply to the handler above.
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails if there is no reply or more than one; 101 is the expected reply code.
        assertEquals(101, replies.single().what)
        return replies.single().data
    }

    @Test
    fun anAllowedClickJumpsThroughTheSceneServiceProvider() {
        // Stores access entry svc_3 with value 1 before the jump; the refusal test stores none.
        RuntimeEnvironment.getApplication().getSharedPreferences("access_control_config", Context.MODE_PRIVATE)
            .edit().putLong("svc_3", 1L).commit()

        val reply = jump("svc&card&1", "wx://miniprogram?id=7")

        assertEquals(0, reply.getInt("code"))
        assertEquals("svc&card&1", reply.getString("elveToId"))
        assertEquals(listOf("pullWXMiniProgram content://com.coloros.sceneservice/pullWXMiniProgram?id=7"), calls)
    }

    @Test
    fun aClickWithoutAccessIsRefusedAndAMalformedOneIsRejected() {
        // With no access entry the same click is refused with -200.
        assertEquals(-200, jump("svc&card&1", "wx://miniprogram?id=7").getInt("code"))
        // Cleared so the next jump's single() sees only its own reply.
        replies.clear()
        // A click id of two parts instead of three is rejected with -202.
        assertEquals(-202, jump("svc&card", "wx://miniprogram?id=7").getInt("code"))
        // Neither the refused nor the rejected jump reached the provider.
        assertEquals(emptyList<String>(), calls)
    }

    companion object {
        /**
         * Shared with the provider instance Robolectric creates.
         */
        val calls = mutableListOf<String>()
    }
}
