package lockscreen.capsule.view

import display.model.ButtonDisplayModel
import display.model.ImageDisplayModel
import display.model.LottieDisplayModel
import display.model.TextDisplayModel
import display.model.WidgetIcon

/**
 * What the lock-screen capsule shows: its icon, title, subtitle and operate. A slot that is null
 * has no node and is hidden; one that is present but not valid (its picture or text did not load)
 * keeps what the capsule shows. A hidden model is applied without animation.
 */
class CapsuleDisplayModel(
    val isHidden: Boolean,
    val icon: IconModel?,
    val title: TextModel?,
    val subtitle: TextModel?,
    val operate: OperateModel?
) {
    /** The icon: a widget, an image or a lottie, as its node's type says. */
    class IconModel(val type: String) {
        var widget: WidgetIcon? = null
        var image: ImageDisplayModel? = null
        var lottie: LottieDisplayModel? = null

        /** A dark glyph shown on a dark capsule is drawn inverted. */
        var invertIcon = false

        /** The colour of the sweep light the host draws over the icon. */
        var sweepColor: String? = null

        /** The node is enabled and what its type shows has loaded. */
        var isEnabled = false
    }

    class TextModel(val text: TextDisplayModel?) {
        val isValid: Boolean
            get() = text != null && (text.value.isNotEmpty() || !text.charSequence.isNullOrEmpty())
    }

    /** The operate at the capsule's end: a button or a widget; [id] is its node, which a click names. */
    class OperateModel(val id: String?, val type: String, val isClickable: Boolean) {
        var button: ButtonDisplayModel? = null
        var widget: WidgetIcon? = null

        val isValid: Boolean
            get() = when (type) {
                "button" -> button != null
                "widget" -> widget != null
                else -> false
            }
    }

    override fun toString(): String =
        "CapsuleDisplayModel(hidden=$isHidden, icon=${icon?.type}, title=${title?.text}, " +
            "subtitle=${subtitle?.text}, operate=${operate?.type}:${operate?.button})"
}
