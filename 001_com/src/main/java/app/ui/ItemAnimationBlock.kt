package app.ui

import com.garsatia.teltavel.main.anim.AnimExtToAnimActionClosure
import com.garsatia.teltavel.main.anim.AnimationChain
import com.garsatia.teltavel.main.anim.addIndependent
import com.garsatia.teltavel.main.view.TeltaVelLinearLayout
import com.oplus.ums.card.configuration.proxy.ProxyEventHandler

/**
 * A brief row's entry chain: its title's and its cards' fades and the cards' spring back into place
 * run together from the start (the cards' two through ProxyEventHandler's branch 2).
 * [pos] is the row's position in the list; the chain is the same at every position.
 */
class ItemAnimationBlock(pos: Int, private val layout: TeltaVelLinearLayout) : (AnimationChain) -> Unit {
    override fun invoke(chain: AnimationChain) {
        chain.addIndependent(0L) { holder ->
            layout.titleAnimator?.let { animator ->
                animator.addUpdateListener { layout.updateTitleAlpha(it) }
                holder.callbacks.add(AnimExtToAnimActionClosure(animator))
            }
            ProxyEventHandler(layout, 2).invoke(holder)
        }
    }
}
