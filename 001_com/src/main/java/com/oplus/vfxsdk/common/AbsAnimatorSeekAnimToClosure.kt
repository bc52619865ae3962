/*
 * Holds a time and seeks each animator it is called with there.
 */
package com.oplus.vfxsdk.common

/**
 * 跳转到特定时刻
 */
internal class AbsAnimatorSeekAnimToClosure(private val time: Float) : (Animator) -> Unit {
    override fun invoke(animator: Animator) {
        animator.seekTo(time)
    }

}
