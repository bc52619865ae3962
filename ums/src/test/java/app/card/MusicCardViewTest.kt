package app.card

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.music.MusicCardView
import app.resource.AssetStore
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MusicCardViewTest {

    @get:Rule
    val bundle = TemporaryFolder()

    private fun <T : View> find(view: View, type: Class<T>): List<T> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { find(view.getChildAt(it), type) }
        else if (type.isInstance(view)) listOf(type.cast(view)!!) else emptyList()

    /** A music card's page (the index's div, its slots by position) is shown with its song and artist. */
    @Test
    fun musicCardShowsTheSongOfItsPage() {
        val dir = bundle.newFolder()
        java.io.File(dir, "config.json").writeText("""{"runtimeFile":"main.json","category":"media2"}""")
        java.io.File(dir, "main.json").writeText("""{"category":"media2","template":{"type":"div","attrs":{"id":"root"},
            "children":[{"type":"index","attrs":{"id":"pages","index":"0"},"children":[
              {"type":"div","attrs":{"id":"song","value":"{}"},"children":[
                {"type":"text","attrs":{"id":"title","sign":"1-1:"}},
                {"type":"text","attrs":{"id":"artist","sign":"2-1:"}}]}]}]}}""")
        val context = RuntimeEnvironment.getApplication()
        val host = GallaVel(context)
        host.instanceId = 11L
        val engine = CardEngine(context, host, dir.path, AssetStore(dir.path))
        val view = MusicCardView(context)
        engine.listener = view
        engine.cardFrontend.loadCardPage("""{"ui_data":{"title":"Blue Train","artist":"John Coltrane"}}""", "", HashMap())
        shadowOf(Looper.getMainLooper()).idle()
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 800)
        shadowOf(Looper.getMainLooper()).idle()

        val texts = find(view, TextView::class.java).map { it.text.toString() }
        assertTrue(texts.toString(), texts.containsAll(listOf("Blue Train", "John Coltrane")))
    }
}
