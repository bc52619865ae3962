/*
 * Hosts three WrappedCardView children inflated from cards_layout and arranges them in one of five
 * placements. setCardWrappers routes CardWrapper data to the cards by type. setCardsAlpha fades
 * all three together. setCardsLayoutType rewrites margins, visibility and drawing order through a
 * ConstraintSet, then clears and refills animationViewList in an order that depends on the layout.
 * That same list instance was passed to the CardRegistry when the registry was built, and the
 * registry's listeners are cleared once the view leaves the window.
 */
package com.garsatia.teltavel.main.card

import android.util.Log
import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import teltavel.card.CardRegistry
import teltavel.card.CardWrapper
import teltavel.card.WrappedCardView
import com.oplus.pantanal.ums.R
import app.log.AppLogger

class CardsLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    // 动画执行列表，负责存放执行动画的View （根据布局的不同，层级也不同）
    private val animationViewList by lazy { ArrayList<View>() }

    // 卡片动画控制器
    private val coordinator by lazy {
        CardRegistry(animationViewList)
    }

    private val res: Resources by lazy {
        resources
    }

    /**
     * 左上角卡片
     */
    val cardLeft: WrappedCardView

    /**
     * 右上角卡片
     */
    val cardRight: WrappedCardView

    /**
     * 左下角小卡
     */
    val cardSmall: WrappedCardView

    /**
     * Runs after the property initializers, so each card field is assigned exactly once here; the
     * non-null assertions make construction throw if cards_layout lacks any of the three ids.
     */
    init {
        // 加载布局
        inflate(context, R.layout.cards_layout, this)

        // 获取组件
        cardLeft = findViewById<WrappedCardView>(R.id.card_left)!!
        cardRight = findViewById<WrappedCardView>(R.id.card_right)!!
        cardSmall = findViewById<WrappedCardView>(R.id.card_small)!!
    }

    // 设置视图起始边的边距
    private fun ConstraintSet.applyStartMargin(idView: Int, dimenId: Int) {
        // 6 is ConstraintSet.START: the view's start is tied to the parent's start with the
        // dimension converted to whole pixels, replacing the start connection the cloned set held.
        connect(idView, 6, ConstraintSet.PARENT_ID, 6, res.getDimensionPixelSize(dimenId))
    }

    // 设置视图顶部的边距
    private fun ConstraintSet.applyTopMargin(idView: Int, dimenId: Int) {
        // 3 is ConstraintSet.TOP, so a start plus a top offset from the parent corner fully places
        // each card.
        connect(idView, 3, ConstraintSet.PARENT_ID, 3, res.getDimensionPixelSize(dimenId))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (AppLogger.logConfig.shouldPrint(Log.INFO, "CardsAnimatorsCoordinator", "")) {
            AppLogger.info("CardsAnimatorsCoordinator", "destroy", false, "", false, 1, false, null)
        }
        // Dropping the registry's listeners here keeps them from outliving the detached layout;
        // the log line is built only when INFO output is enabled for that tag.
        coordinator.clearListeners()
    }

    /**
     * 重置卡片数据
     *
     * @param wrappers 要配置的卡片数据
     */
    fun setCardWrappers(wrappers: List<CardWrapper>) {
        // 配置数据
        wrappers.firstOrNull { it.type == 1 }?.let {
            // The first type-1 wrapper goes to the left card and the last one to the right card,
            // so a single type-1 wrapper lands on both; e.g. [A(1), B(0), C(1)] gives left A,
            // right C, small B.
            cardLeft.setCardWrapper(it)
        }
        wrappers.lastOrNull { it.type == 1 }?.let {
            cardRight.setCardWrapper(it)
        }
        wrappers.firstOrNull { it.type == 0 }?.let {
            // A card with no matching wrapper keeps whatever it was given before, so an empty list
            // changes nothing.
            cardSmall.setCardWrapper(it)
        }
    }

    /**
     * 设置卡片的透明度
     *
     * @param alpha 透明度，1表示不透明，0表示全透明
     */
    fun setCardsAlpha(alpha: Float) {
        cardLeft.alpha = alpha
        cardRight.alpha = alpha
        cardSmall.alpha = alpha
    }

    /**
     * 卡片布局类型，0 左上布局、1 左下布局、2 三卡 左上布局、3 三卡 其他左上布局 、4 三卡 左下布局
     */
    fun setCardsLayoutType(layoutType: Int) {
        if (AppLogger.logConfig.shouldPrint(Log.DEBUG, "CardsLayout", "")) {
            AppLogger.debug("CardsLayout", "setCardsLayoutType: $layoutType", false, "", false, 1, false, null)
        }
        // Cloning first copies every child's current constraints, so this set overrides only the
        // margins and visibility below and keeps all other constraints when applyTo writes it
        // back.
        ConstraintSet().apply {
            clone(this@CardsLayout)

            // 清空动画
            animationViewList.clear()

            // 获取左、右卡组件
            val cardLeft: View = cardLeft
            val cardRight: View = cardRight

            // 配置动画顺序、边距
            when (layoutType) {
                0 -> {
                    // 8 is View.GONE: in the two-card layouts the small card takes no space and is
                    // left out of the animation list.
                    setVisibility(R.id.card_small, 8)
                    applyStartMargin(R.id.card_left, R.dimen.cards_layout_left_top_left_card_margin_start)
                    applyTopMargin(R.id.card_left, R.dimen.cards_layout_left_top_left_card_margin_top)
                    applyStartMargin(R.id.card_right, R.dimen.cards_layout_left_top_right_card_margin_start)
                    applyTopMargin(R.id.card_right, R.dimen.cards_layout_left_top_right_card_margin_top)
                    // 左卡在上右卡在下
                    cardLeft.bringToFront()
                    animationViewList += cardLeft
                    animationViewList += cardRight
                }
                1 -> {
                    setVisibility(R.id.card_small, 8)
                    applyStartMargin(R.id.card_left, R.dimen.cards_layout_left_bottom_left_card_margin_start)
                    applyTopMargin(R.id.card_left, R.dimen.cards_layout_left_bottom_left_card_margin_top)
                    applyStartMargin(R.id.card_right, R.dimen.cards_layout_left_bottom_right_card_margin_start)
                    applyTopMargin(R.id.card_right, R.dimen.cards_layout_left_bottom_right_card_margin_top)
                    // 左卡在上右卡在下
                    cardLeft.bringToFront()
                    // Same drawing order as layout 0, but the animation list is reversed, with the
                    // right card first.
                    animationViewList += cardRight
                    animationViewList += cardLeft
                }
                2 -> {
                    // 0 is View.VISIBLE; the three-card layouts also place the small card and put
                    // all three cards in the animation list.
                    setVisibility(R.id.card_small, 0)
                    applyStartMargin(R.id.card_left, R.dimen.cards_layout_three_left_top_left_card_margin_start)
                    applyTopMargin(R.id.card_left, R.dimen.cards_layout_three_left_top_left_card_margin_top)
                    applyStartMargin(R.id.card_right, R.dimen.cards_layout_three_left_top_right_card_margin_start)
                    applyTopMargin(R.id.card_right, R.dimen.cards_layout_three_left_top_right_card_margin_top)
                    applyStartMargin(R.id.card_small, R.dimen.cards_layout_three_left_top_small_card_margin_start)
                    applyTopMargin(R.id.card_small, R.dimen.cards_layout_three_left_top_small_card_margin_top)
                    // 右卡在上左卡在下
                    cardRight.bringToFront()
                    animationViewList += cardRight
                    animationViewList += cardLeft
                    animationViewList += cardSmall
                }
                3 -> {
                    setVisibility(R.id.card_small, 0)
                    applyStartMargin(R.id.card_left, R.dimen.cards_layout_three_other_left_top_left_card_margin_start)
                    applyTopMargin(R.id.card_left, R.dimen.cards_layout_three_other_left_top_left_card_margin_top)
                    applyStartMargin(R.id.card_right, R.dimen.cards_layout_three_other_left_top_right_card_margin_start)
                    applyTopMargin(R.id.card_right, R.dimen.cards_layout_three_other_left_top_right_card_margin_top)
                    applyStartMargin(R.id.card_small, R.dimen.cards_layout_three_other_left_top_small_card_margin_start)
                    applyTopMargin(R.id.card_small, R.dimen.cards_layout_three_other_left_top_small_card_margin_top)
                    // 右卡在上左卡在下
                    cardRight.bringToFront()
                    // Unlike layouts 2 and 4, this one lists the small card first and the right
                    // card last, even though the right card is still drawn on top.
                    animationViewList += cardSmall
                    animationViewList += cardLeft
                    animationViewList += cardRight
                }
                4 -> {
                    setVisibility(R.id.card_small, 0)
                    applyStartMargin(R.id.card_left, R.dimen.cards_layout_three_left_bottom_left_card_margin_start)
                    applyTopMargin(R.id.card_left, R.dimen.cards_layout_three_left_bottom_left_card_margin_top)
                    applyStartMargin(R.id.card_right, R.dimen.cards_layout_three_left_bottom_right_card_margin_start)
                    applyTopMargin(R.id.card_right, R.dimen.cards_layout_three_left_bottom_right_card_margin_top)
                    applyStartMargin(R.id.card_small, R.dimen.cards_layout_three_left_bottom_small_card_margin_start)
                    applyTopMargin(R.id.card_small, R.dimen.cards_layout_three_left_bottom_small_card_margin_top)
                    // 右卡在上左卡在下
                    cardRight.bringToFront()
                    animationViewList += cardRight
                    animationViewList += cardLeft
                    animationViewList += cardSmall
                }
            }

            // A layoutType outside 0..4 matches no branch, so the cloned constraints are written
            // back unchanged, animationViewList stays empty and drawing order is left as it was.
            applyTo(this@CardsLayout)
        }
    }
}
