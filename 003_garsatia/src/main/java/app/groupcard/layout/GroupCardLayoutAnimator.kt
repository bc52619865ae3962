/*
 * Builds and runs fade-and-scale animations for whole chunks of a group card layout, not for
 * single cards. A caller passes a list of ChunkAction to playAnimation. getAnimators picks a
 * builder by chunk shape, which looks up the child card views by their integer keys and asks
 * createInAnimators or createOutAnimators for per-view animators. All resulting animators go into
 * one AnimatorSet, which animIfCurrent starts only when currentAnim is null, so at most one layout
 * animation runs per instance. currentAnim is cleared when that set ends or is cancelled, and
 * cancelAnimation stops it early.
 */
package app.groupcard.layout

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import app.interpolator.SmoothInterpolator
import com.oplus.groupcard.plugin.utils.GCPLog
import logging.LogHelper.Logger2 as Logger
import garsatia.appplugin.groupcard.childcard.GroupChildCardView
import app.groupcard.broadcast.TracePrintUtil

/**
 * 负责在card的入场和出场时，执行动画(入场: Alpha和Scale到1.0; 出场: Alpha到0.0).
 * 针对的是整个Layout的chunk level的Anim，而不是Card级别的
 */
class GroupCardLayoutAnimator {

    companion object {
        /**
         * Shared by every instance: entry animators ease with this interpolator, and exit
         * animators use the cubic curve below.
         */
        private val inInterpolator = SmoothInterpolator()
        /**
         * Cubic Bezier with control points (0.33, 0) and (0.67, 1), an ease-in-out curve that is
         * point-symmetric about its midpoint.
         */
        private val outInterpolator = PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f)
        /**
         * Puts a view in the state that entry animators start from: invisible and at 90% size, so
         * a later IN animation grows it from 0.9 to 1 while fading it in.
         */
        fun hideView(view: View) {
            Logger.debug(GCPLog, "GroupCardLayoutAnimator", "set view alpha to 0 $view")
            view.alpha = 0f
            view.scaleX = 0.9f
            view.scaleY = 0.9f
        }
        /**
         * Restores full opacity and size at once, with no animation; createOutAnimators leaves
         * scale unchanged and ends at alpha 0, so this is how a faded-out view is brought back
         * without animating.
         */
        fun resetView(view: View) {
            Logger.debug(GCPLog, "GroupCardLayoutAnimator", "set view alpha to 1 $view")
            view.alpha = 1f
            view.scaleX = 1f
            view.scaleY = 1f
        }
    }

    /**
     * Set that is running now, or null when idle; a non-null value blocks new animations in
     * animIfCurrent, and the listener added there sets it back to null.
     */
    private var currentAnim: AnimatorSet? = null

    /**
     * Builds and starts a set only when idle; while another set is still held it returns false
     * without calling createSet, so the animators of a rejected call are never built.
     */
    private fun animIfCurrent(createSet: () -> AnimatorSet?):Boolean {
        if (currentAnim != null) {
            Logger.warn(GCPLog, "GroupCardLayoutAnimator", "animIfCurrent,currentAnim != null,just return!")
            return false
        }
        // Assigned before start(), so even a set that ends during start() leaves currentAnim null
        // afterwards.
        currentAnim = createSet().apply {
            // This listener is added after the ones createSet attached, so a caller's end or
            // cancel callback from playAnimation still sees currentAnim set, and a playAnimation
            // made from inside it returns false.
            this?.addListener(object : Animator.AnimatorListener {

                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    currentAnim = null
                }

                // On Android, cancelling an animator also ends it, so both callbacks clear the
                // field; clearing it twice is harmless.
                override fun onAnimationCancel(animation: Animator) {
                    currentAnim = null
                }

                override fun onAnimationStart(animation: Animator) {

                }

            })
        }
        Logger.debug(GCPLog, "GroupCardLayoutAnimator","animIfCurrent,currentAnim:$currentAnim")
        currentAnim?.start()
        return true
    }

    /**
     * 1 Card
     */
    private fun createAnimatorsForSingleton(
      action: AnimDirection,
      viewGroup: ViewGroup?
    ): List<Animator> {
        // The is-check also rejects null, so a missing or unexpected view yields no animators
        // rather than an exception.
        if (viewGroup !is GroupChildCardView) {
            Logger.warn(GCPLog, "GroupCardLayoutAnimator", "createAnimatorsForSingleton, view is not GroupChildCardView!")
            return emptyList()
        }
        val animatorList = mutableListOf<Animator>()
        if (action == AnimDirection.IN) {
            animatorList.addAll(
                createInAnimators(viewGroup)
            )
        } else {
            animatorList.addAll(
                createOutAnimators(viewGroup)
            )
        }
        return animatorList
    }

    /**
     * <h2>2 Card</h2>
     *
     * 左右两张卡片
     */
    private fun createAnimatorsForLeftRight(
      action: AnimDirection,
      wrapperMap: Map<Int, View?>?
    ): List<Animator> {
        Logger.debug(GCPLog, "GroupCardLayoutAnimator", "createAnimatorsForLeftRight, action=$action,wrapperMap:$wrapperMap")
        // A null map, or a missing entry for key 2 or 3 below, gives an empty list, so neither
        // card animates unless both are present.
        wrapperMap ?: return emptyList()
        // Key 2 is read as the left card and key 3 as the right; the three-card builder also reads
        // key 2 as its left card.
        val viewLeft = wrapperMap[2] as ViewGroup?
        val viewRight = wrapperMap[3] as ViewGroup?
        if (viewLeft !is GroupChildCardView || viewRight !is GroupChildCardView) {
            Logger.warn(GCPLog, "GroupCardLayoutAnimator", "createAnimatorsForLeftRight, viewLeft or viewRight is not GroupChildCardView")
            return emptyList()
        }
        val animatorList = mutableListOf<Animator>()
        if (action == AnimDirection.IN) {
            animatorList.addAll(
                createInAnimators(viewLeft)
            )
            animatorList.addAll(createInAnimators(viewRight))
        } else {
            animatorList.addAll(
                createOutAnimators(viewLeft)
            )
            animatorList.addAll(createOutAnimators(viewRight))
        }
        return animatorList
    }

    /**
     * <h2>3 Card</h2>
     *
     * 首卡左侧，二、三卡右侧上下分布
     */
    private fun createAnimatorsForLeftRightTopBottom(
      action: AnimDirection,
      wrapperMap: Map<Int, View?>?
    ): List<Animator> {
        Logger.debug(GCPLog, "GroupCardLayoutAnimator", "createAnimatorsForLeftRightTopBottom, action=$action,wrapperMap:$wrapperMap")
        wrapperMap ?: return emptyList()
        // The three-card layout reads key 2 as the left card and keys 4 and 5 as the right top and
        // right bottom; all three must be GroupChildCardView, or the chunk gets no animators.
        val viewLeft = wrapperMap[2] as ViewGroup?
        val viewRightTop = wrapperMap[4] as ViewGroup?
        val viewRightBottom = wrapperMap[5] as ViewGroup?
        if (viewLeft !is GroupChildCardView || viewRightTop !is GroupChildCardView || viewRightBottom !is GroupChildCardView) {
            Logger.warn(GCPLog, "GroupCardLayoutAnimator", "createAnimatorsForLeftRightTopBottom, viewLeft or viewRightTop or viewRightBottom is not GroupChildCardView")
            return emptyList()
        }
        val animatorList = mutableListOf<Animator>()
        if (action == AnimDirection.IN) {
            animatorList.addAll(
                createInAnimators(viewLeft)
            )
            animatorList.addAll(createInAnimators(viewRightTop))
            animatorList.addAll(createInAnimators(viewRightBottom))
        } else {
            animatorList.addAll(
                createOutAnimators(viewLeft)
            )
            animatorList.addAll(createOutAnimators(viewRightTop))
            animatorList.addAll(createOutAnimators(viewRightBottom))
        }
        return animatorList
    }

    /**
     * 右侧上下两张卡片
     */
    private fun createAnimatorsForRightTopBottom(
      action: AnimDirection,
      wrapperMap: Map<Int, View?>?
    ): List<Animator> {
        Logger.debug(GCPLog, "GroupCardLayoutAnimator", "createAnimatorsForRightTopBottom, action=$action,wrapperMap:$wrapperMap")
        wrapperMap ?: return emptyList()
        // Uses the same keys 4 and 5 as the three-card builder, without the left card; both must
        // be present.
        val viewRightTop = wrapperMap[4] as ViewGroup?
        val viewRightBottom = wrapperMap[5] as ViewGroup?
        if (viewRightTop !is GroupChildCardView || viewRightBottom !is GroupChildCardView) {
            Logger.warn(GCPLog, "GroupCardLayoutAnimator", "createAnimatorsForRightTopBottom, viewRightTop or viewRightBottom is not GroupChildCardView")
            return emptyList()
        }
        val animatorList = mutableListOf<Animator>()
        if (action == AnimDirection.IN) {
            animatorList.addAll(
                createInAnimators(viewRightTop)
            )
            animatorList.addAll(createInAnimators(viewRightBottom))
        } else {
            animatorList.addAll(
                createOutAnimators(viewRightTop)
            )
            animatorList.addAll(createOutAnimators(viewRightBottom))
        }
        return animatorList
    }

    /**
     * Returns three 500 ms animators for scale X, scale Y and alpha, each running from the view's
     * current value to 1. A view hidden with hideView therefore goes from 0.9 and 0 to full size
     * and opacity, and one caught mid-exit resumes from where it is.
     */
    private fun createInAnimators(
      view: View,
      onAnimStart: ((view: View) -> Unit)? = null,
      onAnimEnd: ((view: View) -> Unit)? = null,
      onAnimCancel: ((view: View) -> Unit)? = null
    ): List<Animator> {
        Logger.debug(GCPLog, "GroupCardLayoutAnimator", "createInAnimators, view:$view")
        return listOf(
            ObjectAnimator.ofFloat(view, View.SCALE_X, view.scaleX, 1f).apply {
                duration = 500
                interpolator = inInterpolator
                // Callbacks hang only on the scale X animator, so each fires once per view rather
                // than three times.
                addListener(object : Animator.AnimatorListener {

                    override fun onAnimationRepeat(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        onAnimEnd?.invoke(view)
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        onAnimCancel?.invoke(view)
                    }

                    override fun onAnimationStart(animation: Animator) {
                        onAnimStart?.invoke(view)
                    }

                })
            },
            ObjectAnimator.ofFloat(view, View.SCALE_Y, view.scaleY, 1f).apply {
                duration = 500
                interpolator = inInterpolator
            },
            ObjectAnimator.ofFloat(view, View.ALPHA, view.alpha, 1f).apply {
                duration = 500
                interpolator = inInterpolator
            }
        )
    }

    /**
     * The exit only fades alpha from its current value to 0 over 500 ms; scale stays as it is, so
     * resetView or an IN animation is needed to bring the view back.
     */
    private fun createOutAnimators(
      view: View,
      onAnimStart: ((view: View) -> Unit)? = null,
      onAnimEnd: ((view: View) -> Unit)? = null,
      onAnimCancel: ((view: View) -> Unit)? = null
    ): List<Animator> {
        Logger.debug(GCPLog, "GroupCardLayoutAnimator", "createOutAnimators, view:$view")
        return listOf(
            ObjectAnimator.ofFloat(view, View.ALPHA, view.alpha, 0f).apply {
                duration = 500
                interpolator = outInterpolator
                addListener(object : Animator.AnimatorListener {

                    override fun onAnimationRepeat(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        onAnimEnd?.invoke(view)
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        onAnimCancel?.invoke(view)
                    }

                    override fun onAnimationStart(animation: Animator) {
                        onAnimStart?.invoke(view)
                    }

                })
            }
        )
    }

    /**
     * The when has no else branch, so every LayoutChunk value must be handled here; chunks that
     * hold one card share the singleton path.
     */
    private fun getAnimators(chunkAction: ChunkAction): List<Animator> {
        return when (chunkAction.chunk) {
            LayoutChunk.FULL,
            LayoutChunk.LEFT,
            LayoutChunk.RIGHT,
            LayoutChunk.RIGHT_TOP,
            LayoutChunk.RIGHT_BOTTOM -> {
                // Wrappers are swapped for their child card views, keeping the integer keys that
                // the builders look up.
                val wrapperMap = chunkAction.wrappers?.mapValues { it.value.childCardView }
                // Singleton chunks take the first key whatever its value, so a map with several
                // entries animates only the first in its iteration order.
                val layoutGravity = wrapperMap?.keys?.firstOrNull()
                // A null or empty wrapper map leaves this chunk without animation.
                if (wrapperMap == null || layoutGravity == null) {
                    return emptyList()
                }
                val view = wrapperMap.getOrDefault(layoutGravity, null) as ViewGroup?
                Logger.debug(GCPLog, "GroupCardLayoutAnimator", "getAnimators,action:$chunkAction,wrapperMap:$wrapperMap,layoutGravity:$layoutGravity,view:$view")
                createAnimatorsForSingleton(chunkAction.action, view)
            }
            LayoutChunk.LEFT_RIGHT -> {
                createAnimatorsForLeftRight(
                    chunkAction.action,
                    chunkAction.wrappers?.mapValues { it.value.childCardView }
                )
            }
            LayoutChunk.RIGHT_TOP_BOTTOM -> {
                createAnimatorsForRightTopBottom(
                    chunkAction.action,
                    chunkAction.wrappers?.mapValues { it.value.childCardView }
                )
            }
            LayoutChunk.LEFT_RIGHT_TOP_BOTTOM -> {
                createAnimatorsForLeftRightTopBottom(
                    chunkAction.action,
                    chunkAction.wrappers?.mapValues { it.value.childCardView }
                )
            }
        }
    }

    /**
     * Cancelling fires the cancel listeners, which call playAnimation's onAnimCancel and clear
     * currentAnim so a new call can start; with nothing running, it does nothing.
     */
    fun cancelAnimation() {
        Logger.warn(GCPLog, "GroupCardLayoutAnimator","cancelAnimation")
        currentAnim?.cancel()
    }

    /**
     * Returns false for an empty list or while another set runs, and true once a set has been
     * built and started. The three callbacks fire for the set as a whole, not per card.
     */
    fun playAnimation(
      list: List<ChunkAction>,
      onAnimStart: (() -> Unit)? = null,
      onAnimEnd: (() -> Unit)? = null,
      onAnimCancel: (() -> Unit)? = null
    ):Boolean {
        Logger.debug(GCPLog, "GroupCardLayoutAnimator", "playAnimation $list")
        if (list.isEmpty()) {
            return false
        }
        TracePrintUtil.asyncTraceBegin(TracePrintUtil.TraceType.GCP_VIEW_ANIMATION_CHILD_CARD)
        return animIfCurrent {
            // Builds one animator list per chunk action, in the order of the given list.
            val animatorList = list.map {
                getAnimators(it)
            }
            AnimatorSet().apply {
                animatorList.forEach {
                    Logger.debug(GCPLog, "GroupCardLayoutAnimator","playAnimation,animators:$it")
                    // Each playTogether call links only its own list, but no group depends on
                    // another, so all chunks and all their views start together when the set
                    // starts.
                    this.playTogether(it)
                }
                addListener(object : Animator.AnimatorListener {

                    override fun onAnimationRepeat(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        Logger.debug(GCPLog, "GroupCardLayoutAnimator", "On CardLayout Anim End")
                        onAnimEnd?.invoke()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        Logger.debug(GCPLog, "GroupCardLayoutAnimator", "On CardLayout Anim Cancel")
                        onAnimCancel?.invoke()
                    }

                    override fun onAnimationStart(animation: Animator) {
                        Logger.debug(GCPLog, "GroupCardLayoutAnimator", "On CardLayout Anim Start")
                        onAnimStart?.invoke()
                    }
                })
            }
        }
    }

}
