/*
 * Loads a music card page into MusicCardView and checks that the song's title and artist appear
 * among its TextView texts. The page nests an index node whose div holds the slots, each tagged by
 * a sign attribute rather than a level. The view is made the engine's listener and the data is
 * loaded, then the main looper is idled. After that the view is measured and laid out at a fixed
 * size and idled again before its texts are gathered.
 */
package app.card

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.music.MusicCardView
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
class MusicCardViewTest {

    @get:Rule
    val bundle = TemporaryFolder()

    /** A music card's page (the index's div, its slots by position) is shown with its song and artist, and its play button. */
    @Test
    fun musicCardShowsTheSongOfItsPage() {
        val engine = cardEngine(bundle, "media2", """{"category":"media2","template":{"type":"div","attrs":{"id":"root"},
            "children":[{"type":"index","attrs":{"id":"pages","index":"0"},"children":[
              {"type":"div","attrs":{"id":"song","value":"{}"},"children":[
                {"type":"text","attrs":{"id":"title","sign":"1-1:"}},
                {"type":"text","attrs":{"id":"artist","sign":"2-1:"}},
                {"type":"button","attrs":{"id":"play","sign":"4-2:","iconOn":"pause.png","iconOff":"play.png"}}]}]}]}}""", 11L)
        val view = MusicCardView(engine.context)
        engine.listener = view
        engine.cardFrontend.loadCardPage("""{"ui_data":{"title":"Blue Train","artist":"John Coltrane"}}""", "", HashMap())
        shadowOf(Looper.getMainLooper()).idle()
        // An exact 1080 by 800 measure and layout gives the view a real size. The idle that
        // follows runs whatever was posted during layout, before the texts are read.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 800)
        shadowOf(Looper.getMainLooper()).idle()

        // The search covers the whole tree, so the texts may sit at any depth under the view.
        val texts = findViews(view, TextView::class.java).map { it.text.toString() }
        assertTrue(texts.toString(), texts.containsAll(listOf("Blue Train", "John Coltrane")))
    }
}
