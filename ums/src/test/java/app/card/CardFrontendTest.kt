/*
 * Checks that a lite card's page and data, loaded through its engine's card frontend, become views
 * in the card's host. Most tests build an engine with cardEngine, give it a LiteWidgetTemplateView
 * as listener, and call loadCardPage or updatePageData. They then idle the main looper so the
 * posted work runs, and inspect the host's views, its load result or the events its status
 * listener records. The last two tests build the bundle by hand and drive it through an
 * EngineViewProxy with a GallaVelClient and a LiteEngine. Each test gets fresh folders from the
 * bundle rule.
 */
package app.card

import android.app.Application
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.oplus.ule.lite.components.CircleCloseProgressView
import com.oplus.ule.lite.customview.LiteWidgetTemplateView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class CardFrontendTest {

    /**
     * JUnit makes a new temporary folder for each test and deletes it afterwards. cardEngine takes
     * a new subfolder on each call, so two engines in one test do not share files.
     */
    @get:Rule
    val bundle = TemporaryFolder()

    /**
     * A root div holding a widget "ring" (range 0 to 100, progress shown) with a text "label"
     * inside it. Tests rename "ring" or splice an actions map into this string, so changing the
     * ids or the opening category key breaks them.
     */
    private val page = """{"category":"general","template":{"type":"div","attrs":{"id":"root"},"children":[
        {"type":"widget","attrs":{"id":"ring","min":"0","max":"100","showProgress":"true"},"children":[
          {"type":"text","attrs":{"id":"label"}}]}]}}"""

    /**
     * Builds a general card for instance 7 whose page is written to pageFile. Its listener is a
     * 100 by 100 widget template view bound to the same instance id. Tests that need another
     * listener replace it after this returns.
     */
    private fun engine(pageFile: String, pageJson: String): CardEngine {
        val engine = cardEngine(bundle, "general", pageJson, 7L, pageFile)
        engine.listener = LiteWidgetTemplateView(engine.context, 100, 100, engine.host.instanceId, null)
        return engine
    }

    /** A card's page and data, loaded by its frontend, are drawn as views in the card's host. */
    @Test
    fun pageIsRenderedWithItsDataIntoTheHost() {
        val engine = engine("main.json", page)
        // The third argument is an empty map, and the data gives the ring a value and the label
        // its text.
        val result = engine.cardFrontend.loadCardPage(
            """{"ui_data":{"ring":{"value":"40"},"label":"40%"}}""", "", HashMap())
        // Runs the work that loadCardPage posted to the main looper; the views and the host's load
        // result are checked only after it.
        shadowOf(Looper.getMainLooper()).idle()

        // Loading reports PENDING right away, while the host's last load result reads "OK" once
        // the posted work has run.
        assertEquals(CardFrontend.ResultCode2.PENDING, result.resultCode)
        assertEquals("OK", engine.host.lastLoadResult)
        val template = engine.listener as View
        // The listener's view is the host's first child, so the template is what the host shows.
        assertEquals(template, engine.host.getChildAt(0))
        assertEquals(1, findViews(template, CircleCloseProgressView::class.java).size)
        assertEquals(listOf("40%"), findViews(template, TextView::class.java).map { it.text.toString() })

        // The update carries only the label, so only the text is expected to change.
        engine.cardFrontend.updatePageData("""{"ui_data":{"label":"55%"}}""", null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("55%"), findViews(template, TextView::class.java).map { it.text.toString() })
    }

    /** The widget's ring, measured to its content within a bound, takes its card's size. */
    @Test
    fun ringMeasuredToItsContentTakesTheCardsSize() {
        val engine = engine("main.json", page)
        engine.cardFrontend.loadCardPage("""{"ui_data":{"ring":{"value":"40"}}}""", "", HashMap())
        shadowOf(Looper.getMainLooper()).idle()

        val ring = findViews(engine.listener as View, CircleCloseProgressView::class.java).single()
        // An AT_MOST bound of 500 px leaves the ring free to be smaller. The expected width is the
        // 100 dp card width given to the listener, turned into pixels.
        val bound = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST)
        ring.measure(bound, bound)
        assertEquals(ViewStyleUtils.dpToPx(ring.context, 100f), ring.measuredWidth)
    }

    /** A click on a node with an action hands the page's action to the host; a node without one stays disabled. */
    @Test
    fun clickReachesTheHostAsThePageAction() {
        val withAction = page.replaceFirst("{\"category\":\"general\",", "{\"category\":\"general\",\"actions\":{\"ring\":{\"uri\":\"app://open\"}},")
        val engine = engine("main.json", withAction)
        val events = mutableListOf<Pair<String, android.os.Bundle>>()
        // Records every status event with its bundle. The action event is expected to carry the
        // node id under "key" and the action as JSON under "action".
        engine.host.statusChangeListener = StatusListener { id, data -> events.add(id to data) }
        engine.cardFrontend.loadCardPage("""{"ui_data":{"ring":{"value":"40"}}}""", "", HashMap())
        shadowOf(Looper.getMainLooper()).idle()

        val template = engine.listener as View
        assertTrue(template.isEnabled)
        template.performClick()
        val action = events.single { it.first == ActionManager.EVENT_ACTION }.second
        assertEquals("ring", action.getString("key"))
        assertEquals("app://open", org.json.JSONObject(action.getString("action")!!).getString("uri"))

        // A second engine on other.json whose ids read "dial". This page has no actions map at
        // all, so its template is expected to stay disabled.
        val other = engine("other.json", page.replace("\"ring\"", "\"dial\""))
        other.cardFrontend.loadCardPage("""{"ui_data":{"dial":{"value":"40"}}}""", "", HashMap())
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse((other.listener as View).isEnabled)
    }

    /** A tap on a widget without a middle node hands the page's action to the host. */
    @Test
    fun tapOnWidgetWithoutMiddleReachesTheHost() {
        // Here the widget has no text child, unlike the shared page; the tap below must still
        // reach the action.
        val engine = engine("main.json", """{"category":"general","actions":{"ring":{"uri":"app://open"}},
            "template":{"type":"div","attrs":{"id":"root"},"children":[
            {"type":"widget","attrs":{"id":"ring","min":"0","max":"100","showProgress":"true"}}]}}""")
        val events = mutableListOf<String>()
        engine.host.statusChangeListener = StatusListener { id, _ -> events.add(id) }
        engine.cardFrontend.loadCardPage("""{"ui_data":{"ring":{"value":"40"}}}""", "", HashMap())
        shadowOf(Looper.getMainLooper()).idle()

        val template = engine.listener as View
        // A down and then an up at (10, 10), both at time 0, make one tap on the template.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            template.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, action, 10f, 10f, 0))
        }
        // Other events may come through; exactly one of them is expected to be the action event.
        assertEquals(listOf(ActionManager.EVENT_ACTION), events.filter { it == ActionManager.EVENT_ACTION })
    }

    /** A general card's title and message slots are shown by the general card view. */
    @Test
    fun generalCardShowsItsTexts() {
        val engine = engine("main.json", """{"category":"general","template":{"type":"div","attrs":{"id":"root"},
            "children":[{"type":"text","attrs":{"id":"1-1:"}},{"type":"text","attrs":{"id":"2-2:"}}]}}""")
        // The general template type and a GeneralCardView replace the widget template view set by
        // the engine helper.
        engine.host.cardInfo.templateType = "general"
        engine.listener = app.widget.card.GeneralCardView(engine.context, engine.host.instanceId)
        engine.cardFrontend.loadCardPage("""{"ui_data":{"1-1:":"Flight CA123","2-2:":"Gate 12"}}""", "", HashMap())
        // Advances the looper's clock by two seconds, so work posted with a delay up to then also
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))

        val texts = findViews(engine.listener as View, TextView::class.java).map { it.text.toString() }
        assertTrue(texts.toString(), texts.containsAll(listOf("Flight CA123", "Gate 12")))
    }

    /** A general card's lottie plays only the part of its file between the page's start and end times. */
    @Test
    fun lottiePlaysBetweenItsStartAndEndTimes() {
        // A lottie file at 30 frames per second running from frame 0 to frame 120.
        val file = bundle.newFile("anim.json").apply { writeText("""{"v":"5.7.4","fr":30,"ip":0,"op":120,"w":10,"h":10,"layers":[]}""") }
        // startTime 1 and endTime 3 are seconds: at 30 frames per second they give frames 30 and
        // 90, which the assertion below expects.
        val engine = engine("main.json", """{"category":"general","template":{"type":"div","attrs":{"id":"root"},"children":[
            {"type":"lottie","attrs":{"id":"3:","value":"${file.path}","startTime":"1","endTime":"3"}}]}}""")
        engine.host.cardInfo.templateType = "general"
        engine.listener = app.widget.card.GeneralCardView(engine.context, engine.host.instanceId)
        engine.cardFrontend.loadCardPage("{}", "", HashMap())
        val lottie = findViews(engine.listener as View, com.airbnb.lottie.LottieAnimationView::class.java).single()
        // The file is read off the main thread before the view takes it.
        repeat(500) { if (lottie.composition == null) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() } }

        assertEquals(listOf(30, 90), listOf(lottie.minFrame.toInt(), lottie.maxFrame.toInt()))
    }

    /** Data that turns the card to a page its bundle lacks is refused, and the caller hears of it. */
    @Test
    fun dataForAPageTheCardLacksIsRefused() {
        val engine = engine("main.json", page)
        engine.cardFrontend.loadCardPage("""{"ui_data":{"ring":{"value":"40"},"label":"40%"}}""", "", HashMap())
        shadowOf(Looper.getMainLooper()).idle()

        // The options name a page id "other" that the bundle has no page for, so the update is
        // refused with BUNDLE_PATH_INVALID.
        val result = engine.cardFrontend.updatePageData("""{"ui_data":{"label":"55%"},"options":{"pageId":"other"}}""", null)
        assertEquals(CardFrontend.ResultCode2.BUNDLE_PATH_INVALID, result.resultCode)
    }

    /** A page that is not JSON is refused and nothing is drawn. */
    @Test
    fun brokenPageIsRefused() {
        // The page file's text does not parse as JSON.
        val engine = engine("main.json", "not a page")
        val result = engine.cardFrontend.loadCardPage("""{"ui_data":{}}""", "", HashMap())
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(CardFrontend.ResultCode2.PAGE_INVALID, result.resultCode)
        // The refused page leaves the host with no child views at all.
        assertEquals(0, engine.host.childCount)
    }

    /** A seedling host that asks for the parsed tree gets the page's nodes with the data bound to them. */
    @Test
    fun treeOfThePageIsReported() {
        val engine = engine("main.json", """{"category":"general","template":{"type":"div","attrs":{"id":"root"},
            "children":[{"type":"text","attrs":{"id":"1-1:"}}]}}""")
        // This flag in the card's extra info asks for the parsed tree.
        engine.host.cardInfo.extraInfo = mutableMapOf("needTreeNodeParsedData" to true)
        engine.cardFrontend.loadCardPage("""{"ui_data":{"1-1:":"40%"}}""", "", HashMap())
        shadowOf(Looper.getMainLooper()).idle()

        // Parses the page again with new data and a callback that does nothing. The returned tree
        // is expected to carry the new 41% and not the 40% loaded before.
        val tree = engine.cardFrontend.parseAndUpdatePage(object : ImageLoadCallback {
            override fun onLoadFinish(drawable: android.graphics.drawable.Drawable?) {}
            override fun onLoadFailed() {}
            override fun onDrawableReady(drawable: android.graphics.drawable.Drawable?) {}
        }, """{"ui_data":{"1-1:":"41%"}}""").loadResult

        assertEquals("general", tree.category)
        assertEquals("root", tree.rootNode.id)
        val text = tree.rootNode.children.single()
        assertEquals("1-1:", text.id)
        assertEquals("41%", text.attributes["text"])
    }

    /** An image that only the card's host holds is asked of the seedling's client, and its bytes are drawn. */
    @Test
    fun hostImageIsFetchedThroughTheSeedlingsClient() {
        // The bundle is written by hand here, because this test loads it through an
        // EngineViewProxy and not through cardEngine.
        val dir = bundle.newFolder()
        java.io.File(dir, "config.json").writeText("""{"runtimeFile":"main.json","category":"general"}""")
        java.io.File(dir, "main.json").writeText(page)
        // The image bytes that the client hands back for any request.
        val png = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")
        val asked = mutableListOf<String?>()
        // A client that records each image source asked of it and answers at once with the bytes.
        // Its other callbacks do nothing, and it refuses every blur request.
        val host = object : app.gallavel.GallaVelClient {
            override val viewTag = "card"
            override fun onRequestImageData(src: String?, callback: app.gallavel.ImageDataCallback?) {
                asked += src
                callback?.onResult(png)
            }
            override fun onSendDeepLinkEvent(info: app.gallavel.DeeplinkInfo?, view: View?) {}
            override fun onLoadPageFailed(reason: String?, errorCode: Int, ctx: String?) {}
            override fun sendDeepLinkEvents(deeplinkInfoList: List<app.gallavel.DeeplinkInfo?>?, view: View?) {}
            override fun onSendMessageEvent(messageInfo: app.gallavel.MessageEventInfo?) {}
            override fun onReadyToDrawFirstFrame(ctx: String?) {}
            override fun onFirstFrame(ctx: String?, view: View?) {}
            override fun onRequestBlur(view: View, whetherBlur: Boolean, extras: Map<String, Any>?) = false
        }
        // A proxy for the lite engine type with view tag "card", whose client is a LiteEngine
        // around the host.
        val proxy = app.gallavel.EngineViewProxy(seedling.EngineType.LITE, org.robolectric.RuntimeEnvironment.getApplication(), "card")
        proxy.setClient(app.gallavel.LiteEngine(host, { _, _ -> }, "card"))
        proxy.loadWithData(dir.path, """{"ui_data":{"ring":{"value":"40"}}}""", null)
        var drawn: android.graphics.drawable.Drawable? = null
        // Asks the proxy's engine for "@drawable/icon" at size 0 by 0 with no target view. The
        // callback keeps the drawable it gets.
        proxy.hostView.engine!!.imageLoader.loadImageWithoutView("@drawable/icon", 0, 0, { _, d -> drawn = d }, null)
        // Idles and sleeps 20 ms at a time for at most five seconds, until the drawable arrives.
        val end = System.currentTimeMillis() + 5_000
        while (drawn == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        // The client is asked exactly once, and for the same source that was loaded.
        assertEquals(listOf("@drawable/icon"), asked)
        assertTrue(drawn != null)
    }

    /** A view whose seedling asked for the parsed data still draws new data, and the seedling hears of the update once. */
    @Test
    fun viewWithAParseCallbackDrawsNewDataAndReportsItOnce() {
        val dir = bundle.newFolder()
        java.io.File(dir, "config.json").writeText("""{"runtimeFile":"main.json","category":"general"}""")
        java.io.File(dir, "main.json").writeText(page)
        val host = object : app.gallavel.GallaVelClient {
            override val viewTag = "card"
            override fun onRequestImageData(src: String?, callback: app.gallavel.ImageDataCallback?) {}
            override fun onSendDeepLinkEvent(info: app.gallavel.DeeplinkInfo?, view: View?) {}
            override fun onLoadPageFailed(reason: String?, errorCode: Int, ctx: String?) {}
            override fun sendDeepLinkEvents(deeplinkInfoList: List<app.gallavel.DeeplinkInfo?>?, view: View?) {}
            override fun onSendMessageEvent(messageInfo: app.gallavel.MessageEventInfo?) {}
            override fun onReadyToDrawFirstFrame(ctx: String?) {}
            override fun onFirstFrame(ctx: String?, view: View?) {}
            override fun onRequestBlur(view: View, whetherBlur: Boolean, extras: Map<String, Any>?) = false
        }
        // Records the second argument that the LiteEngine passes to its lambda on each update.
        val updates = mutableListOf<Boolean>()
        val proxy = app.gallavel.EngineViewProxy(seedling.EngineType.LITE, org.robolectric.RuntimeEnvironment.getApplication(), "card")
        proxy.setClient(app.gallavel.LiteEngine(host, { _, ok -> updates += ok }, "card"))
        proxy.loadWithData(dir.path, """{"ui_data":{"ring":{"value":"40"},"label":"40%"}}""", null)
        shadowOf(Looper.getMainLooper()).idle()
        // Set after the first load, with a callback that overrides nothing.
        proxy.setLiteCallback(object : ImageLoadCallback {})

        proxy.updateData("""{"ui_data":{"label":"55%"}}""", null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("55%"), findViews(proxy.hostView, TextView::class.java).map { it.text.toString() })
        // A single true means the data update was reported once and reported as a success.
        assertEquals(listOf(true), updates)
    }
}
