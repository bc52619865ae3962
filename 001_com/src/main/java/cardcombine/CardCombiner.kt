package cardcombine

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.ui.removeFromParent

/**
 * Combines a brief row's 2x2 cards two by two: a pair sits side by side in one row of equal halves; a card
 * without a partner is handed on as it is.
 */
object CardCombiner {
    @JvmStatic
    fun combine(context: Context, first: View, second: View?): View {
        if (second == null) return first
        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            clipChildren = false
            for (card in listOf(first, second)) {
                card.removeFromParent()
                addView(card, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
        }
    }
}
