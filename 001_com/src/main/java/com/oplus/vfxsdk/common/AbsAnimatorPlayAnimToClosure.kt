/*
 * Holds a target time and passes it to playTo on each call.
 */
package com.oplus.vfxsdk.common

/**
 * 播放动画至指定时刻
 */
internal class AbsAnimatorPlayAnimToClosure(private val time: Float) : (Animator) -> Unit {
    override fun invoke(animator: Animator) {
        animator.playTo(time)
    }

}
