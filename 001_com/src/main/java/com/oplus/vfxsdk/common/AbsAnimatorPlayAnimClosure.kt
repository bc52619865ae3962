/*
 * Stateless function object; calling it starts playback on the given animator.
 */
package com.oplus.vfxsdk.common

/**
 * 开始动画
 */
internal object AbsAnimatorPlayAnimClosure : (Animator) -> Unit {
    override fun invoke(animator: Animator) {
        animator.play()
    }

}
