/*
 * Runs when the health list's more button toggles: it records the new state on the host, refreshes
 * the button and animates the card height. Expanding changes the rows first and then grows the
 * card. Collapsing shrinks the card toward host.cardHeight and passes the row update on to
 * animateLayoutHeight instead of running it here.
 */
package healthview

import android.util.Log
import androidx.window.embedding.ObserveTaskSupplier
import android.view.View
import app.log.AppLogger

class HealthExpandToggleCallback(
    private val host: HealthViewClient
) : Function2<Boolean, Function0<Unit>, Unit> {

    override fun invoke(expand: Boolean, update: Function0<Unit>) {
        val binding = host.binding
        val cardView = binding.healthListCardView

        if (AppLogger.logcatPrinter.shouldPrint(Log.DEBUG, "HealthViewClient", "")) {
            AppLogger.debug("HealthViewClient", "toggleCardViewExpand: shouldExpand=${expand}", false, "", false, 1, false, null)
        }

        host.expanded = expand
        val ctx = cardView.context

        host.updateMoreButton(ctx, expand)

        if (expand) {
            // Rows are inserted before the post, so the measurement below includes them.
            update.invoke()
            cardView.post {
                // The card grows from its current height to the height of all its rows.
                cardView.measure(
                    View.MeasureSpec.makeMeasureSpec(cardView.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                HealthViewClient.animateLayoutHeight(cardView, cardView.height, cardView.measuredHeight) {}
            }
        } else {
            if (AppLogger.logcatPrinter.shouldPrint(Log.DEBUG, "HealthViewClient", "")) {
                AppLogger.debug("HealthViewClient", "Collapsing: currentHeight=${cardView.height}, collapsedHeight=${host.cardHeight}", false, "", false, 1, false, null)
            }
            // The target is the stored host.cardHeight, not a new measurement.
            HealthViewClient.animateLayoutHeight(
                cardView,
                cardView.height,
                host.cardHeight,
                ObserveTaskSupplier(update, 6) as () -> Unit
            )
        }
    }
}
