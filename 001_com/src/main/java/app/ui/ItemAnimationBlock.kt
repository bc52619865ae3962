package app.ui

import com.garsatia.teltavel.main.anim.AnimExtToAnimActionClosure
import com.garsatia.teltavel.main.anim.AnimExtToAnimActionClosure3
import com.garsatia.teltavel.main.anim.AnimationChain
import com.garsatia.teltavel.main.anim.addIndependent
import com.garsatia.teltavel.main.view.TeltaVelLinearLayout

/**
 * A brief row's entry chain: its title's and its cards' fades and the cards' spring back into place
 * run together from the start (as the R8-merged ProxyEventHandler's branch 2 adds the cards' two).
 * [pos] is the row's position in the list; the chain is the same at every position.
 */
class ItemAnimationBlock(pos: Int, private val layout: TeltaVelLinearLayout) : (AnimationChain) -> Unit {
    override fun invoke(chain: AnimationChain) {
        chain.addIndependent(0L) { holder ->
            layout.titleAnimator?.let { animator ->
                animator.addUpdateListener { layout.updateTitleAlpha(it) }
                holder.callbacks.add(AnimExtToAnimActionClosure(animator))
            }
            layout.cardAnimator?.let { animator ->
                animator.addUpdateListener { layout.updateCardViewsAlpha(it) }
                holder.callbacks.add(AnimExtToAnimActionClosure(animator))
            }
            layout.cardAnimation?.let { holder.callbacks.add(AnimExtToAnimActionClosure3(it)) }
        }
    }
}
