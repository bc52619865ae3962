package app.ui

import com.garsatia.teltavel.main.anim.AnimExtToAnimActionClosure
import com.garsatia.teltavel.main.anim.AnimationChain
import com.garsatia.teltavel.main.anim.addIndependent
import com.garsatia.teltavel.main.view.LoadingLayout
import com.garsatia.teltavel.main.view.LoadingLayout.Companion.updateCardAlpha
import com.garsatia.teltavel.main.view.LoadingLayout.Companion.updateTitleAlpha

/**
 * The loading layout's fade-in chain: the title's and the card's fades run together from the
 * start (the body of the R8-merged CardEventHandler's branch 2, which waits on other classes).
 */
class AnimatorHolder(private val layout: LoadingLayout) : (AnimationChain) -> Unit {
    override fun invoke(chain: AnimationChain) {
        chain.addIndependent(0L) { holder ->
            layout.titleAnimator?.let { animator ->
                animator.addUpdateListener { layout.updateTitleAlpha(it) }
                holder.callbacks.add(AnimExtToAnimActionClosure(animator))
            }
            layout.cardAnimator?.let { animator ->
                animator.addUpdateListener { layout.updateCardAlpha(it) }
                holder.callbacks.add(AnimExtToAnimActionClosure(animator))
            }
        }
    }
}
