/*
 * A chain step takes one of three forms: one delayed launcher, a list of launchers whose delay
 * defaults to zero, or an independent delayed list.
 */
package com.garsatia.teltavel.main.anim

sealed class AnimationStep {
    data class Sequential(
        val delayMs: Long,
        val action: AnimationLauncher
    ) : AnimationStep()

    data class Parallel(
        val actions: List<AnimationLauncher>,
        val delayMs: Long = 0L
    ) : AnimationStep()

    data class Independent(
        val delayMs: Long,
        val actions: List<AnimationLauncher>
    ) : AnimationStep()
}
