package app.capsule

import app.card.Logger2
import com.oplus.ule.lite.components.CategoryComponent
import com.oplus.ule.lite.components.Component
import com.oplus.ule.lite.components.ImageComponent
import com.oplus.ule.lite.components.StyledComponent2
import com.oplus.ule.lite.components.TextComponent
import com.oplus.ule.lite.components.TrailingComponent

/**
 * Reads a status-bar capsule's slots from the card's shown components by level, in page order: A
 * the leading picture, B and C the leading title and subtitle, A0, B0 and C0 the trailing ones,
 * A1 the default bubble; the leading and trailing sections give each side's icon background,
 * small margin and text alignment, a styled node the stroke colour.
 */
class ComponentParser(private val instanceId: Long) {
    private var templateCategory: String? = null

    fun setTemplateCategory(category: String?) {
        templateCategory = category
    }

    fun parse(components: List<Component>): ComponentData {
        val data = ComponentData()
        for (component in components) {
            if (!component.isShown) continue
            when (component.level) {
                "A" -> data.pictureA = component
                "A0" -> data.pictureA0 = component
                "B" -> (component as? TextComponent)?.let { data.textB = it }
                "B0" -> (component as? TextComponent)?.let { data.textB0 = it }
                "C" -> (component as? TextComponent)?.let { data.textC = it }
                "C0" -> (component as? TextComponent)?.let { data.textC0 = it }
                "A1" -> (component as? ImageComponent)?.let { data.defaultBubbleA1 = it }
            }
            when (component) {
                is CategoryComponent -> {
                    data.showLeadingIconBg = component.showIconBg
                    data.leadingSmallMargin = component.smallMargin
                    data.leadingTextAlignment = component.textAlignment
                    data.leadingTextLayoutReversed = component.textLayoutReversed
                }
                is TrailingComponent -> {
                    data.showTrailingIconBg = component.showIconBg
                    data.trailingSmallMargin = component.smallMargin
                    data.trailingTextAlignment = component.textAlignment
                    data.trailingTextLayoutReversed = component.textLayoutReversed
                }
                is StyledComponent2 -> if (component.strokeColor != null) data.strokeColor = component.strokeColor
            }
        }
        Logger2.debug("CapsuleView${instanceId}_Parser") { "parse $templateCategory: leading=${data.leadingType}, trailing=${data.trailingType}" }
        return data
    }
}
