/*
 * Lays out a horizontal row of exactly three children so that, when only the middle child and one
 * side child are visible, the middle child keeps a reserved width. Every other case is left to
 * LinearLayout. The reserved width is minChildWidth, capped at the middle child's natural width.
 * Because the logic lives in onLayout, both visible children are measured again there, which
 * replaces the sizes from LinearLayout's measure pass. They are then placed from the start edge in
 * LTR or RTL order.
 */
package com.oplus.ule.lite.customview.modularview.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.marginEnd
import androidx.core.view.marginStart
import com.oplus.ule.lite.R
import kotlin.math.min

/**
 * 自定义布局，保证中间的子View至少保留centerMinWidth（默认42dp）与其本身宽度中较小值的宽度
 * 仅在中间View与其一侧的View可见时生效：侧边View可用宽度为总宽度减去中间View预留宽度和margin，
 * 中间View使用剩余宽度，至多为其本身宽度，布局时适配RTL方向
 */
class KeepCenterChildMinWidthLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    // 为中间View预留的宽度
    private var minChildWidth = dpToPx(42)
        private set

    init {
        // This runs after the superclass constructor has read the XML, so it overrides any
        // orientation set in the layout file.
        this.orientation = HORIZONTAL
        attrs?.let {
            val a = context.obtainStyledAttributes(it, R.styleable.KeepCenterChildMinWidthLayout)
            // 通过XML属性设置初始值
            minChildWidth = a.getDimensionPixelSize(R.styleable.KeepCenterChildMinWidthLayout_centerMinWidth, dpToPx(42))
            a.recycle()
        }
    }

    // 辅助方法：测量子View
    private fun measureChildWidth(child: View, width: Int) {
        // Width is an upper bound. Height is capped at the child's current measured height, which
        // after the measure(0, 0) pre-pass is its natural height.
        child.measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(child.measuredHeight, MeasureSpec.AT_MOST)
        )
    }

    // 辅助方法：计算垂直居中的top位置
    private fun getCenteredTop(child: View): Int {
        // Centers the child within the padded area. For example, height 100 with padding 10 and 10
        // and a child of 40 gives (100-20-40)/2+10 = 30.
        return (measuredHeight - paddingTop - paddingBottom - child.measuredHeight) / 2 + paddingTop
    }

    // dp转px
    private fun dpToPx(dp: Int): Int {
        // The float result is truncated, so fractional pixels round down.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            context.resources.displayMetrics
        ).toInt()
    }

    private fun isRtl(): Boolean {
        return layoutDirection == View.LAYOUT_DIRECTION_RTL
    }

    // 获取子View的水平方向margin（适配RTL）
    private fun getHorizontalMargins(child: View): Int {
        val start = child.marginStart
        val end = child.marginEnd
        return start + end
    }

    /**
     * Other child counts and other visibility mixes keep the positions LinearLayout computes.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (childCount != 3) {
            super.onLayout(changed, l, t, r, b)
            return
        }

        val firstChild = getChildAt(0)
        val middleChild = getChildAt(1) // 中间元素
        val lastChild = getChildAt(2)

        when {
            // 仅中间View与一侧View可见时自行布局，其余情况交给LinearLayout
            firstChild.visibility != GONE && middleChild.visibility != GONE && lastChild.visibility == GONE -> {
                layoutFirstAndSecond()
            }

            firstChild.visibility == GONE && middleChild.visibility != GONE && lastChild.visibility != GONE -> {
                layoutSecondAndThird()
            }

            else -> super.onLayout(changed, l, t, r, b)
        }
    }

    /**
     * Worked example with no padding or margins, width 300, minChildWidth 84 and a middle natural
     * width of 120. A first child of natural width 280 gets min(300-84, 280) = 216, and the middle
     * gets min(300-216, 120) = 84. A first child of 100 gets 100, and the middle gets min(200,
     * 120) = 120.
     */
    private fun layoutFirstAndSecond() {
        val firstChild = getChildAt(0)
        val middleChild = getChildAt(1) // 中间元素


        // 1. 先单独测量两个子View（获取自身最大可测宽度）
        firstChild.measure(0, 0) // 预测量，获取实际内容宽度
        middleChild.measure(0, 0)
        // 2. 确定为中间View预留的宽度（取中间View最大可测宽度和minChildWidth中的最小值）
        val middleActualWidth = min(minChildWidth, middleChild.measuredWidth)

        // 3. 计算侧边View的可用宽度（总宽度 - 中间View预留宽度 - 总margin）
        val totalMargins = getHorizontalMargins(firstChild) + getHorizontalMargins(middleChild)
        val availableForAll = measuredWidth - paddingStart - paddingEnd - middleActualWidth - totalMargins

        // 4. 计算侧边View最终测量宽度（不超过其最大可测宽度和可用宽度）
        val leftRightMaxTotal = min(availableForAll, firstChild.measuredWidth)

        // 测量两个子View（应用计算出的宽度）
        val leftActualWidth = leftRightMaxTotal
        measureChildWidth(firstChild, leftActualWidth)
        // The middle child takes whatever the side child left. It can exceed the reserved width
        // when the side child is narrow, but never its own natural width.
        val rightsMaxTotal = measuredWidth - paddingStart - paddingEnd - leftActualWidth - totalMargins
        val rightActualWidth = min(rightsMaxTotal, middleChild.measuredWidth)
        measureChildWidth(middleChild, rightActualWidth)

        // 定位计算
        if (isRtl()) {
            // In RTL the start edge is on the right, so the first child sits against the right
            // padding and the middle child is placed to its left.
            val left = measuredWidth - paddingStart - firstChild.marginStart - leftActualWidth
            layoutChild(firstChild, left, getCenteredTop(firstChild), leftActualWidth)
            val rightLeft = left - (firstChild.marginEnd + middleChild.marginStart + rightActualWidth)
            layoutChild(
                middleChild,
                rightLeft,
                getCenteredTop(middleChild),
                rightActualWidth
            )
        } else {
            val left = paddingStart + firstChild.marginStart
            layoutChild(firstChild, left, getCenteredTop(firstChild), leftActualWidth)
            val rightLeft = left + (leftActualWidth + firstChild.marginEnd + middleChild.marginStart)
            layoutChild(
                middleChild,
                rightLeft,
                getCenteredTop(middleChild),
                rightActualWidth
            )
        }
    }

    /**
     * Mirrors layoutFirstAndSecond with the roles swapped. The last child is sized first against
     * the reservation, but the middle child is placed at the start edge and the last child after
     * it.
     */
    private fun layoutSecondAndThird() {
        val middleChild = getChildAt(1) // 中间元素
        val lastChild = getChildAt(2)

        // 1. 先单独测量两个子View（获取自身最大可测宽度）
        lastChild.measure(0, 0) // 预测量，获取实际内容宽度
        middleChild.measure(0, 0)
        // 2. 确定为中间View预留的宽度（取中间View最大可测宽度和minChildWidth中的最小值）
        val middleActualWidth = min(minChildWidth, middleChild.measuredWidth)

        // 3. 计算侧边View的可用宽度（总宽度 - 中间View预留宽度 - 总margin）
        val totalMargins = getHorizontalMargins(lastChild) + getHorizontalMargins(middleChild)
        val availableForAll = measuredWidth - paddingStart - paddingEnd - middleActualWidth - totalMargins

        // 4. 计算侧边View最终测量宽度（不超过其最大可测宽度和可用宽度）
        val lastMaxTotal = min(availableForAll, lastChild.measuredWidth)

        // 测量两个子View（应用计算出的宽度）
        val lastActualWidth = lastMaxTotal
        measureChildWidth(lastChild, lastActualWidth)
        val rightMaxTotal = measuredWidth - paddingStart - paddingEnd - lastActualWidth - totalMargins
        val middleActualLeftWidth = min(rightMaxTotal, middleChild.measuredWidth)
        measureChildWidth(middleChild, middleActualLeftWidth)

        // 定位计算
        if (isRtl()) {
            // In RTL the middle child's right edge sits at the right padding minus its start
            // margin, and the last child goes to its left past both margins.
            val left = measuredWidth - paddingStart - middleActualLeftWidth - middleChild.marginStart
            layoutChild(middleChild, left, getCenteredTop(middleChild), middleActualLeftWidth)
            val rightLeft = left - (middleChild.marginEnd + lastActualWidth + lastChild.marginStart)
            layoutChild(
                lastChild,
                rightLeft,
                getCenteredTop(lastChild),
                lastActualWidth
            )
        } else {
            val left = paddingStart + middleChild.marginStart
            layoutChild(middleChild, left, getCenteredTop(middleChild), middleActualLeftWidth)
            val rightLeft = left + (middleActualLeftWidth + middleChild.marginEnd + lastChild.marginStart)
            layoutChild(
                lastChild,
                rightLeft,
                getCenteredTop(lastChild),
                lastActualWidth
            )
        }
    }

    // 辅助方法：定位单个子View
    private fun layoutChild(child: View, left: Int, top: Int, measuredWidth: Int) {
        // Uses the width passed in, not child.measuredWidth, so a child whose AT_MOST measure came
        // out narrower still fills its computed slot.
        child.layout(
            left,
            top,
            left + measuredWidth,
            top + child.measuredHeight
        )
    }

    companion object
}
