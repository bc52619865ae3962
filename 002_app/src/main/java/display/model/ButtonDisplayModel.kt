package display.model

import android.graphics.drawable.Drawable
import com.airbnb.lottie.LottieComposition
import com.oplus.ule.lite.components.ButtonComponent.ButtonStyle

/**
 * 视觉按钮 data 数据
 *
 * @param level 表示节点的层级结构
 * @param buttonType 表示按钮的类型
 */
class ButtonDisplayModel(private val level: String, val buttonType: String) {
    /**
     * Buttons start checked; value stays empty unless set elsewhere, since nothing in this class
     * assigns it.
     */
    var checked = true
    private var value = ""
    var aodModeStyle = ButtonStyle.MASK

    /**
     * Button color
     * Format: 0xAARRGGBB
     */
    var color: Int = 0

    /**
     * 是否可见
     */
    var visible: Boolean = false

    /**
     * 可否点击
     */
    var enabled: Boolean = false

    /**
     * Button default background.
     */
    var drawable: Drawable? = null

    /**
     * Button mask drawable.
     */
    var maskDrawable: Drawable? = null

    /**
     * Button focused background.
     */
    var focusDrawable: Drawable? = null

    /**
     * Button lottie animation.
     */
    var animation: LottieComposition? = null

    /**
     * Button lottie animation for pressed state.
     */
    var pressedAnimation: LottieComposition? = null

    /**
     * Button lottie animation for focused state.
     */
    var focusAnimation: LottieComposition? = null

    var voiceLabel: String? = null

    // override equals and hashcode method
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Equality rests only on level and buttonType; colour, drawables, checked state and
        // animations are ignored, so models differing only in those count as equal in sets and
        // maps.
        if (other !is ButtonDisplayModel) return false
        // 判断level字段是否相等, level是唯一组件标识
        if (level != other.level) {
            return false
        }
        // 判断buttonType是否相同
        if (buttonType != other.buttonType) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Hashes the same two fields equals compares, so equal models share a hash code; with
        // multiplier 31, level hash 1 and type hash 2 give 33.
        var result = level.hashCode()
        result = 31 * result + buttonType.hashCode()
        return result
    }

    /**
     * The colour prints as unsigned hex, so 0xFF000000 shows as ff000000 rather than a negative
     * decimal.
     */
    override fun toString(): String {
        return "ButtonDisplayModel(" +
            "level='$level', " +
            "buttonType='$buttonType', " +
            "voiceLabel=$voiceLabel, " +
            "checked=$checked, " +
            "value='$value', " +
            "color=${Integer.toHexString(color)}, " +
            "aodModeStyle=$aodModeStyle" +
            ")"
    }
}
