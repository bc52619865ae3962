/*
 * Installs one stored end callback on every animator it is applied to.
 */
package com.oplus.vfxsdk.common

/**
 * 给动画设置结束时的回调
 */
internal class AbsAnimatorSetAnimEndListenerClosure(private val cb: () -> Unit) : (Animator) -> Unit {
    override fun invoke(animator: Animator) {
        animator.setAnimEndListener(cb)
    }
}
