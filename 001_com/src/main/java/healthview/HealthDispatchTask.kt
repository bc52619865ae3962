/*
 * Runs work posted for the health card, chosen by mType. Type 0 treats the payload as a
 * HealthViewClient: it sets the content layout's bottom margin from the large flag, then posts
 * CardMeasureTask to measure and pin the card height. Any other type casts the payload to a
 * no-argument function and calls it. HealthViewClient posts type 0 once the view is built.
 */
package healthview

import android.util.Log
import android.widget.LinearLayout

import com.oplus.pantanal.ums.R

import app.log.AppLogger

class HealthDispatchTask(private val mPayload: Any, private val mType: Int) : Runnable {
    override fun run() {
        when (mType) {
            0 -> {
                // A payload that is not a HealthViewClient throws ClassCastException here. After
                // the cast, mPayload is smart-cast for the rest of the branch.
                mPayload as HealthViewClient
                val layoutParams = mPayload.binding.contentLayout.layoutParams
                
                if (layoutParams is LinearLayout.LayoutParams) {
                    val targetMargin = if (mPayload.large) {
                        mPayload.binding.rootLayout.context.resources.getDimensionPixelSize(R.dimen.dp_50)
                    } else {
                        mPayload.binding.rootLayout.context.resources.getDimensionPixelSize(R.dimen.dp_12)
                    }
                    layoutParams.bottomMargin = targetMargin
                    // Reassigning layoutParams makes the view request a new layout, which changing
                    // the field alone would not.
                    mPayload.binding.contentLayout.layoutParams = layoutParams
                    // Measuring is deferred to a later run of the view's message queue rather than
                    // done in this call. targetMargin is passed only for logging.
                    mPayload.binding.contentLayout.post(CardMeasureTask(mPayload, targetMargin))
                    
                } else {
                    if (AppLogger.printer.shouldPrint(Log.ERROR, "HealthViewClient", "")) {
                        AppLogger.error(
                            "HealthViewClient",
                            "Failed to cast layoutParams to LinearLayout.LayoutParams",
                            false,
                            "",
                            false,
                            1,
                            false,
                            null
                        )
                    }
                    
                     // Without LinearLayout params the margin is left unchanged and the card is
                     // measured at once, as in CardMeasureTask. The width is exact and the height
                     // unbounded, so measuredHeight is the natural content height.
                     mPayload.binding.cardLayout.measure(
                        android.view.View.MeasureSpec.makeMeasureSpec(mPayload.binding.cardLayout.width, android.view.View.MeasureSpec.EXACTLY),
                        android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED)
                    )
                    mPayload.cardHeight = mPayload.binding.cardLayout.measuredHeight
                    mPayload.binding.cardLayout.layoutParams.height = mPayload.cardHeight
                }
            }
            else -> {
                // Only the Function0 type is checked at runtime, so any no-argument function
                // passes the cast. A non-function payload throws.
                @Suppress("UNCHECKED_CAST")
                val function = mPayload as Function0<Unit>
                function.invoke()
            }
        }
    }
}
