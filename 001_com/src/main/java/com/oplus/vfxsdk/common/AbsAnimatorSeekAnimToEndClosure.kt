/*
 * Stateless function object; calling it seeks the given animator to its end.
 */
package com.oplus.vfxsdk.common

/**
 * 跳转到动画结束时刻
 */
internal object AbsAnimatorSeekAnimToEndClosure : (Animator) -> Unit {
    override fun invoke(animator: Animator) {
        animator.seekToEnd()
    }

}
