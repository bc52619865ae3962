package app.cardanim

import android.animation.Animator
import garsatia.app.groupcard.plugininterface.AnimAction

/**
 * A part of the group card that animates for an [AnimAction]; GroupCardAnimatorSet plays the
 * animators of every registered provider that applies.
 */
interface AnimatableView2 {
    fun isApplicableTo(action: AnimAction): Boolean

    fun createAnimators(action: AnimAction): List<Animator>
}
