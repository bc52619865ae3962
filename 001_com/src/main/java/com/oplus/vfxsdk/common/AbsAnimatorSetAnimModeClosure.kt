/*
 * Holds one animation mode and writes it into mAnimMode of each animator invoked.
 */
package com.oplus.vfxsdk.common

/**
 * 设置动画模式
 */
internal class AbsAnimatorSetAnimModeClosure(private val mode: Animator.AnimMode) : (Animator) -> Unit {
    override fun invoke(animator: Animator) {
        animator.mAnimMode = mode
    }

}
