/*
 * Stateless function object; calling it invokes seekNext on the given animator.
 */
package com.oplus.vfxsdk.common

/**
 * 向后跳转动画
 */
internal object AbsAnimatorSeekAnimNextClosure : (Animator) -> Unit {

    override fun invoke(animator: Animator) {
        animator.seekNext()
    }

}
