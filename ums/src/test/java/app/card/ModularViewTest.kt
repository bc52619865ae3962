package app.card

import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.base.ModularView
import com.oplus.ule.lite.customview.CustomProgressView.LineCircleProgressView
import com.oplus.ule.lite.customview.modularview.widget.LevelDView
import org.junit.Assert.assertEquals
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
class ModularViewTest {

    @get:Rule
    val bundle = TemporaryFolder()

    /** A modular card: a switches leading row, a pickup-code centre, and the lock-screen capsule's title, subtitle and toggle. */
    private val page = """{"category":"modular","actions":{"capBtn":{"uri":"app://toggle"}},
        "template":{"type":"div","attrs":{"id":"root"},"children":[
        {"type":"expanded","attrs":{"id":"F1"},"children":[
          {"type":"leading","attrs":{"id":"lead","category":"switches"}},
          {"type":"center","attrs":{"id":"center","category":"pickup-code"},"children":[
            {"type":"text","attrs":{"id":"code","level":"B1"}},
            {"type":"text","attrs":{"id":"place","level":"C1"}}]}]},
        {"type":"text","attrs":{"id":"capTitle","level":"B"}},
        {"type":"text","attrs":{"id":"capSub","level":"C"}},
        {"type":"button","attrs":{"id":"capBtn","level":"A0","type":"toggle","bgColor":"#FF0000","darkBgColor":"#0000FF"}}]}}"""

    private fun render(): Pair<CardEngine, ModularView> {
        val engine = cardEngine(bundle, "modular", page, 9L) { it.cardInfo.category = "modular" }
        val view = ModularView(engine.context, engine.host.instanceId, GallaVel.CardEntrance.Notification)
        engine.listener = view
        engine.cardFrontend.loadCardPage(
            """{"ui_data":{"code":"A-1024","place":"Gate 3","capTitle":"Order ready","capSub":"Counter 2"}}""", "", HashMap())
        shadowOf(Looper.getMainLooper()).idle()
        return engine to view
    }


    /** A modular card of one [section] (a centre or a trailing), shown with [data]. */
    private fun renderSection(section: String, data: String, update: String? = null): ModularView {
        val engine = cardEngine(bundle, "modular", """{"category":"modular","template":{"type":"div","attrs":{"id":"root"},
            "children":[{"type":"expanded","attrs":{"id":"F1"},"children":[$section]}]}}""", 9L) { it.cardInfo.category = "modular" }
        val view = ModularView(engine.context, engine.host.instanceId, GallaVel.CardEntrance.Notification)
        engine.listener = view
        engine.cardFrontend.loadCardPage(data, "", HashMap())
        shadowOf(Looper.getMainLooper()).idle()
        update?.let { engine.cardFrontend.updatePageData(it, null); shadowOf(Looper.getMainLooper()).idle() }
        return view
    }

    private fun texts(view: View) = findViews(view, TextView::class.java).map { it.text.toString() }

    /** The card's data reaches the modules its sections name, the leading row above the centre: the pickup code and its place. */
    @Test
    fun modularCardShowsItsModules() {
        val (engine, view) = render()

        assertEquals(view, engine.host.getChildAt(0))
        val sections = view.getChildAt(1) as ViewGroup
        assertEquals(2, sections.childCount)
        assertEquals(3, findViews(sections.getChildAt(1), LevelDView::class.java).size)
        assertTrue(texts(view).toString(), texts(view).containsAll(listOf("A-1024", "Gate 3")))
    }

    /** The notification's lock-screen capsule shows the card's title and subtitle; its toggle runs the card's action. */
    @Test
    fun lockScreenCapsuleShowsTheCardAndRunsItsOperate() {
        val (engine, view) = render()
        val events = mutableListOf<Pair<String, Bundle>>()
        engine.host.statusChangeListener = StatusListener { id, data -> events.add(id to data) }

        val capsule = view.getLockScreenCapsuleView(false, 0)!!
        assertEquals(listOf("Counter 2", "Order ready"), texts(capsule).sorted())
        val toggle = findViews(capsule, com.airbnb.lottie.LottieAnimationView::class.java).single()
        toggle.performClick()
        val action = events.single { it.first == ActionManager.EVENT_ACTION }.second
        assertEquals("capBtn", action.getString("key"))
    }

    /** On a dark capsule the operate takes its dark colour: the host's dark flag rebuilds the capsule in that mode. */
    @Test
    fun darkCapsuleTakesTheOperatesDarkColour() {
        val (_, view) = render()
        val capsule = view.getLockScreenCapsuleView(false, 0)!!
        fun toggleColour() = (findViews(capsule, com.airbnb.lottie.LottieAnimationView::class.java).single()
            .background as android.graphics.drawable.ColorDrawable).color

        assertEquals(android.graphics.Color.RED, toggleColour())
        view.setLockScreenCapsuleProperty("isDark", true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(android.graphics.Color.BLUE, toggleColour())
    }

    /** A mirror centre with a title but no C2 or footer texts shows its title. */
    @Test
    fun mirrorCentreWithOnlyATitleShowsIt() {
        val view = renderSection("""{"type":"center","attrs":{"id":"center","category":"mirror1"},
            "children":[{"type":"text","attrs":{"id":"title","level":"C1"}}]}""",
            """{"ui_data":{"title":"Gate 3"}}""")

        assertTrue(texts(view).toString(), texts(view).contains("Gate 3"))
    }

    /** A mirror centre whose title an update moves from B1 to C1 shows it under C1 only. */
    @Test
    fun mirrorCentreHidesTheSlotAnUpdateLeavesEmpty() {
        val view = renderSection("""{"type":"center","attrs":{"id":"center","category":"mirror"},
            "children":[{"type":"text","attrs":{"id":"title","level":"B1"}}]}""",
            """{"ui_data":{"title":"Gate 3"}}""", """{"ui_data":{"title":{"level":"C1","value":"Gate 4"}}}""")

        fun shown(v: View): Boolean = v === view || v.visibility == View.VISIBLE && shown(v.parent as View)
        assertEquals(listOf("Gate 4"), findViews(view, TextView::class.java).filter(::shown).map { it.text.toString() }.filter { it.isNotEmpty() })
    }

    /** A switches row that a second page load gave new text keeps it when the row's width changes afterwards. */
    @Test
    fun switchesRowKeepsAReloadAcrossAWidthChange() {
        val engine = cardEngine(bundle, "modular", """{"category":"modular","template":{"type":"div","attrs":{"id":"root"},
            "children":[{"type":"expanded","attrs":{"id":"F1"},"children":[{"type":"leading","attrs":{"id":"lead","category":"switches"},
            "children":[{"type":"text","attrs":{"id":"state","level":"C10"}}]}]}]}}""", 9L) { it.cardInfo.category = "modular" }
        val view = ModularView(engine.context, engine.host.instanceId, GallaVel.CardEntrance.Notification)
        engine.listener = view
        for (state in listOf("On", "Off")) {
            engine.cardFrontend.loadCardPage("""{"ui_data":{"state":"$state"}}""", "", HashMap())
            shadowOf(Looper.getMainLooper()).idle()
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        view.layout(0, 0, 400, view.measuredHeight)
        shadowOf(Looper.getMainLooper()).idle()

        fun shown(v: View): Boolean = v === view || v.visibility == View.VISIBLE && shown(v.parent as View)
        assertEquals(listOf("Off"), findViews(view, TextView::class.java).filter(::shown).map { it.text.toString() }.filter { it.isNotEmpty() })
    }

    /** An alarm time the progress cannot read leaves the progress full; the trailing still shows its label. */
    @Test
    fun progressTextWithAnUnreadableAlarmTimeStillShowsItsLabel() {
        val view = renderSection("""{"type":"trailing","attrs":{"id":"trail","category":"progress-text","divider":"false",
            "alarmTime":"07:30"},"children":[{"type":"text","attrs":{"id":"label","level":"C25"}}]}""",
            """{"ui_data":{"label":"Wake up"}}""")

        assertTrue(texts(view).toString(), texts(view).contains("Wake up"))
    }

    /** A progress trailing whose update changes only its percent draws the new percent. */
    @Test
    fun progressTrailingDrawsAnUpdatedPercent() {
        val view = renderSection("""{"type":"trailing","attrs":{"id":"trail","category":"progress"},
            "children":[{"type":"progress","attrs":{"id":"D13","step":"2","currentStep":"1","color":"#FF0000","bgColor":"#00FF00"}}]}""",
            """{"ui_data":{"D13":{"percent":"40"}}}""", """{"ui_data":{"D13":{"percent":"60"}}}""")

        assertEquals(60, findViews(view, LineCircleProgressView::class.java).single().currentStepPercent)
    }
}
