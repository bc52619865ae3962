/*
 * Builds and runs one combined animation per action target from a set of registered providers. A
 * caller registers providers, then calls startAnimation with an action. The action is first used
 * to ask every provider whether it applies, and then to collect animators from those that do. All
 * the animators are played together in one AnimatorSet. runningAnims holds at most one set per
 * target, so a new action for a busy target cancels the old set first. A listener on each set
 * clears the entry and closes the trace span when the set ends or is cancelled.
 */
package app.cardanim

import android.animation.Animator
import android.animation.AnimatorSet
import app.groupcard.broadcast.TracePrintUtil
import com.oplus.groupcard.plugin.utils.GCPLog
import garsatia.app.groupcard.plugininterface.AnimAction

class GroupCardAnimatorSet {
    companion object {
        private const val TAG = "GroupCardAnimatorSet"
    }

    /**
     * A HashSet, so registering the same provider twice keeps one entry and one unregister removes
     * it.
     */
    private val providers = HashSet<AnimatableView2>()

    /**
     * Keyed by the action target; an entry is added only when a set is started and removed by that
     * set's own listener.
     */
    private val runningAnims = HashMap<Any, AnimatorSet>()

    /**
     * Returns null when no provider applies or none yields a non-null animator, so the caller
     * starts nothing.
     */
    private fun createAnimatorSet(animAction: AnimAction): AnimatorSet? {
        val animList = ArrayList<Animator>()
        val readyToApplyProviders = ArrayList<AnimatableView2>()
        providers.forEach { provider ->
            val applyAction = kotlin.runCatching {
                provider.isApplicableTo(animAction)
            }
            if (applyAction.isFailure) {
                GCPLog.error(TAG, "Error whiling running applyAction for $provider with action $animAction")
            }
            if (applyAction.getOrDefault(false)) {
                readyToApplyProviders.add(provider)
            }
        }
        readyToApplyProviders.forEach { provider ->
            val createAnimator = runCatching {
                // Animators are added one by one inside runCatching, so any added before a later
                // throw in the same provider are still played.
                val anims = provider.createAnimators(animAction)
                anims.forEach {
                    it?.let {
                        animList.add(it)
                    }
                }
            }
            if (createAnimator.isFailure) {
                GCPLog.error(TAG, "Error whiling running createAnimator for $provider with action $animAction")
            }
        }
        return if (animList.isNotEmpty()) {
            val animSet = AnimatorSet()
            animSet.playTogether(animList)
            val listener = object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    TracePrintUtil.asyncTraceEnd(TracePrintUtil.TraceType.GCP_VIEW_ANIMATION_CHILD_CARD)
                    // Clearing the entry on both end and cancel lets the next startAnimation for
                    // this target skip the cancel step.
                    runningAnims.remove(animAction.target)
                }

                override fun onAnimationCancel(animation: Animator) {
                    TracePrintUtil.asyncTraceEnd(TracePrintUtil.TraceType.GCP_VIEW_ANIMATION_CHILD_CARD)
                    runningAnims.remove(animAction.target)
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            }
            animSet.addListener(listener)
            animSet
        } else {
            null
        }
    }

    fun registerProvider(provider: AnimatableView2) {
        GCPLog.info(TAG, "registerProvider $provider")
        providers.add(provider)
    }

    fun startAnimation(animAction: AnimAction): Boolean {
        GCPLog.info(TAG, "start AnimAction $animAction")
        // Cancelling first runs the old set's listener, which removes its entry before the new set
        // is stored below; this happens even if no new set gets created.
        if (runningAnims.containsKey(animAction.target)) {
            val runningAnim = runningAnims[animAction.target]
            GCPLog.info(TAG, "start, cancel runningAnim:$runningAnim")
            runningAnim?.cancel()
        }
        val animatorSet = createAnimatorSet(animAction)
        if (animatorSet != null) {
            runningAnims[animAction.target] = animatorSet
            TracePrintUtil.asyncTraceBegin(TracePrintUtil.TraceType.GCP_VIEW_ANIMATION_CHILD_CARD)
            animatorSet.start()
            GCPLog.info(TAG, "AnimAction $animAction started.")
            return true
        }
        return false
    }

    fun unregisterProvider(provider: AnimatableView2) {
        GCPLog.info(TAG, "unregisterProvider $provider")
        providers.remove(provider)
    }
}
