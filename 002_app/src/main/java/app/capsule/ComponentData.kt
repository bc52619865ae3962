/*
 * Mutable holder of the components and style options for both sides of a capsule. Assigning
 * picture or text components also builds leadingType and trailingType, which start as T_ and gain
 * a letter per element kind in the order first assigned. The remaining fields are plain settable
 * values.
 */
package app.capsule

import com.oplus.ule.lite.components.Component
import com.oplus.ule.lite.components.ImageComponent
import com.oplus.ule.lite.components.TextComponent

class ComponentData {
    var pictureA: Component? = null
        set(value) {
            field = value
            // Runs on every assignment, null included, so clearing pictureA still reaches
            // appendLeadingType.
            appendLeadingType("A")
        }
    var pictureA0: Component? = null
        set(value) {
            field = value
            // A0 and B0 feed trailingType the way pictureA and textB feed leadingType.
            appendTrailingType("A")
        }
    var textB: TextComponent? = null
        set(value) {
            field = value
            appendLeadingType("B")
        }
    var textB0: TextComponent? = null
        set(value) {
            field = value
            appendTrailingType("B")
        }
    /**
     * Neither C field touches the type strings.
     */
    var textC: TextComponent? = null
    var textC0: TextComponent? = null

    // Display types ("T_A", "T_AB", ...): CapsuleModel drops their first two characters.
    var leadingType = "T_"
        /**
         * Changed only through the A and B setters.
         */
        private set
    var trailingType = "T_"
        private set

    var defaultBubbleA1: ImageComponent? = null

    var strokeColor: String? = null
    var numberFixedWidth = true

    var updateTransform = TransformDirection.NONE

    var bgEffectUri: String? = null
    var isEnhancedCapsule = false

    var trailingSmallMargin = false
    var leadingSmallMargin = false

    var showTrailingIconBg = false   // 显示右侧 icon 背景
    var showLeadingIconBg = false  // 显示左侧 icon 背景

    var leadingTextAlignment: String? = null
    var leadingTextLayoutReversed: Boolean = false
    var trailingTextAlignment: String? = null
    var trailingTextLayoutReversed: Boolean = false
    var bubbleTextStyle: String? = null
    var layoutDirectionStr: String? = null

    private fun appendLeadingType(element: String) {
        if (leadingType.contains(element)) {
            leadingType.replace(element, "")
        } else {
            // A letter not yet present is appended: setting pictureA then textB gives T_AB, and
            // textB then pictureA gives T_BA.
            leadingType += element
        }
    }

    private fun appendTrailingType(element: String) {
        if (trailingType.contains(element)) {
            trailingType.replace(element, "")
        } else {
            trailingType += element
        }
    }

    override fun toString(): String {
        return "ComponentData(pictureA=$pictureA, pictureA0=$pictureA0, textB=$textB, textB0=$textB0, " +
                "textC=$textC, textC0=$textC0, leadingType='$leadingType', trailingType='$trailingType', " +
                "defaultBubbleA1=$defaultBubbleA1, " +
                "strokeColor=$strokeColor, numberFixedWidth=$numberFixedWidth, " +
                "updateTransform=$updateTransform, bgEffectUri=$bgEffectUri, " +
                "isEnhancedCapsule=$isEnhancedCapsule, trailingSmallMargin=$trailingSmallMargin, " +
                "leadingSmallMargin=$leadingSmallMargin, " +
                "showTrailingIconBg=$showTrailingIconBg, showLeadingIconBg=$showLeadingIconBg, " +
                "leadingTextAlignment=$leadingTextAlignment, " +
                "leadingTextLayoutReversed=$leadingTextLayoutReversed, " +
                "trailingTextAlignment=$trailingTextAlignment, " +
                "trailingTextLayoutReversed=$trailingTextLayoutReversed" +
                "layoutDirectionStr=$layoutDirectionStr" +
                ")"
    }
}
