/*
 * Hosts one child in a FrameLayout and, whenever the container moves, is attached, is laid out
 * with changed bounds or is translated vertically, passes the vertical span it covers to a
 * SceneView child through updateChildSizes.
 */
package app.carousel.snap

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import app.groupcard.sceneview.SceneView

class ItemContainerLayout(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Only the first child counts; an empty container yields null and every update below is
     * skipped.
     */
    val itemView: View?
        get() = if (childCount > 0) getChildAt(0) else null

    override fun offsetTopAndBottom(offset: Int) {
        super.offsetTopAndBottom(offset)
        itemView?.let { (it as? SceneView)?.updateChildSizes(top, bottom, true) }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        itemView?.let { (it as? SceneView)?.updateChildSizes(top, bottom, false) }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) {
            itemView?.let { (it as? SceneView)?.updateChildSizes(top, bottom, false) }
        }
    }

    override fun setTranslationY(translationY: Float) {
        super.setTranslationY(translationY)
        // A zero translation returns early, so clearing the translation sends no update.
        if (translationY == 0.0f) return
        itemView?.let {
            // The span is the translation plus the current height: translationY 40.7 and height
            // 200 give top 40 and bottom 240.
            val expectedBottom = (translationY + height).toInt()
            (it as? SceneView)?.updateChildSizes(translationY.toInt(), expectedBottom, false)
        }
    }

    override fun toString() = "container [${hashCode()}] ${itemView}"
}
