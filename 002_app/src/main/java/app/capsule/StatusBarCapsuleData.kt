package app.capsule

import android.graphics.drawable.Drawable
import app.widget.card.CapsuleEngine
import com.oplus.ule.lite.components.CoeDrawable
import com.oplus.ule.lite.components.Component.CornerStyle
import com.oplus.ule.lite.components.TextComponent
import display.model.ImageDisplayModel
import display.model.LottieDisplayModel
import display.model.TextDisplayModel
import display.model.WidgetIcon

/**
 * StatusBarCapsuleData
 *
 * Data describing a status bar capsule
 */
class StatusBarCapsuleData(val index: Long, val isFirstLoad: Boolean) {
    /**
     * Null when no icon is set for this slot; consumers must check before use.
     */
    var iconA: Icon? = null

    /**
     * Held separately from iconA; the shown code never copies or compares the two.
     */
    var iconA0: Icon? = null

    /**
     * Null when no title is set for this slot.
     */
    var titleB: Title? = null

    /**
     * Held separately from titleB; the shown code never copies or compares the two.
     */
    var titleB0: Title? = null

    // Capsule dimensions
    var size: Size = Size()

    // bubble message
    var bubble: Bubble? = null

    // Background effect
    var bgEffect: BgEffect? = null

    /**
     * Kept as a string; null means no stroke color was supplied.
     */
    var strokeColor: String? = null

    /**
     * The Title class carries its own isEnhancedCapsule flag; the shown code does not keep the two
     * in step.
     */
    var isEnhancedCapsule = false

    // Whether the layout needs to leave a small margin at the end side
    var trailingSmallMargin = false

    // Whether the layout needs to leave a small margin at the start side
    var leadingSmallMargin = false

    /**
     * Null when the capsule has no Coe background.
     */
    var coeDrawable: Coe? = null

    // Left side content type
    var leftContentType: LayoutType = LayoutType.NONE

    // Right side content type
    var rightContentType: LayoutType = LayoutType.NONE

    /**
     * Defaults to true; Title carries its own numberFixedWidth that is not synced with this value.
     */
    var numberFixedWidth = true

    /**
     * Starts at NONE until a transform direction is assigned.
     */
    var updateTransform: TransformDirection = TransformDirection.NONE

    // Layout direction, -1 until set
    var layoutDirection: Int = -1

    /**
     * Dimension information of the capsule
     *
     * @property width Capsule width
     * @property height Capsule height
     * @property leftPadding Left padding
     * @property rightPadding Right padding
     * @property capsuleMinWidth The minimum width of the capsule
     * @property capsuleMaxWidth The maximum width of the capsule
     * @property leftPictureWidth Width of the left side image
     * @property leftPictureHeight Height of the left side image
     * @property rightPictureWidth Width of the right side image
     * @property rightPictureHeight Height of the right side image
     * @property leftTitleMargin Left title margin
     * @property rightTitleMargin Right title margin
     * @property leftTextAvailableWidth Width available to the left text
     * @property rightTextAvailableWidth Width available to the right text
     * @property leftTextWidth Width of the left text
     * @property rightTextWidth Width of the right text
     * @property leftViewWidth Width of the left view
     * @property rightViewWidth Width of the right view
     * @property cameraWidth Camera width
     * @property safeSize Safe size
     */
    data class Size(
        val width: Int = 0,
        val height: Int = 0,
        val leftPadding: Int = 0,
        val rightPadding: Int = 0,
        val capsuleMinWidth: Int = 0,
        val capsuleMaxWidth: Int = 0,
        val leftPictureWidth: Int = 0,
        val leftPictureHeight: Int = 0,
        val rightPictureWidth: Int = 0,
        val rightPictureHeight: Int = 0,
        val leftTitleMargin: Int = 0,
        val rightTitleMargin: Int = 0,
        val leftTextAvailableWidth: Int = 0,
        val rightTextAvailableWidth: Int = 0,
        val leftTextWidth: Int = 0,
        val rightTextWidth: Int = 0,
        val leftViewWidth: Int = 0,
        val rightViewWidth: Int = 0,
        val cameraWidth: Int = 0,
        val safeSize: Int = 0
    )

    /**
     * Dimension parameters for the Status Bar Capsule
     *
     * @property isSetMaxHeight Flag indicating whether the maximum height has been set
     * @property displayMode Display mode of the capsule
     */
    class Parameter(
        var preWidth: Int = 0,
        var preHeight: Int = 0,
        val preMaxWidth: Int = 0,
        val preCameraWidth: Int = 0,
        val isSetMaxHeight: Boolean = false,
        val displayMode: DisplayMode = DisplayMode.CAPSULE
    ) {
        /**
         * Custom equals implementation for Parameter.
         */
        override fun equals(other: Any?): Boolean {
            // Same instance short-circuits to true before any field comparison.
            if (this === other) return true
            // A null or any other type is never equal.
            if (other !is Parameter) return false

            // preWidth and preHeight are vars, so a Parameter used as a hash key must not have
            // them changed while stored, or the lookup no longer finds it.
            if (preWidth != other.preWidth) return false
            if (preHeight != other.preHeight) return false
            if (preMaxWidth != other.preMaxWidth) return false
            if (preCameraWidth != other.preCameraWidth) return false
            if (isSetMaxHeight != other.isSetMaxHeight) return false
            if (displayMode != other.displayMode) return false

            return true
        }

        /**
         * Custom hashCode implementation for Parameter.
         */
        override fun hashCode(): Int {
            // Uses the same six fields as equals, in the same order, with the usual 31 multiplier,
            // so equal parameters hash alike.
            var result = preWidth.hashCode()
            result = 31 * result + preHeight.hashCode()
            result = 31 * result + preMaxWidth.hashCode()
            result = 31 * result + preCameraWidth.hashCode()
            result = 31 * result + isSetMaxHeight.hashCode()
            result = 31 * result + displayMode.hashCode()
            return result
        }

        /**
         * Custom toString implementation for Parameter.
         */
        override fun toString(): String {
            // Prints every field that equals compares, so two logged parameters with the same text
            // are equal.
            return "Parameter(preWidth=$preWidth, preHeight=$preHeight, preMaxWidth=$preMaxWidth, " +
                    "preCameraWidth=$preCameraWidth, isSetMaxHeight=$isSetMaxHeight, displayMode=$displayMode)"
        }
    }

    /**
     * Status Bar Capsule Title
     *
     * @property textAlignment Text alignment configuration
     * @property textLayoutReversed Flag indicating whether the layout is reversed
     * @property numberFixedWidth Whether the digits in the text are fixed-width
     * @property isEnhancedCapsule Whether the capsule is an enhanced capsule
     * @property maskSensitiveInformation Whether sensitive information should be masked
     * @property isStretch Whether the title is stretched
     * @property mainTitle Display model for the main title text
     * @property subTitle Display model for the subtitle
     * @property titleIcon Component attached to the title
     */
    class Title(
        val textAlignment: String?,
        val textLayoutReversed: Boolean,
        val text: String?,
        val numberFixedWidth: Boolean,
        val isEnhancedCapsule: Boolean,
        val maskSensitiveInformation: Boolean,
        var isStretch: Boolean,
        @field:Volatile var refresh: Boolean
    ) {
        /**
         * Assigned after construction and excluded from equals and hashCode.
         */
        var mainTitle: TextDisplayModel? = null
        var subTitle: TextDisplayModel? = null
        var titleIcon: TextComponent? = null

        /**
         * Custom equality over all constructor properties, including the volatile refresh flag.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Title) return false

            // Only constructor properties are compared; mainTitle, subTitle and titleIcon are left
            // out, so titles with different display models still compare equal.
            if (textAlignment != other.textAlignment) return false
            if (textLayoutReversed != other.textLayoutReversed) return false
            if (text != other.text) return false
            if (numberFixedWidth != other.numberFixedWidth) return false
            if (isEnhancedCapsule != other.isEnhancedCapsule) return false
            if (maskSensitiveInformation != other.maskSensitiveInformation) return false
            if (isStretch != other.isStretch) return false
            // refresh takes part in equality, so flipping it makes an otherwise identical title
            // unequal to its earlier copy.
            if (refresh != other.refresh) return false

            return true
        }

        /**
         * Uses the same fields as equals, so the equals and hashCode contract holds.
         */
        override fun hashCode(): Int {
            // Kotlin's hashCode on a nullable receiver returns 0 for null, so a null textAlignment
            // or text hashes without throwing.
            var result = textAlignment.hashCode()
            result = 31 * result + textLayoutReversed.hashCode()
            result = 31 * result + text.hashCode()
            result = 31 * result + numberFixedWidth.hashCode()
            result = 31 * result + isEnhancedCapsule.hashCode()
            result = 31 * result + maskSensitiveInformation.hashCode()
            result = 31 * result + isStretch.hashCode()
            result = 31 * result + refresh.hashCode()
            return result
        }

        /**
         * Omits titleIcon and text from the output.
         */
        override fun toString(): String {
            // The text field is not printed here, while mainTitle and subTitle are, even though
            // they are excluded from equals.
            return "Title(textAlignment=$textAlignment, textLayoutReversed=$textLayoutReversed, " +
                    "numberFixedWidth=$numberFixedWidth, isEnhancedCapsule=$isEnhancedCapsule, " +
                    "maskSensitiveInformation=$maskSensitiveInformation, isStretch=$isStretch, " +
                    "refresh=$refresh, mainTitle=$mainTitle, subTitle=$subTitle)"
        }
    }

    /**
     * Status Bar Capsule Icon
     *
     * @property type Icon type
     * @property voiceLabel Description text for accessibility
     * @property shapeStyle Shape style of the icon
     * @property isSupportPreAnimation Whether a pre-animation is supported
     * @property expandedSize Icon size in the expanded state
     * @property showIconBg Whether to show the icon background
     * @property isUpdateWidget Whether the widget is updated
     * @property image Image display model of the icon
     * @property widget Widget icon data
     * @property lottie Lottie model for animated icons
     */
    class Icon(
        val type: String,
        val label: String?,
        val voiceLabel: String?,
        val shapeStyle: CornerStyle,
        val isSupportPreAnimation: Boolean,
        val expandedSize: String?, // Icon size in expanded state
        val showIconBg: Boolean,
        val isUpdateWidget: Boolean,
        @Volatile var refresh: Boolean,
    ) {
        /**
         * Assigned after construction; not part of equality or hashing.
         */
        var image: ImageDisplayModel? = null
        var lottie: LottieDisplayModel? = null
        var widget: WidgetIcon? = null

        /**
         * Custom equality over all constructor properties, including label, which toString leaves
         * out.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Icon) return false

            // Only constructor properties are compared; image, lottie and widget are left out, so
            // icons that differ only in the loaded model compare equal.
            if (type != other.type) return false
            if (label != other.label) return false
            if (voiceLabel != other.voiceLabel) return false
            if (shapeStyle != other.shapeStyle) return false
            if (isSupportPreAnimation != other.isSupportPreAnimation) return false
            if (expandedSize != other.expandedSize) return false
            if (showIconBg != other.showIconBg) return false
            if (isUpdateWidget != other.isUpdateWidget) return false
            // refresh takes part in equality, so clearing or setting it changes whether two icons
            // match.
            if (refresh != other.refresh) return false

            return true
        }

        /**
         * Uses the same fields as equals, keeping the equals and hashCode contract.
         */
        override fun hashCode(): Int {
            var result = type.hashCode()
            // label and voiceLabel may be null; Kotlin's nullable hashCode yields 0 for them
            // instead of throwing.
            result = 31 * result + label.hashCode()
            result = 31 * result + voiceLabel.hashCode()
            result = 31 * result + shapeStyle.hashCode()
            result = 31 * result + isSupportPreAnimation.hashCode()
            result = 31 * result + expandedSize.hashCode()
            result = 31 * result + showIconBg.hashCode()
            result = 31 * result + isUpdateWidget.hashCode()
            result = 31 * result + refresh.hashCode()
            return result
        }

        /**
         * Includes image, lottie and widget for logging, though equals ignores them.
         */
        override fun toString(): String {
            // label is not printed, although it takes part in equals and hashCode.
            return "Icon(type='$type', voiceLabel=$voiceLabel, shapeStyle=$shapeStyle, " +
                    "isSupportPreAnimation=$isSupportPreAnimation, expandedSize='$expandedSize', " +
                    "showIconBg=$showIconBg, isUpdateWidget=$isUpdateWidget, refresh=$refresh, " +
                    "image=$image, lottie=$lottie, widget=$widget)"
        }
    }

    /**
     * Bubble message
     *
     * @property value Bubble value
     * @property refresh Whether the bubble needs a refresh
     * @property drawable Drawable of the bubble
     */
    class Bubble(val value: String, val drawable: Drawable?, @field:Volatile var refresh: Boolean) {
        /**
         * Compares value, drawable and refresh; drawable equality follows the Drawable type's own
         * equals.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Bubble) return false

            if (value != other.value) return false
            // Drawable does not define value equality in the platform, so this compares by
            // reference unless a subclass overrides equals.
            if (drawable != other.drawable) return false
            if (refresh != other.refresh) return false

            return true
        }

        /**
         * Hash follows the same three fields as equals.
         */
        override fun hashCode(): Int {
            var result = value.hashCode()
            // A null drawable contributes 0 to the hash.
            result = 31 * result + drawable.hashCode()
            result = 31 * result + refresh.hashCode()
            return result
        }

        /**
         * Prints all three fields.
         */
        override fun toString(): String {
            return "Bubble(value=$value, drawable=$drawable, refresh=$refresh)"
        }
    }

    /**
     * Background effect of the capsule
     *
     * @property value Effect value
     * @property refresh Whether the effect needs a refresh
     * @property drawable Drawable of the effect
     */
    data class BgEffect(val value: String, val drawable: Drawable?, @field:Volatile var refresh: Boolean)

    /**
     * Coe background of the capsule
     *
     * @property value Coe drawable description
     * @property refresh Whether the background needs a refresh
     * @property drawable CapsuleEngine instance
     */
    class Coe(val value: CoeDrawable, val drawable: CapsuleEngine?, @field:Volatile var refresh: Boolean) {
        /**
         * Compares value, engine and refresh flag.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Coe) return false

            if (value != other.value) return false
            // CapsuleEngine equality is whatever that class defines; a null engine equals only
            // another null.
            if (drawable != other.drawable) return false
            if (refresh != other.refresh) return false

            return true
        }

        /**
         * Hash follows the same three fields as equals.
         */
        override fun hashCode(): Int {
            var result = value.hashCode()
            // A null engine contributes 0 to the hash.
            result = 31 * result + drawable.hashCode()
            result = 31 * result + refresh.hashCode()
            return result
        }

        /**
         * Prints all three fields.
         */
        override fun toString(): String {
            return "Coe(value=$value, drawable=$drawable, refresh=$refresh)"
        }
    }

    /**
     * Equality is based on index and isFirstLoad only.
     */
    override fun equals(other: Any?): Boolean {
        // Two instances with the same index and isFirstLoad are equal even when every icon, title,
        // size and effect field differs, so sets and maps treat such instances as one entry.
        if (this === other) return true
        if (other !is StatusBarCapsuleData) return false

        if (index != other.index) return false
        if (isFirstLoad != other.isFirstLoad) return false

        return true
    }

    /**
     * Calculates a consistent integer identity.
     */
    override fun hashCode(): Int {
        // Built from the same two fields as equals, so equal instances always share a hash code.
        var result = index.hashCode()
        result = 31 * result + isFirstLoad.hashCode()
        return result
    }

    /**
     * Prints every mutable field for logging, but only index and isFirstLoad decide equality.
     */
    override fun toString(): String {
        return "StatusBarCapsuleData(index=$index, isFirstLoad=$isFirstLoad, " +
                "iconA=$iconA, iconA0=$iconA0, titleB=$titleB, titleB0=$titleB0, size=$size, " +
                "bubble=$bubble, bgEffect=$bgEffect, leftContentType=$leftContentType, " +
                "rightContentType=$rightContentType, strokeColor=$strokeColor, " +
                "numberFixedWidth=$numberFixedWidth, updateTransform=$updateTransform, " +
                "isEnhancedCapsule=$isEnhancedCapsule, trailingSmallMargin=$trailingSmallMargin, " +
                "leadingSmallMargin=$leadingSmallMargin, coeDrawable=$coeDrawable, " +
                "layoutDirection=$layoutDirection)"
    }
}
