/*
 * Gives an image view rounded corners by clipping it to an outline built from the current shape
 * model. Assigning a new model invalidates the outline, so the view takes on the new radius.
 */
package shape

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView

/** An image view clipped to a rectangle whose corners its shape model rounds. */
class ShapeImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /** The corners' family (0 rounded) and size in pixels. */
    class ShapeAppearanceModel(val cornerFamily: Int, val cornerSize: Float) {
        /**
         * Starts a builder from this model's values. build returns a new model and leaves this one
         * unchanged.
         */
        fun toBuilder(): Builder = Builder(cornerFamily, cornerSize)

        class Builder(private var cornerFamily: Int, private var cornerSize: Float) {
            fun setAllCorners(cornerFamily: Int, cornerSize: Float): Builder {
                this.cornerFamily = cornerFamily
                this.cornerSize = cornerSize
                return this
            }

            fun build(): ShapeAppearanceModel = ShapeAppearanceModel(cornerFamily, cornerSize)
        }
    }

    var shapeAppearanceModel: ShapeAppearanceModel = ShapeAppearanceModel(0, 0f)
        set(value) {
            field = value
            invalidateOutline()
        }

    init {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // The view's size is read on each call, so the rounded rectangle follows resizes.
                // cornerSize is the radius of all four corners, so a size of 0 gives square
                // corners.
                outline.setRoundRect(0, 0, view.width, view.height, shapeAppearanceModel.cornerSize)
            }
        }
        // Without this, the outline only shapes the shadow. With it, the drawing itself is clipped
        // to the rounded rectangle.
        clipToOutline = true
    }
}
