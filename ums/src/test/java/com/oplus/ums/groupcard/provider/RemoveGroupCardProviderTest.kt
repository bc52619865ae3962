/*
 * Drives the remove-group-card provider through the content resolver, with Recorder standing in
 * for the providers it calls. setUp sets the environment's context and registers Recorder under
 * the launcher's favorites authority, then registers the provider under test. Calls to Recorder
 * can arrive off the test thread, so tests wait for them with timed polls on its blocking queue.
 * showDialog hands over a Messenger whose handler runs on replyThread and copies every reply into
 * replies. tearDown dismisses all registered dialogs and quits the reply thread.
 */
package com.oplus.ums.groupcard.provider

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Messenger
import android.provider.Settings
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.groupcard.dialog.DialogRegistry
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowSettings
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RemoveGroupCardProviderTest {

    /** The launcher's favorites provider, or the suggestions' settings: records each call and says yes. */
    class Recorder : ContentProvider() {
        /**
         * A blocking queue lets a test wait, with a timeout, for calls that arrive on another
         * thread.
         */
        val calls = LinkedBlockingQueue<Pair<String, Bundle?>>()
        override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
            calls.add(method to extras)
            // Every reply carries both result keys, so one class can answer for both the launcher
            // and the suggestions' settings.
            return Bundle().apply {
                putBoolean("isRemoved", true)
                putBoolean("set_switch_result", true)
            }
        }
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private val uri = Uri.parse("content://com.oplus.garsatia.ums.RemoveGroupCardProvider")
    private val replies = LinkedBlockingQueue<Bundle>()
    /**
     * Started when the test object is built. JUnit builds one object per test, so each test gets
     * its own reply thread, which tearDown quits.
     */
    private val replyThread = HandlerThread("launcher-replies").apply { start() }
    private lateinit var launcher: Recorder

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        UmsEnv.applicationContext = app
        launcher = Robolectric.buildContentProvider(Recorder::class.java)
            .create("com.android.launcher.OplusFavoritesProvider").get()
        Robolectric.buildContentProvider(RemoveGroupCardProvider::class.java)
            .create("com.oplus.garsatia.ums.RemoveGroupCardProvider")
    }

    @After
    fun tearDown() {
        DialogRegistry.dismissAll()
        replyThread.quitSafely()
    }

    private fun showDialog(removeSource: Int): Boolean {
        // The data is copied because a Message is recycled once its handler returns. Returning
        // true marks the message as handled.
        val messenger = Messenger(Handler(replyThread.looper) { replies.add(Bundle(it.data)); true })
        val extras = Bundle().apply {
            putInt("removeSource", removeSource)
            putParcelable("messenger", messenger)
        }
        val isShow = RuntimeEnvironment.getApplication().contentResolver
            .call(uri, "showRemoveGroupCardDialog", null, extras)!!.getBoolean("isShow")
        // The dialog is shown through the main looper, so this idle makes it visible before the
        // caller looks for it.
        shadowOf(Looper.getMainLooper()).idle()
        return isShow
    }

    @Test
    fun confirmingTheRemoveDialogAsksTheLauncherToRemoveTheCard() {
        // With overlay permission granted the dialog is shown and isShow is true; the next test
        // shows false without it.
        ShadowSettings.setCanDrawOverlays(true)
        assertTrue(showDialog(removeSource = 1))
        // single() fails unless exactly one registered dialog is showing.
        val dialog = DialogRegistry.dialogs.single { it.isShowing }

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Waits up to 5 s for the launcher call made after confirming; !! fails if none arrives.
        val request = launcher.calls.poll(5, TimeUnit.SECONDS)!!
        assertEquals("requestRemoveBreenoUsCard" to 1, request.first to request.second!!.getInt("removeSource"))
        // The isRemoved reply comes from Recorder's answer, passed back through the messenger.
        assertEquals(true, replies.poll(5, TimeUnit.SECONDS)?.getBoolean("isRemoved"))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun withoutOverlayPermissionOrAfterCancelNothingIsRemoved() {
        ShadowSettings.setCanDrawOverlays(false)
        // Without the permission the call answers false and no dialog is shown.
        assertFalse(showDialog(removeSource = 1))
        assertTrue(DialogRegistry.dialogs.none { it.isShowing })

        ShadowSettings.setCanDrawOverlays(true)
        assertTrue(showDialog(removeSource = 4))
        val dialog = DialogRegistry.dialogs.single { it.isShowing }
        // Cancelling closes the dialog without calling the launcher, which the final poll of this
        // test checks.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)

        // The launcher may also take the dialog away itself.
        assertTrue(showDialog(removeSource = 1))
        // removeGroupCardDialog takes no extras and closes the shown dialog.
        RuntimeEnvironment.getApplication().contentResolver.call(uri, "removeGroupCardDialog", null, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(DialogRegistry.dialogs.none { it.isShowing })
        // The short poll shows that no launcher call came from the cancelled dialog or from the
        // one the launcher closed.
        assertNull(launcher.calls.poll(200, TimeUnit.MILLISECONDS))
    }

    @Test
    fun anUninstalledCardIsRecordedAndTurnsTheSuggestionsOff() {
        // A second Recorder stands in for the suggestions' settings, so the master-switch call can
        // be read back.
        val advice = Robolectric.buildContentProvider(Recorder::class.java).create("com.oplus.advice.settings").get()
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val extras = Bundle().apply {
            putInt("uninstall_state", 1)
            putInt("from_source", 2)
        }

        assertTrue(resolver.call(uri, "set_group_card_uninstall_status", null, extras)!!.getBoolean("result"))

        // The uninstall state given in the extras, 1, is written to secure settings unchanged.
        assertEquals(1, Settings.Secure.getInt(resolver, "group_card_uninstall_state"))
        val call = advice.calls.poll(5, TimeUnit.SECONDS)!!
        // Recording the uninstall also sends a call that turns the suggestions' master switch off.
        assertEquals("set_advice_master_switch_enable" to false, call.first to call.second!!.getBoolean("enabled"))
    }

    @Test
    fun theGuideIsShownOverTheLauncher() {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        // The guide request answers success, and a registered dialog is showing once the looper
        // has run.
        assertTrue(resolver.call(uri, "showGroupCardGuideDialog", null, null)!!.getBoolean("success"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(DialogRegistry.dialogs.any { it.isShowing })
    }

    @Test
    fun aRemoveRequestWithoutAMessengerShowsNoDialogAndDoesNotCrash() {
        ShadowSettings.setCanDrawOverlays(true)
        val crashes = mutableListOf<Throwable>()
        val main = Thread.currentThread()
        val handler = main.uncaughtExceptionHandler
        // Exceptions that the main thread does not catch are collected here instead of ending the
        // test; the old handler is put back in finally.
        main.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            val extras = Bundle().apply { putInt("removeSource", 1) }
            // Without a messenger the call still answers isShow true, but no dialog is showing
            // afterwards.
            assertTrue(RuntimeEnvironment.getApplication().contentResolver
                .call(uri, "showRemoveGroupCardDialog", null, extras)!!.getBoolean("isShow"))
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            main.uncaughtExceptionHandler = handler
        }
        // Comparing with an empty list prints any collected throwables if the check fails.
        assertEquals(emptyList<Throwable>(), crashes)
        assertTrue(DialogRegistry.dialogs.none { it.isShowing })
    }
}
