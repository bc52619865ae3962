/*
 * Tests the fallback of ClickHelper.startMultistageActivity for a card whose first action is a
 * mini-program link and whose second is a native intent. The link goes to a bound jump service as
 * a Message. When the service's reply signals failure, or the bind is refused, the second action's
 * intent is started instead. Robolectric stands in for the package manager, the bound service and
 * the activity starter.
 */
package card.click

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
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WxJumpClickTest {

    /**
     * A click on a card whose first action is a whitelisted mini-program link goes to the app's
     * WeChat jump service; when the service answers that the jump failed, the card's next action
     * is started instead.
     */
    @Test
    fun failedWxJumpFallsBackToTheCardsNextIntent() {
        val app = RuntimeEnvironment.getApplication()
        val fallback = Intent("com.test.card.OPEN")
        shadowOf(app.packageManager).addResolveInfoForIntent(fallback, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.test.card"; name = "Open" }
        })
        val requests = mutableListOf<Bundle>()
        // Fake jump service on the main looper. It copies msg.data, because the Message is
        // recycled once it is handled. It then replies through msg.replyTo with what 101, the same
        // elveToId and code -201, which this test expects to be taken as a failed jump.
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
        // Routes the bind for the jump action in the app's own package to this Messenger's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("oplus.intent.action.JUMP_WX_SERVICE").setPackage(app.packageName),
            ComponentName(app.packageName, "com.oplus.ums.common.wxjump.WXJumpService"),
            service.binder,
        )
        val infos = listOf(
            SeedlingActivityInfo("view", uri = "wx://miniprogram?userName=gh_1&path=pages/home/detail"),
            SeedlingActivityInfo("view", uri = "nativeapp://com.test.card.OPEN"),
        )

        // The third value of ElveToEventData, 7, is what the request must carry as wxAldeVik. The
        // whitelist entry's uri is a prefix of the card's link, not equal to it.
        ClickHelper.startMultistageActivity(
            ContextProxy(null, app), ElveToEventData("svc1", 4, 7), infos, null, null, null, "card1",
            """[{"uri":"wx://miniprogram?userName=gh_1&path=pages/home"}]""",
        )
        var started: Intent? = null
        // Polls up to 100 times, 20 ms apart, because the reply and the fallback start arrive
        // asynchronously.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            started = shadowOf(app).nextStartedActivity
            if (started != null) break
            Thread.sleep(20)
        }

        // Exactly one request was sent, and it carries the card's full link rather than the
        // whitelist entry.
        assertEquals(1, requests.size)
        assertEquals("wx://miniprogram?userName=gh_1&path=pages/home/detail", requests[0].getString("wxUri"))
        assertEquals(7, requests[0].getInt("wxAldeVik"))
        assertEquals("com.test.card.OPEN", started?.action)
    }

    /** When the system refuses to bind the WeChat jump service, the card's next action is started instead. */
    @Test
    fun refusedWxJumpServiceFallsBackToTheCardsNextIntent() {
        val app = RuntimeEnvironment.getApplication()
        val fallback = Intent("com.test.card.OPEN")
        shadowOf(app.packageManager).addResolveInfoForIntent(fallback, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.test.card"; name = "Open" }
        })
        // Makes the bind for the jump action fail, so here the fallback must follow from the
        // refusal, with no reply at all.
        shadowOf(app).declareActionUnbindable("oplus.intent.action.JUMP_WX_SERVICE")
        val infos = listOf(
            SeedlingActivityInfo("view", uri = "wx://miniprogram?userName=gh_1&path=pages/home/detail"),
            SeedlingActivityInfo("view", uri = "nativeapp://com.test.card.OPEN"),
        )

        ClickHelper.startMultistageActivity(
            ContextProxy(null, app), ElveToEventData("svc1", 4, 7), infos, null, null, null, "card1",
            """[{"uri":"wx://miniprogram?userName=gh_1&path=pages/home"}]""",
        )
        var started: Intent? = null
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            started = shadowOf(app).nextStartedActivity
            if (started != null) break
            Thread.sleep(20)
        }

        assertEquals("com.test.card.OPEN", started?.action)
    }
}
