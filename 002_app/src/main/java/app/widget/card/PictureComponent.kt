package app.widget.card

import android.widget.ImageView
import com.oplus.ule.lite.customview.RotatableImageView
import com.oplus.ule.lite.customview.switcher.FadeViewSwitcher

/**
 * 图片组件
 */
data class PictureComponent(
    val layout: FadeViewSwitcher,
    var width: Float = 0f,
    var height: Float = 0f,
    var radius: Float = 0f,
    var minWidth: Float = 0f,
    var maxWidth: Float = 0f,
    var maxHeight: Float = 0f,
    var scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP,
    var isBitmapCircle: Boolean = false,
    val rotateView: RotatableImageView? = null,
    var adjustViewBounds: Boolean = false,
    var reload: Boolean = false,
)
