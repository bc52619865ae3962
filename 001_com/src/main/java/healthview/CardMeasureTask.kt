package healthview

import android.util.Log
import app.log.AppLogger

/**
 * Measures the card at its current width with unbounded height, stores that natural height in
 * cardHeight and pins the card to it; bottomMargin is only logged.
 */
class CardMeasureTask(private val mOwner: HealthViewClient, private val bottomMargin: Int) : Runnable {
    override fun run() {
        val controller = mOwner
        // EXACTLY keeps the current width, UNSPECIFIED lets the content choose its full height.
        controller.binding.cardLayout.measure(
            android.view.View.MeasureSpec.makeMeasureSpec(controller.binding.cardLayout.width, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED)
        )
        controller.cardHeight = controller.binding.cardLayout.measuredHeight
        if (AppLogger.printer.shouldPrint(Log.DEBUG, "HealthViewClient", "")) {
            val msg = "Measured originalCardHeight = ${controller.cardHeight}, bottomMargin = $bottomMargin"
            AppLogger.debug(
                "HealthViewClient",
                msg,
                false,
                "",
                false,
                1,
                false,
                null
            )
        }
        // Fixing the height lets later height animations start from a known value.
        controller.binding.cardLayout.layoutParams.height = controller.cardHeight
    }
}
