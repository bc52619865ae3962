/*
 * Stateless function object; calling it pauses the given animator.
 */
package com.oplus.vfxsdk.common

/**
 * 暂停动画
 */
internal object AbsAnimatorPauseAnimClosure : (Animator) -> Unit {
    override fun invoke(animator: Animator) {
        animator.pause()
    }

}
