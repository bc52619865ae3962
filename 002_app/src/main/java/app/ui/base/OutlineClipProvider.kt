package app.ui.base

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Clips a view to its bounds with round corners of [radius] px. With [animation] set the outline
 * follows the view's size as it changes, otherwise it keeps the size it first had.
 */
class OutlineClipProvider(private val radius: Float, private val animation: Boolean) : ViewOutlineProvider() {
    private var fixedWidth = -1
    private var fixedHeight = -1

    override fun getOutline(view: View, outline: Outline) {
        if (animation || fixedWidth <= 0 || fixedHeight <= 0) {
            fixedWidth = view.width
            fixedHeight = view.height
        }
        outline.setRoundRect(0, 0, fixedWidth, fixedHeight, radius)
    }
}
