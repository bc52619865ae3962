package app.card

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewSwitcher
import app.capsule.CapsuleView
import app.capsule.CapsuleView2
import app.capsule.CapsuleView3
import app.display.ensureExtraInfo
import app.ui.base.ModularView
import app.widget.card.NumberFlipView
import app.widget.card.SecondaryScreenTemplateView
import app.widget.card.SecondaryWidgetTemplateView
import app.widget.card.TemplateView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The host asks the template factory for the view that a card's entrance, mode and category call for. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TemplateViewFactoryTest {

    @get:Rule
    val bundle = TemporaryFolder()

    private fun load(category: String, page: String, data: String, setUp: (GallaVel.CardInfo2) -> Unit): CardEngine {
        val engine = cardEngine(bundle, category, page, 21L) { it.cardInfo.category = category; setUp(it.cardInfo) }
        engine.cardFrontend.loadCardPage(data, "", HashMap())
        shadowOf(Looper.getMainLooper()).idle()
        return engine
    }


    private val capsulePage = """{"category":"capsule","template":{"type":"div","attrs":{"id":"root"},"children":[
        {"type":"text","attrs":{"id":"title","level":"B"}},{"type":"text","attrs":{"id":"sub","level":"C"}}]}}"""

    private fun statusBar(coverCameraHole: Boolean): (GallaVel.CardInfo2) -> Unit = {
        it.cardEntrance = GallaVel.CardEntrance.StatusBar
        it.cardMode = "notification_sm"
        it.ensureExtraInfo()
        it.extraInfo!!["capsuleCoverCameraHole"] = coverCameraHole
    }

    /** A notification's modular card: the factory makes the modular view, which shows the card's data. */
    @Test
    fun notificationModularCardGetsTheModularView() {
        val engine = load("modular", """{"category":"modular","template":{"type":"div","attrs":{"id":"root"},"children":[
            {"type":"expanded","attrs":{"id":"F1"},"children":[{"type":"center","attrs":{"id":"center","category":"pickup-code"},"children":[
            {"type":"text","attrs":{"id":"code","level":"B1"}}]}]}]}}""", """{"ui_data":{"code":"A-1024"}}""") {}

        val view = engine.host.getChildAt(0)
        assertTrue(view is ModularView)
        assertEquals(view, engine.listener)
        assertTrue(findViews(view, TextView::class.java).any { it.text.toString() == "A-1024" })
    }

    /** A small status-bar card over the camera hole is the status-bar capsule: its title and subtitle show the card's data. */
    @Test
    fun statusBarCapsuleShowsTheNodesTitle() {
        val engine = load("capsule", capsulePage, """{"ui_data":{"title":"Order ready","sub":"Counter 2"}}""", statusBar(true))

        val capsule = engine.host.getChildAt(0)
        assertTrue(capsule is CapsuleView2)
        val shown = findViews(capsule, NumberFlipView::class.java).map { it.displayContent }
        assertTrue(shown.toString(), shown.containsAll(listOf("Order ready", "Counter 2")))
    }

    private fun update(engine: CardEngine, data: String) {
        engine.cardFrontend.updatePageData(data, null)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun titleSwitcher(engine: CardEngine) = findViews(engine.host, ViewSwitcher::class.java)
        .single { it.currentView is CapsuleView3 && (it.parent as View).id == R.id.leftContentWrapper }

    private fun titles(engine: CardEngine) =
        findViews(titleSwitcher(engine), NumberFlipView::class.java).map { it.displayContent }

    /** A capsule's new title comes in on the switcher's other view, as a full update of the shown capsule does. */
    @Test
    fun capsulesNewTitleComesInOnTheOtherView() {
        val engine = load("capsule", capsulePage, """{"ui_data":{"title":"Order ready"}}""", statusBar(true))
        val before = titleSwitcher(engine).displayedChild

        update(engine, """{"ui_data":{"title":"Order taken"}}""")

        assertEquals(1 - before, titleSwitcher(engine).displayedChild)
        assertTrue(titles(engine).toString(), titles(engine).contains("Order taken"))
    }

    /** A capsule that grew to fit a longer title still shows the titles that come after. */
    @Test
    fun capsuleShowsTheTitleAfterItGrew() {
        val engine = load("capsule", capsulePage, """{"ui_data":{"title":"Go"}}""", statusBar(true))
        update(engine, """{"ui_data":{"title":"Your order is ready at counter number twelve"}}""")
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))

        update(engine, """{"ui_data":{"title":"Done"}}""")

        assertTrue(titles(engine).toString(), titles(engine).contains("Done"))
    }

    /** A capsule title too long for its room fades out at its end: the fade takes the text away, it paints no black band. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun longCapsuleTitleFadesOutAtItsEnd() {
        val long = "Your order is ready at counter number twelve, please bring your receipt along"
        val engine = load("capsule", capsulePage, """{"ui_data":{"title":"$long"}}""", statusBar(true))
        val title = findViews(engine.host, NumberFlipView::class.java).first { long.startsWith(it.displayContent) && it.displayContent.length > 4 }
        assertTrue(title.displayContent, title.displayContent.length < long.length)

        title.measure(View.MeasureSpec.makeMeasureSpec(title.textWidth.toInt(), View.MeasureSpec.EXACTLY), 0)
        title.layout(0, 0, title.measuredWidth, title.measuredHeight)
        val bitmap = Bitmap.createBitmap(title.width, title.height, Bitmap.Config.ARGB_8888)
        title.draw(Canvas(bitmap))
        assertTrue(Color.alpha(bitmap.getPixel(title.width - 1, title.height / 2)) < 128)
    }

    /** A title before the icon lays the capsule's leading side out title first (its display type "T_BA"). */
    @Test
    fun capsuleSideFollowsItsSlotsOrder() {
        val engine = load("capsule", """{"category":"capsule","template":{"type":"div","attrs":{"id":"root"},"children":[
            {"type":"text","attrs":{"id":"title","level":"B"}},{"type":"image","attrs":{"id":"icon","level":"A","value":""}}]}}""",
            """{"ui_data":{"title":"Order ready"}}""", statusBar(true))

        val side = findViews(engine.host, LinearLayout::class.java).single { it.id == R.id.leftContentWrapper }
        // The icon's picture loads off the main thread before the capsule shows.
        repeat(500) { if (side.childCount == 0) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() } }
        val shown = (0 until side.childCount).map { (side.getChildAt(it) as ViewSwitcher).currentView.javaClass }
        assertEquals(listOf(CapsuleView3::class.java, CapsuleView::class.java), shown)
    }

    /** Away from the camera hole the small status-bar card is the plain template card; a square one over it gets no view; a medium one is the secondary screen's card. */
    @Test
    fun statusBarSmallCardPicksByCameraHoleAndCategory() {
        assertTrue(load("capsule", capsulePage, "{}", statusBar(false)).host.getChildAt(0) is TemplateView)
        val square = load("square", capsulePage, "{}", statusBar(true))
        assertNull(square.listener)
        assertEquals(0, square.host.childCount)
        assertTrue(load("general", capsulePage, "{}") { statusBar(false)(it); it.cardMode = "notification_md" }.listener is SecondaryScreenTemplateView)
    }

    /** A status-bar 1x1 widget card is a 50 dp square centred in its host. */
    @Test
    fun widgetCardIsAFixedCentredSquare() {
        val engine = load("widget", capsulePage, "{}") {
            it.cardEntrance = GallaVel.CardEntrance.StatusBar
            it.cardMode = "widget_1*1"
        }

        val view = engine.host.getChildAt(0)
        assertTrue(view is SecondaryWidgetTemplateView)
        val params = view.layoutParams as FrameLayout.LayoutParams
        val side = ViewStyleUtils.dpToPx(view.context, 50f)
        assertEquals(listOf(side, side, Gravity.CENTER), listOf(params.width, params.height, params.gravity))
    }
}
