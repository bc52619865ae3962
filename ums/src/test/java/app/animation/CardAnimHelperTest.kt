package app.animation

import android.app.Application
import android.view.View
import app.widget.card.NumberMarqueeTextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CardAnimHelperTest {

    /** A wave text update whose play flag is "false" skips the sweep but still shows the new value. */
    @Test
    fun waveUpdateWithoutPlayStillShowsTheNewText() {
        val context = RuntimeEnvironment.getApplication()
        val view = NumberMarqueeTextView(context)
        view.text = "12:30"

        CardAnimHelper(context).doTextAnimByType(view, View.VISIBLE, "wave", "12:31", "false", null, null)

        assertEquals("12:31", view.text.toString())
    }
}
