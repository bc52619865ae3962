/*
 * Installs one stored Float-taking update callback on each animator it is applied to.
 */
package com.oplus.vfxsdk.common

/**
 * 给动画设置更新时的回调
 */
internal class AbsAnimatorSetAnimUpdateListenerClosure(private val cb: (Float) -> Unit) : (Animator) -> Unit {
    override fun invoke(animator: Animator) {
        animator.setAnimUpdateListener(cb)
    }
}
