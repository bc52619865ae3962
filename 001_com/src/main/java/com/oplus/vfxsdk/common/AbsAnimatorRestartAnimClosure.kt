/*
 * Stateless function object that restarts the given animator, always passing true.
 */
package com.oplus.vfxsdk.common

/**
 * 重新播放动画
 */
internal object AbsAnimatorRestartAnimClosure : (Animator) -> Unit {
    override fun invoke(animator: Animator) {
        animator.restart(true)
    }

}
