/*
 * Holds the display state of one text node. It is built from a TextComponent through fromSource,
 * or filled in afterwards through its mutable fields. Equality and hashing depend only on level,
 * so two models for the same node compare equal even when their text, color or spans differ.
 */
package display.model

import com.oplus.ule.lite.components.SpanComponent
import com.oplus.ule.lite.components.TextComponent

/**
 * 视觉文本 data 数据
 *
 * @param level 表示节点的层级结构
 */
class TextDisplayModel(private val level: String) {

    enum class TransformEffect {
        NONE,
        FADE,
        WAVE,
        BOUNCE
    }

    companion object {
        /**
         * 根据 source 创建数据类对象TextDisplayModel并返回
         *
         * @param source TextComponent
         * @return a TextDisplayModel of the given TextComponent
         */
        fun fromSource(source: TextComponent?): TextDisplayModel? {
            // A null source gives null instead of a model, so callers must handle a null result.
            if (source == null) return null
            val dst = TextDisplayModel(source.level)
            // A null value or privacyData from the source becomes "", which keeps both fields
            // non-null. charSequence, spans, fontSize and the other nullable fields are assigned
            // as they are and may stay null.
            dst.value = source.value ?: ""
            dst.charSequence = source.charSequence
            dst.privacyData = source.privacyData ?: ""
            dst.spanList = source.spans
            dst.textColor = source.textColor
            dst.transformEffect = source.transformEffect
            dst.fontSize = source.fontSize
            dst.voiceLabel = source.voiceLabel
            dst.sweepLightEffect = source.sweepLightEffect
            return dst
        }
    }

    var value: String = ""
    var charSequence: CharSequence? = null

    /**
     * 隐私数据
     */
    var privacyData: String = ""
    var spanList: List<SpanComponent>? = null
    /**
     * Stays 0 until fromSource or a caller sets it.
     */
    var textColor: Int = 0

    /**
     * textView transform effect
     */
    var transformEffect: String? = null
    var fontSize: Int? = null
    var voiceLabel: String? = null

    /**
     * 扫光效果
     */
    var sweepLightEffect: String? = null

    // override equals and hashcode method
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextDisplayModel) return false
        // 判断level字段是否相等, level是唯一组件标识
        if (level != other.level) {
            return false
        }
        return true
    }

    /**
     * The hash uses level alone so that it matches equals.
     */
    override fun hashCode(): Int {
        return level.hashCode()
    }

    override fun toString(): String {
        return "TextData(" +
            "value=$value, " +
            "level=$level, " +
            "charSequence=$charSequence, " +
            "privacyData='$privacyData', " +
            "spanList=$spanList, " +
            "textColor=$textColor, " +
            "transformEffect='$transformEffect', " +
            "fontSize=$fontSize, " +
            "voiceLabel=$voiceLabel, " +
            "sweepLightEffect=$sweepLightEffect" +
            ")"
    }
}
