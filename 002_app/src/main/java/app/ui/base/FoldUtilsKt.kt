/*
 * Small view helpers: a font-size mapping, a fold-device check from feature flags, and rounded
 * outline clipping for views through OutlineClipProvider.
 */
@file:JvmName("FoldUtilsKt")

package app.ui.base

import android.content.res.Resources
import android.view.View
import app.card.ViewStyleUtils
import com.oplus.content.OplusFeatureConfigManager

/**
 * Only the exact values 20 and 26 shrink (to 16 and 20); any other size, such as 24, passes
 * through unchanged.
 */
fun Float.adjustFontSize() = when (this) {
    20.0f -> 16.0f
    26.0f -> 20.0f
    else -> this
}

fun isFoldDevice(): Boolean {
    try {
        val isOplusFoldDeviceType =
            OplusFeatureConfigManager.getInstance().hasFeature("oplus.hardware.type.fold")
        val isOplusFoldRemapDisabled = OplusFeatureConfigManager.getInstance()
            .hasFeature("oplus.software.fold_remap_display_disabled")
        // A device counts as foldable only when it has the fold hardware feature and lacks the
        // remap-disabled feature; any exception gives false.
        return isOplusFoldDeviceType && !isOplusFoldRemapDisabled
    } catch (ignored: Exception) {

    }
    return false
}

private fun disableLayer(view: View) {
    view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
}

fun setOutline(
    resources: Resources?,
    view: View,
    radius: Float,
    disableHardware: Boolean = false,
    animation: Boolean = true
) {
    if (disableHardware) {
        disableLayer(view)
    }
    if (resources != null) {
        view.outlineProvider = OutlineClipProvider(radius, animation)
        view.clipToOutline = true
        if (animation && ViewStyleUtils.isAGradeAnimationSupported()) {
            view.invalidateOutline()
        }
    }
}
