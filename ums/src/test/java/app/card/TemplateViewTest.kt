/*
 * Checks that a tap on TemplateView's button reports an action event keyed by the button's level.
 * Before the page loads, the card info is set to the status-bar entrance, the notification_sm mode
 * and capsuleCoverCameraHole false. With that combination the host's first child is a
 * TemplateView, which the cast below relies on.
 */
package app.card

import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.View
import app.display.ensureExtraInfo
import app.widget.card.TemplateView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TemplateViewTest {

    @get:Rule
    val bundle = TemporaryFolder()

    /** A tap on the small status-bar card's button runs the action that the page gives the button's level. */
    @Test
    fun buttonTapRunsTheButtonsAction() {
        val page = """{"category":"capsule","actions":{"3:":{"uri":"app://open"}},"template":{"type":"div","attrs":{"id":"root"},
            "children":[{"type":"text","attrs":{"id":"title","level":"1:"}},{"type":"text","attrs":{"id":"sub","level":"2:"}},
            {"type":"button","attrs":{"id":"open","level":"3:"}}]}}"""
        val engine = cardEngine(bundle, "capsule", page, 23L) {
            it.cardInfo.category = "capsule"
            it.cardInfo.cardEntrance = GallaVel.CardEntrance.StatusBar
            it.cardInfo.cardMode = "notification_sm"
            // Runs before extraInfo is read with !!, which throws if extraInfo is still null.
            it.cardInfo.ensureExtraInfo()
            it.cardInfo.extraInfo!!["capsuleCoverCameraHole"] = false
        }
        engine.cardFrontend.loadCardPage("""{"ui_data":{"title":"Order ready","sub":"Counter 2"}}""", "", HashMap())
        shadowOf(Looper.getMainLooper()).idle()
        val events = mutableListOf<Pair<String, Bundle>>()
        // The listener is installed only after loading and idling, so the events list holds only
        // what the click produces.
        engine.host.statusChangeListener = StatusListener { id, data -> events.add(id to data) }

        val view = engine.host.getChildAt(0) as TemplateView
        view.findViewById<View>(IdRes.template_button)!!.performClick()

        // single fails the test if the click gave zero or more than one action event. Events of
        // other kinds are filtered out first.
        val action = events.single { it.first == ActionManager.EVENT_ACTION }.second
        assertEquals("3:", action.getString("key"))
    }
}
