/*
 * Defines how gradient animation launchers can be scheduled: one optional action after a delay, a
 * list started together after a delay (300 ms by default), or a list whose actions set their own
 * timing.
 */
package com.oplus.shortcuts.news.widget.loading

sealed class AnimationStep {

    /**
     * 串行动画：依次执行 [action]
     */
    data class Sequential(
        val delayMs: Long = 0,
        val action: GradientAnimationLauncher? = null
    ) : AnimationStep()

    /**
     * 并行动画：同时执行 [actions]
     */
    data class Parallel(
        val actions: List<GradientAnimationLauncher>,
        val delayMs: Long = 300
    ) : AnimationStep()

    /**
     * 每个动画都自己控制时序
     */
    data class Independent(
        val delayMs: Long = 0,
        val actions: List<GradientAnimationLauncher>? = null
    ) : AnimationStep()
}
