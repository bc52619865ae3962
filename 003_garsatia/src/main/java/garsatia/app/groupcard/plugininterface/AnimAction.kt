package garsatia.app.groupcard.plugininterface

import android.view.animation.Interpolator

/**
 * An animation the host asks the group card to play: which part, in or out, and optionally how
 * long (a negative duration leaves the part's default) and with which curve.
 */
data class AnimAction @JvmOverloads constructor(
    val target: Target,
    val action: Action,
    val duration: Long = -1L,
    val interpolator: Interpolator? = null,
) {
    enum class Target { BACKGROUND, MASK }

    enum class Action { IN, OUT }
}
