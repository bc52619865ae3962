package app.animation

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import app.widget.card.MarqueeTextView
import app.widget.card.NumberMarqueeTextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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

    /** A bounce update with styled text shows it, and its posted sweep runs without a crash. */
    @Test
    fun bounceUpdateWithStyledTextShowsItWithoutACrash() {
        val view = runPostedSweep({ MarqueeTextView(it) }, "bounce")

        assertEquals("12:31", view.text.toString())
    }

    /** A wave update with styled text shows it, and its posted sweep runs without a crash. */
    @Test
    fun waveUpdateWithStyledTextShowsItWithoutACrash() {
        val view = runPostedSweep({ NumberMarqueeTextView(it) }, "wave")

        assertEquals("12:31", view.text.toString())
    }

    /** Shows the view in a window, sends it a styled "12:31" with the given animation and runs the posted work. */
    private fun runPostedSweep(make: (Activity) -> TextView, animType: String): TextView {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = make(activity)
        activity.setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()
        val text = SpannableString("12:31").apply { setSpan(StyleSpan(1), 0, 2, 0) }

        CardAnimHelper(activity).doTextAnimByType(view, View.VISIBLE, animType, text, "true", null, null)
        shadowOf(Looper.getMainLooper()).idle()
        return view
    }
}
