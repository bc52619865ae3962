package app.card

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.garberex.appcompat.indicator.COUIPageIndicator
import com.oplus.ule.lite.template.templatemedia.TemplateViewMusic
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The full variant's template factory makes the views that the base factory leaves to it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FullTemplateViewFactoryTest {

    @get:Rule
    val bundle = TemporaryFolder()


    private fun load(page: String, data: String, category: String = "media", setUp: (GallaVel.CardInfo2) -> Unit = {}): CardEngine {
        val engine = cardEngine(bundle, category, page, 31L) { it.cardInfo.category = category; setUp(it.cardInfo) }
        // The pager makes its pages once it is in a window.
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(engine.host)
        engine.cardFrontend.loadCardPage(data, "", HashMap())
        shadowOf(Looper.getMainLooper()).idle()
        return engine
    }

    private fun song(id: String) = """{"type":"div","attrs":{"id":"$id","properties":"{}"},"children":[
        {"type":"text","attrs":{"id":"$id-title","sign":"1-1:"}},{"type":"text","attrs":{"id":"$id-artist","sign":"2-1:"}},
        {"type":"button","attrs":{"id":"$id-play","sign":"4-2:","iconOn":"pause.png","iconOff":"play.png"}}]}"""

    private fun swiper(vararg songs: String) = """{"category":"media","actions":{"-2:swiper":{"uri":"app://song"}},
        "template":{"type":"div","attrs":{"id":"root"},"children":[{"type":"swiper","attrs":{"id":"pages","index":"0"},
        "children":[${songs.joinToString(",")}]}]}}"""

    /** A notification's media card is the swiper music template: its page shows the song and artist. */
    @Test
    fun mediaCardIsTheMusicSwiperShowingItsSong() {
        val engine = load(swiper(song("a")), """{"ui_data":{"a-title":"Blue Train","a-artist":"John Coltrane"}}""")

        assertTrue(engine.listener is TemplateViewMusic)
        val texts = findViews(engine.host, TextView::class.java).map { it.text.toString() }
        assertTrue(texts.toString(), texts.containsAll(listOf("Blue Train", "John Coltrane")))
    }

    /** While the host blocks the card's updates, the song stays; once it lets them through, the latest song shows. */
    @Test
    fun blockedUpdatesShowTheLatestSongOnRelease() {
        val engine = load(swiper(song("a")), """{"ui_data":{"a-title":"Blue Train"}}""")
        fun titles() = findViews(engine.host, TextView::class.java).map { it.text.toString() }

        engine.listener!!.blockViewUpdate(true)
        engine.cardFrontend.updatePageData("""{"ui_data":{"a-title":"Giant Steps"}}""", null)
        engine.cardFrontend.updatePageData("""{"ui_data":{"a-title":"Naima"}}""", null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(titles().toString(), "Blue Train" in titles() && "Naima" !in titles())

        engine.listener!!.blockViewUpdate(false)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(titles().toString(), "Naima" in titles())
    }

    /** When the host stops the card's animations, a song without a cover picture stays shown. */
    @Test
    fun songWithoutPictureStaysShownWhenAnimationsStop() {
        val engine = load(swiper(song("a")), """{"ui_data":{"a-title":"Blue Train"}}""")

        engine.listener!!.notifyCanStartAnimation(false)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(findViews(engine.host, TextView::class.java).any { it.text.toString() == "Blue Train" })
    }

    /** With sliding on, every page of the swiper is a page with its dot; turning to another song tells the card. */
    @Test
    fun slidingSwiperTurnsToTheNextSong() {
        val engine = load(swiper(song("a"), song("b")), """{"ui_data":{"a-title":"Blue Train","b-title":"Giant Steps"}}""") {
            it.extraInfo = mutableMapOf("setEnableSlidingAbility" to true)
        }
        val events = mutableListOf<String?>()
        engine.host.statusChangeListener = StatusListener { _, data -> events.add(data.getString("event")) }
        val pager = findViews(engine.host, ViewPager::class.java).single()
        val dots = findViews(engine.host, COUIPageIndicator::class.java).single()
        assertEquals(listOf(2, 2, View.VISIBLE), listOf(pager.adapter!!.count, dots.dotsCount, dots.visibility))

        pager.currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("change"), events)
        assertTrue(findViews(engine.host, TextView::class.java).any { it.text.toString() == "Giant Steps" })
    }

    /** Text, graphic and travel cards, a status-bar card's medium media card and a car's travel card each get their template, showing the card's text; a media2 card is the music card view. */
    @Test
    fun otherCategoriesGetTheirTemplates() {
        fun shown(category: String, node: String, setUp: (GallaVel.CardInfo2) -> Unit = {}): Pair<String?, Boolean> {
            val engine = load("""{"category":"$category","template":{"type":"div","attrs":{"id":"root"},"children":[$node]}}""",
                """{"ui_data":{"gate":"Gate 12"}}""", category, setUp)
            return engine.listener?.javaClass?.simpleName to findViews(engine.host, TextView::class.java).any { it.text.toString() == "Gate 12" }
        }
        val text = """{"type":"text","attrs":{"id":"gate","level":"1-1:"}}"""
        assertEquals("TemplatePhoneTextView" to true, shown("text", """{"type":"text","attrs":{"id":"2-1:","value":"Gate 12"}}"""))
        assertEquals("TemplateViewPhoneGraphic" to true, shown("graphic", text.replace("1-1:", "1-2:")))
        assertEquals("TravelTemplateView" to true, shown("symmetry", text))
        assertEquals("MusicCardView", shown("media2", """{"type":"index","attrs":{"id":"pages","index":"0"},"children":[
            {"type":"div","attrs":{"id":"song","value":"{}"},"children":[{"type":"text","attrs":{"id":"gate","sign":"1-1:"}}]}]}""").first)
        assertEquals("CarTravelTemplateView" to true, shown("symmetry", text) { it.deviceType = GallaVel.DeviceType.DEVICE_TYPE_CAR })
        val medium: (GallaVel.CardInfo2) -> Unit = {
            it.cardEntrance = GallaVel.CardEntrance.StatusBar
            it.cardMode = "notification_md"
        }
        assertEquals("MusicTemplateView" to true, shown("media", """{"type":"swiper","attrs":{"id":"pages","index":"0"},"children":[
            {"type":"div","attrs":{"id":"song","properties":"{}"},"children":[{"type":"text","attrs":{"id":"gate","sign":"1-1:"}}]}]}""", medium))
    }
}
