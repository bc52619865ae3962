/*
 * Renders cards through GeneralTemplateView under Robolectric and checks that texts from the
 * loaded data reach the view tree. Each test builds a card engine from a page template, makes the
 * view the engine's listener, loads the page data, and advances the main looper. It then gathers
 * every TextView's text with findViews and asserts on the result.
 */
package app.card

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.widget.card.GeneralTemplateView
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GeneralTemplateViewTest {

    /**
     * The rule makes a new folder before each test and deletes it afterwards. cardEngine takes it
     * as its first argument.
     */
    @get:Rule
    val bundle = TemporaryFolder()


    /** A card of no listed category: its title and subtitle levels are shown by the general template view. */
    @Test
    fun generalTemplateShowsItsTexts() {
        val engine = cardEngine(bundle, "general", """{"category":"general","template":{"type":"div","attrs":{"id":"root"},
            "children":[{"type":"text","attrs":{"id":"title","level":"1:"}},{"type":"text","attrs":{"id":"sub","level":"2:"}}]}}""", 12L)
        val view = GeneralTemplateView(engine.context, engine.host.instanceId)
        // The view becomes the listener before loadCardPage, so it is in place to receive what the
        // load produces.
        engine.listener = view
        engine.cardFrontend.loadCardPage("""{"ui_data":{"title":"Flight CA123","sub":"Gate 12"}}""", "", HashMap())
        // idleFor moves the main looper's clock forward two seconds. This runs tasks posted with
        // delays up to that long, not only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))

        val texts = findViews(view, TextView::class.java).map { it.text.toString() }
        // The list of texts is the failure message, so a failing run shows which texts were found.
        // containsAll ignores order and any extra texts.
        assertTrue(texts.toString(), texts.containsAll(listOf("Flight CA123", "Gate 12")))
    }

    /** The old layout's footer shows its text beside the card's image, on a card that gives no footer image of its own. */
    @Test
    fun oldLayoutFooterShowsItsTextBesideTheCardsImage() {
        val engine = cardEngine(bundle, "general", """{"category":"general","template":{"type":"div","attrs":{"id":"root"},
            "children":[{"type":"image","attrs":{"id":"icon","level":"0:","value":"icon.png"}},{"type":"text","attrs":{"id":"title","level":"1:"}},
            {"type":"text","attrs":{"id":"foot","level":"2-1:"}}]}}""", 13L)
        val view = GeneralTemplateView(engine.context, engine.host.instanceId)
        engine.listener = view
        engine.cardFrontend.loadCardPage("""{"ui_data":{"title":"Flight CA123","foot":"Boarding 10:20"}}""", "", HashMap())
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))

        val texts = findViews(view, TextView::class.java).map { it.text.toString() }
        // Only the footer text is checked. Nothing is asserted about the image shown beside it.
        assertTrue(texts.toString(), texts.contains("Boarding 10:20"))
    }
}
