/*
 * Holds the display state of one image node in mutable fields that are set after construction.
 * Identity rests only on level: two models with the same level are equal and hash alike whatever
 * their drawables or style.
 */
package display.model

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.oplus.ule.lite.components.Component.CornerStyle

/**
 * 视觉图片 data 数据
 *
 * @param level 表示节点的层级结构
 */
class ImageDisplayModel(private val level: String) {
    var drawable: Drawable? = null
    var aodStaticDrawable: Drawable? = null
    /**
     * Corners stay circular until a caller sets another style.
     */
    var shapeStyle = CornerStyle.CIRCLE
    var voiceLabel: String? = null

    /**
     * 缩放效果
     */
    var scaleType: ImageView.ScaleType? = null

    /**
     * 扫光效果
     */
    var sweepLightEffect: String? = null

    // override equals and hashcode method
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ImageDisplayModel) return false
        // 判断level字段是否相等, level是唯一组件标识
        if (level != other.level) {
            return false
        }
        return true
    }

    /**
     * The hash uses level alone, as equals does, so changing any mutable field never moves an
     * instance within a hash set or map.
     */
    override fun hashCode(): Int {
        return level.hashCode()
    }

    override fun toString(): String {
        return "ImageModel(" +
            "level='$level', " +
            "drawable=$drawable, " +
            "aodStaticDrawable=$aodStaticDrawable, " +
            "shapeStyle=$shapeStyle, " +
            "voiceLabel=$voiceLabel, " +
            "scaleType=$scaleType, " +
            "sweepLightEffect=$sweepLightEffect" +
            ")"
    }
}
