/*
 * Tests ClickHelper.startMultistageActivity against Robolectric's package manager and its record
 * of started activities. Each test registers a resolvable action, then clicks with a list of
 * SeedlingActivityInfo entries and polls for the activity the helper starts. The second test fakes
 * the WeChat jump service with a Messenger that answers every request with a failure reply. It
 * checks that the helper then moves on to the next listed action. ClickHelper.release runs after
 * every test.
 */
package app.click

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import elveto.ElveToEventData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ClickHelperTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun release() = ClickHelper.release()

    /**
     * Adds a resolve entry for the action's intent, so the package manager finds an activity for
     * it.
     */
    private fun resolvable(action: String) = Intent(action).also {
        shadowOf(app.packageManager).addResolveInfoForIntent(it, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.test.card"; name = "Open" }
        })
    }

    /**
     * Polls up to 500 rounds. Each round idles the main looper, takes the next started activity if
     * there is one, and otherwise sleeps 20 ms. That allows about ten seconds in all, and the
     * method returns null if nothing starts. The sleep gives work on other threads time to post
     * back to the main looper.
     */
    private fun click(vararg infos: SeedlingActivityInfo): Intent? {
        ClickHelper.startMultistageActivity(
            ContextProxy(null, app), ElveToEventData("svc1", 4, 7), infos.toList(), null, null, null, "card1", false
        )
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    /** A card's flags take effect only behind FLAG_ENABLE, by name or number; else new task and clear top. */
    @Test
    fun cardFlagsApplyOnlyWhenEnabled() {
        resolvable("com.test.card.OPEN")
        // The flag string mixes names, spaces around the bars, and a plain number.
        val enabled = click(SeedlingActivityInfo("v", uri = "nativeapp://com.test.card.OPEN", flag = "FLAG_ENABLE | FLAG_ACTIVITY_SINGLE_TOP|268435456"))
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK, enabled?.flags)
        val notEnabled = click(SeedlingActivityInfo("v", uri = "nativeapp://com.test.card.OPEN", flag = "FLAG_ACTIVITY_SINGLE_TOP"))
        // Without FLAG_ENABLE the named SINGLE_TOP is dropped, and the result is NEW_TASK plus
        // CLEAR_TOP.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, notEnabled?.flags)
    }

    /**
     * A seedling card's mini-program link goes to the UMS's WeChat jump service through the framework's
     * context; the failed jump's answer reaches this helper, which starts the card's next action.
     */
    @Test
    fun failedWxJumpFallsBackToTheNextAction() {
        resolvable("com.test.card.OPEN")
        val requests = mutableListOf<Bundle>()
        // Handles each request on the main looper. The data is copied because a Message is
        // recycled once it has been handled. The reply carries what 101 and code -201, and echoes
        // the request's elveToId so it can be matched to the request.
        val service = Messenger(Handler(Looper.getMainLooper()) { msg ->
            requests.add(Bundle(msg.data))
            msg.replyTo.send(Message.obtain().apply {
                what = 101
                data = Bundle().apply {
                    putString("elveToId", msg.data.getString("elveToId"))
                    putInt("code", -201)
                }
            })
            true
        })
        // A bindService call with this action and package now connects to the fake Messenger's
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("oplus.intent.action.JUMP_WX_SERVICE").setPackage("com.oplus.garsatia.ums"),
            ComponentName("com.oplus.garsatia.ums", "WXJumpService"),
            service.binder,
        )
        ClickHelper.setContextProxy(ContextProxy(null, app))

        val started = click(
            SeedlingActivityInfo("v", uri = "wx://miniprogram?userName=gh_1&path=pages/home"),
            SeedlingActivityInfo("v", uri = "nativeapp://com.test.card.OPEN"),
        )

        assertEquals("wx://miniprogram?userName=gh_1&path=pages/home", requests.single().getString("wxUri"))
        // The 7 given as the third ElveToEventData argument in click comes back in the request as
        // wxAldeVik.
        assertEquals(7, requests.single().getInt("wxAldeVik"))
        // The started activity is the second entry's action, so the helper went on to it after the
        // failure reply.
        assertEquals("com.test.card.OPEN", started?.action)
    }
}
