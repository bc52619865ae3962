/*
 * Holds the playback settings and the loaded composition for one animation node. Equality and
 * hashing use only level, so these fields can change without altering the model's identity.
 */
package display.model

import com.airbnb.lottie.LottieComposition

/**
 * Lottie data
 *
 * @param level 表示节点的层级结构
 */
class LottieDisplayModel(private val level: String) {
    /**
     * loop and autoplay keep text values that both default to "true", and only loop may be null.
     * play is a separate Boolean flag.
     */
    var loop: String? = "true"
    var voiceLabel: String? = null
    var autoplay: String = "true"
    var composition: LottieComposition? = null
    var startTime: Float = 0f
    var endTime: Float = 0f

    var play: Boolean = true

    var loopStartFrame: Int = 0

    // override equals and hashcode method
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LottieDisplayModel) return false
        // 判断level字段是否相等, level是唯一组件标识
        if (level != other.level) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        return level.hashCode()
    }

    /**
     * Logs only whether a composition is loaded, not the composition object itself.
     */
    override fun toString(): String {
        return "LottieModel(" +
            "level='$level', " +
            "composition=${composition != null}, " +
            "loop='$loop', " +
            "voiceLabel=$voiceLabel, " +
            "autoplay='$autoplay', " +
            "startTime=$startTime, " +
            "endTime=$endTime, " +
            "loopStartFrame=$loopStartFrame, " +
            "play=$play" +
            ")"
    }
}
