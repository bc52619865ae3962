/*
 * Stateless function object; calling it stops the given animator.
 */
package com.oplus.vfxsdk.common

/**
 * 停止动画
 */
internal object AbsAnimatorStopAnimClosure : (Animator) -> Unit {
    override fun invoke(animator: Animator) {
        animator.stop()
    }

}
