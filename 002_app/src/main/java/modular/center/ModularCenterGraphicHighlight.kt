/*
 * Builds a centered card module from a list of components, showing a round picture, a primary
 * summary, optional secondary text and up to three floating capsules. buildView inflates the
 * binding once and then calls buildLayout, which passes the components to bindComponents.
 * bindComponents sorts the components into slots by their level string. It then switches between
 * the animated highlight layout and the plain second frame and binds text and pictures. It ends
 * with bindCapsules. The highlight layout calls back into startFadeIn and cancelAnimation, which
 * share alphaAnimator to fade the C2 text in.
 */
package modular.center

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.os.bundleOf

import app.display.setStringTag

import app.card.Logger2 as Logger
import app.card.R
import app.card.TextStyles
import app.card.GallaVel
import app.card.ViewStyleUtils

import com.oplus.ule.lite.components.ButtonComponent
import com.oplus.ule.lite.components.Component
import com.oplus.ule.lite.components.PictureData
import com.oplus.ule.lite.components.TextComponent
import com.oplus.ule.lite.customview.modularview.widget.CenterGraphicHighlightCoreLayout
import com.oplus.ule.lite.customview.switcher.CrossFadeViewSwitcher

import app.widget.card.PictureComponent

import app.ui.base.Alignment
import app.ui.base.ModularBase
import app.ui.base.dpToPx
import app.ui.base.pxToDp

import app.ui.binding.HighlightBinding

/**
 * 中间圆形图片 添加圆形倒影&动画效果
 */
class ModularCenterGraphicHighlight(
    context: Context,
    itemId: Long,
    entrance: GallaVel.CardEntrance
) : ModularBase(context, itemId, entrance) {

    /**
     * Log tag joins the class name, the entrance and the item id, so log lines from different card
     * instances can be told apart.
     */
    private var tag = TAG + "." + entrance + itemId

    override fun getAlignment(): Alignment = Alignment.Center

    private lateinit var binding: HighlightBinding

    /**
     * Holds the latest fade-in of fourthSwitcher so that a new fade or a cancel callback can stop
     * a running one first.
     */
    private var alphaAnimator: ObjectAnimator? = null

    /**
     * Lazy and reads binding, so it must first be touched after buildView has inflated it;
     * bindComponents is its only user. The 42 by 42 size with radius 8 matches the values given to
     * setViewArguments in buildView.
     */
    private val pictureHelper by lazy {
        val pictureD = binding.thirdSwitcher
        binding.rotatableImage.setEngin(engine)
        PictureComponent(
            pictureD,
            width = 42f,
            radius = 8f,
            height = 42f,
            rotateView = binding.rotatableImage
        )
    }

    /**
     * Created when a switcher is first touched; it attaches itself to firstFrame, so binding must
     * already exist.
     */
    private val containerLayout by lazy {
        createContainer(context, this)
    }


    /**
     * bindCapsules touches this switcher before rightSwitcher, so the container and this switcher
     * are created first.
     */
    private val leftSwitcher by lazy { createLeftSwitcher(context, this) }


    private val rightSwitcher by lazy { createRightSwitcher(context, this) }

    private val singleSwitcher by lazy { createSingleSwitcher(context, this) }

    /**
     * Square params with ICON_SIZE_DP (42dp) converted to pixels on each side.
     */
    private fun createIconLayoutParams() =
        FrameLayout.LayoutParams(
            ViewStyleUtils.dpToPx(context, ICON_SIZE_DP),
            ViewStyleUtils.dpToPx(context, ICON_SIZE_DP)
        )

    /**
     * Overwrites the item state tag before hiding, so a hidden capsule does not keep the tag of
     * its last bound component.
     */
    private fun hideView(view: View) {
        view.setStringTag(R.id.itemStateTagKey, "")
        view.visibility = View.GONE
    }

    private fun bindComponents(components: List<Component>) {
        // The flag copies isFirstLoad from the first component only; an empty list throws here.
        canStartAnimation = components[0].isFirstLoad
        Logger.debug(tag) {
            "[${engine.host.instanceId}] => isFirstLoad = $canStartAnimation"
        }

        // Buckets for the capsule slots; all E1 and E2 entries are kept, and bindCapsules later
        // picks the first visible one.
        val E1List = mutableListOf<Component>()
        val E2List = mutableListOf<Component>()
        var E4: ButtonComponent? = null

        var D1: Component? = null
        var B1: TextComponent? = null
        var C2: TextComponent? = null
        for (c in components) {
            val subId = c.level
            val type = c.type

            // Entries with no level or type are logged and skipped; levels outside the six handled
            // below are dropped silently.
            if (TextUtils.isEmpty(subId) || TextUtils.isEmpty(type)) {
                Logger.error(tag, { "error child =" }, c)
                continue
            }
            when (subId) {
                "D1" -> {
                    // 控件一致性处理
                    if (type == "widget") {
                        continue
                    }
                    // Replaces an existing D1 only when the kept one is hidden and the new one is
                    // visible. For example, with hidden then visible candidates, the second wins;
                    // with visible then anything, the first stays.
                    if (D1 != null && (D1.isVisible || !c.isVisible)) {
                        continue
                    }
                    D1 = c
                }

                "B1" -> {
                    if (type != "text") {
                        continue
                    }
                    // A later B1 text overwrites an earlier one; the chosen span is forced to
                    // shown.
                    B1 = ViewStyleUtils.buildTextSpan(c, type).apply { setShown(true) }
                }

                "C2" -> {
                    if (type != "text") {
                        continue
                    }
                    C2 = ViewStyleUtils.buildTextSpan(c, type)
                }

                "E1" -> {
                    E1List.add(c)
                }

                "E2" -> {
                    E2List.add(c)
                }

                "E4" -> {
                    if (type != "button") {
                        continue
                    }
                    // The type check above guards this cast.
                    E4 = c as ButtonComponent
                }
            }
        }


        binding.highlightLayout.setInstanceId(engine.host.instanceId)
        // The highlight layout drives the C2 fade: it calls startFadeIn when it wants the text to
        // appear and cancelAnimation to stop it.
        binding.highlightLayout.setAnimationCallbacks(
            { startFadeIn() },
            { cancelAnimation() }
        )

        // The highlight layout is used only when both B1 and C2 exist and are visible; otherwise
        // the plain second frame is shown.
        val coreAndDoubleCondition = B1?.isVisible == true && C2?.isVisible == true
        // The entry animation runs only when the layout is currently gone, both texts are visible
        // and this is not a first load. A first load instead jumps straight to COMPLETE.
        val needStartCoreDouble = binding.highlightLayout.visibility == View.GONE && coreAndDoubleCondition && !canStartAnimation
        Logger.debug(tag) {
            "[${engine.host.instanceId}] coreDouble isVisible:${binding.highlightLayout.visibility == View.VISIBLE}, show coreDouble layout:${coreAndDoubleCondition}, isFirstLoad:$canStartAnimation"
        }
        if (coreAndDoubleCondition) {
            // 只在首次加载或需要重新动画时设置状态
            val targetState = if (!canStartAnimation) CenterGraphicHighlightCoreLayout.AnimationState.READY else CenterGraphicHighlightCoreLayout.AnimationState.COMPLETE
            // An already visible layout keeps its state on refresh, unless this is a first load,
            // so a rebind does not restart a finished animation.
            if (binding.highlightLayout.visibility != View.VISIBLE || canStartAnimation) {
                binding.highlightLayout.setState(targetState)
                if (needStartCoreDouble) {
                    // C2 is hidden at alpha 0 until the fade runs. The start is posted so that it
                    // follows the current layout pass.
                    binding.fourthSwitcher.alpha = 0f
                    binding.root.post { showCoreDouble() }
                }
            }
            binding.highlightLayout.visibility = View.VISIBLE
            binding.secondFrame.visibility = View.GONE
        } else {
            // 不显示时才 reset
            binding.fourthSwitcher.alpha = 1f
            binding.highlightLayout.reset()
            binding.secondFrame.visibility = View.VISIBLE
            binding.highlightLayout.visibility = View.GONE
        }

        // D1 图片背景圈
        D1?.setShown(true)
        // D1 may be null here; the picture data is still built and passed on with that null
        // component.
        setPictureData(PictureData().also { it.setComponent(D1) }, pictureHelper)

        // B1 核心区域 左侧摘要
        B1?.let {
            // The same B1 text is bound to both switchers so it is present in whichever of the two
            // frames is visible.
            setTextData(
                binding.secondSwitcher,
                it,
                TextStyles.PRIMARY_LABEL,
                getColor("couiColorLabelPrimary")
            )
            setTextData(
                binding.firstSwitcher,
                it,
                TextStyles.PRIMARY_LABEL,
                getColor("couiColorLabelPrimary")
            )
        }

        // C2 核心区域 右侧补充信息
        C2?.let {
            setTextData(
                binding.fourthSwitcher,
                it,
                TextStyles.SECONDARY_LABEL,
                getColor("couiColorLabelSecondary")
            )
        }

        bindCapsules(E1List, E2List, E4)
    }


    /**
     * 绑定数据到悬浮胶囊上
     */
    private fun bindCapsules(
        E1List: List<Component>,
        E2List: List<Component>,
        E4: ButtonComponent?
    ) {
        // Despite the names, E2Visible holds the first visible E1 entry and E3Visible the first
        // visible E2 entry.
        val E2Visible = E1List.firstOrNull { it.isVisible }
        val E3Visible = E2List.firstOrNull { it.isVisible }
        // A visible E1 capsule marks E4 as not shown. With no visible E1, the E2 candidate is
        // marked not shown instead. This happens before each capsule's own visibility check below.
        when (E2Visible?.isVisible) {
            true -> {
                E4?.setShown(false)
            }

            false, null -> {
                E3Visible?.setShown(false)
            }

        }

        // E1 胶囊
        if (E2Visible != null && E2Visible.isVisible) {
            updateESwitcherComponent(leftSwitcher, E2Visible)
        } else {
            hideView(leftSwitcher)
        }

        // E2 胶囊
        if (E3Visible != null && E3Visible.isVisible) {
            updateESwitcherComponent(rightSwitcher, E3Visible)
        } else {
            hideView(rightSwitcher)
        }

        // E4 胶囊
        if (E4 != null && E4.isVisible) {
            // The E4 capsule gets a width range of 46 to 84 through the extra arguments.
            val loadExtraData = bundleOf(
                "EXTRA_KEY_CAPSULE_MIN_WIDTH" to 46f,
                "EXTRA_KEY_CAPSULE_MAX_WIDTH" to 84f,
            )
            updateESwitcherComponent(singleSwitcher, E4, arguments = loadExtraData)
        } else {
            hideView(singleSwitcher)
        }
    }


    /**
     * allComponents is stored before binding, so lookups made while binding see the new set.
     */
    override fun buildLayout(component: List<Component>, components: SparseArray<Component>) {
        Logger.debug(tag) {
            "[${engine.cardId}] updateView"
        }
        this.allComponents = components
        bindComponents(component)
    }

    override fun buildView(
        component: List<Component>,
        components: SparseArray<Component>
    ): View {
        // Inflation and listener registration happen only on the first call; later calls reuse the
        // binding and only rebind data.
        if (!this::binding.isInitialized) {
            binding = HighlightBinding.inflate(LayoutInflater.from(context))
            engine.host.addScreenStateListener(binding.rotatableImage)
            binding.rotatableImage.setViewArguments(
                42f.dpToPx(context).toInt(),
                width = 42f.dpToPx(context).toInt(),
                radius = 8f.dpToPx(context).toInt()
            )
        }
        buildLayout(component, components)
        bindRootView(binding.root)

        return binding.root
    }

    override fun getDefaultPadding(): IntArray {
        // Converts 5 with pxToDp and uses it for top and bottom only; left and right stay 0.
        val padding = 5.pxToDp(context).toInt()
        return intArrayOf(0, padding, 0, padding)
    }

    companion object {
        private const val TAG = "ModularCenterGraphicHighlight"
        private const val ICON_SIZE_DP = 42f

        // 左侧胶囊
        private fun createLeftSwitcher(
            context: Context,
            owner: ModularCenterGraphicHighlight
        ): CrossFadeViewSwitcher =
            CrossFadeViewSwitcher(context).apply {
                // Appended as the last child of the container.
                owner.containerLayout.addView(
                    this,
                    owner.createIconLayoutParams()
                )
            }


        // 右侧胶囊
        private fun createRightSwitcher(
            context: Context,
            owner: ModularCenterGraphicHighlight
        ) = CrossFadeViewSwitcher(context).apply {
            // Inserted at index 0, so it precedes any child already present, including
            // leftSwitcher. The 14dp end margin spaces it from the next child.
            owner.containerLayout.addView(this, 0, owner.createIconLayoutParams().apply {
                marginEnd = ViewStyleUtils.dpToPx(context, 14f)
            })
        }

        private fun createSingleSwitcher(
            context: Context,
            owner: ModularCenterGraphicHighlight
        ) = CrossFadeViewSwitcher(context).apply {
            // Added straight to firstFrame, wrapping its content and centered vertically, not
            // inside the end-aligned container.
            owner.binding.firstFrame.addView(
                this, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = android.view.Gravity.CENTER_VERTICAL
                }
            )
        }

        private fun createContainer(
            context: Context,
            owner: ModularCenterGraphicHighlight
        ) = LinearLayout(context).apply {
            // The container wraps its content and sits at the end edge of firstFrame.
            val gravity = android.view.Gravity.END
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                gravity
            )
            owner.binding.firstFrame.addView(this)
        }
    }
    

    private fun startFadeIn() {
        // A running fade is cancelled first, so only one animator ever drives fourthSwitcher's
        // alpha.
        if (alphaAnimator?.isRunning == true) {
            alphaAnimator?.cancel()
        }

        // Fades C2 from 0 to 1 over 400ms. The listener also pins alpha to 0 at start and 1 at
        // end.
        alphaAnimator = ObjectAnimator.ofFloat(binding.fourthSwitcher, "alpha", 0f, 1f)
            .setDuration(400)
            .apply {
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        binding.fourthSwitcher.alpha = 0f
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        binding.fourthSwitcher.alpha = 1f

                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
            }
        alphaAnimator?.start()
    }


    private fun cancelAnimation(){
        // Only a running animator is cancelled; cancelling leaves the alpha wherever the fade had
        // reached.
        if (alphaAnimator?.isRunning == true) {
            alphaAnimator?.cancel()
        }
    }

    private fun showCoreDouble() {
        // Starts the highlight layout's own animation; the fade of C2 follows when the layout
        // calls startFadeIn.
        binding.highlightLayout.startAnimation()
    }

}
