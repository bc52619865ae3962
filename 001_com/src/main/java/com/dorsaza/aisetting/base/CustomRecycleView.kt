/*
 * A RecyclerView that paints one decorative drawable at the top of its content, behind the rows,
 * and fades it out while the user scrolls. Each size change runs setBackground, which picks one of
 * three drawables by width, reuses it while the id stays the same, and works out a side inset and
 * a height scaled to the drawn width. onDraw paints the drawable at the current scroll offset
 * before the normal drawing. When fadeEnabled is true, onScrollChanged maps the offset to an alpha
 * and tells the listener about it. currentAlpha is shared by the scroll and resize paths, so a
 * resize keeps the level the fade had reached.
 */
package com.dorsaza.aisetting.base

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView
import com.oplus.pantanal.ums.R
import com.oplus.ums.common.logger.LogUtils2
import compat.ContextResources.DrawableLoader

/**
 * 自定义带渐变背景的 RecyclerView
 *
 * 在滚动时根据滚动距离动态调整顶部渐变背景的 Alpha 值
 * 实现滚动超过指定距离时背景完全透明的效果
 *
 * 适用于需要在 RecyclerView 顶部显示渐变背景，并在滚动时逐渐消失的场景
 */
class CustomRecycleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : COUIPercentWidthRecyclerView(context, attrs, defStyleAttr) {
    private val TAG = "CustomRecycleView"
    /**
     * Any left padding above this cap becomes horizontalInset, which narrows the drawable by that
     * amount on each side.
     */
    private val maxPadding: Int = context.resources.getDimensionPixelSize(R.dimen.recyclerview_padding_max)

    // ========== 渐变背景相关 ==========
    /** 背景 Drawable 对象（根据宽度选择不同资源） */
    var backgroundDrawable: Drawable? = null
        private set

    /** 背景水平偏移量（左内边距超出最大内边距的部分） */
    private var horizontalInset: Int = 0

    /** 渐变消失的滚动距离阈值（像素）- 超过此距离时 Alpha 为 0 */
    private val fadeDistance: Int = resources.getDimensionPixelOffset(R.dimen.header_transparency_distance)
    /**
     * Null until the first size change. onDraw then falls back to the drawable's intrinsic height.
     */
    private var backgroundHeight: Int? = null

    /** Alpha 变化监听器 */
    private var alphaListener: AlphaChangeListener? = null

    /** 渐变背景是否启用 */
    var fadeEnabled = false

    /** 当前垂直滚动偏移量（像素） */
    private var scrollY: Int = 0
    /** 记录当前 Alpha 值，用于判断 Alpha 是否发生变化 */
    private var currentAlpha = 255

    /** 记录当前使用的背景 BackgroundDrawable ID，避免重复加载 */
    private var backgroundDrawableId: Int = R.drawable.ai_setting_bg

    /**
     * Width thresholds are checked in order: w at or below the fold size gives the default
     * drawable, w at or above the pad size gives the pad drawable, and anything between gives the
     * fold drawable. Example: paddingLeft 120 with maxPadding 80 gives an inset of 40.
     */
    private fun setBackground(w:Int) {
        val fold = getContext().resources.getDimensionPixelSize(R.dimen.background_fold_size)
        val pad = getContext().resources.getDimensionPixelSize(R.dimen.background_pad_size)
        val backgroundDrawable = if (w <= fold) {
            R.drawable.ai_setting_bg
        } else if (w >= pad) {
            R.drawable.ai_setting_bg_pad
        } else {
            R.drawable.ai_setting_bg_fold
        }
        if (paddingLeft > maxPadding) {
            horizontalInset = paddingLeft - maxPadding
        } else {
            horizontalInset = 0
        }

        // The drawable is loaded again only when none exists yet or the chosen id changes, so a
        // resize within the same width band keeps the same instance.
        if (this.backgroundDrawable == null || backgroundDrawable != this.backgroundDrawableId) {
            this.backgroundDrawableId = backgroundDrawable
            this.backgroundDrawable = DrawableLoader.loadDrawable(context, this.backgroundDrawableId)
        }
        this.backgroundDrawable?.let {
            // Scales the height to the drawn width with integer division. Example: w 1000, inset
            // 40, 460x230 drawable: target 920, height 920*230/460 = 460.
            backgroundHeight = if (it.intrinsicWidth > 0) {
                val targetWidth = w - horizontalInset * 2
                (targetWidth * it.intrinsicHeight) / it.intrinsicWidth
            } else {
                LogUtils2.warnPrefixed(TAG, "setBackground: drawable.intrinsicWidth is 0, using intrinsicHeight")
                it.intrinsicHeight
            }
            // Keeps the alpha for the current scroll offset when fading is on and hidden when it
            // is off. The drawable alpha is only updated again from onScrollChanged while
            // fadeEnabled is true.
            it.alpha = if (fadeEnabled) currentAlpha else 0
            LogUtils2.debugPrefixed(TAG, "setBackground: updateAlpha: ${it.alpha}")
        }
        // Clears the view's own background, so only the drawable painted in onDraw shows.
        background = null
    }

    override fun onDraw(canvas: Canvas) {
        // 1. 绘制背景图片（仅当背景 Drawable 存在时）
        // 使用 canvas.save() 和 restoreToCount() 避免 leftDx/topDy 累积问题
        backgroundDrawable?.let { drawable ->
            val saveCount = canvas.save()
            try {
                // 计算背景位置：从 RecyclerView 顶部和两侧留出空隙，绘制在顶部
                val left = horizontalInset
                // The negative scroll offset moves the drawable up with the content, and once the
                // offset passes its height it is drawn entirely above the view.
                val top = -scrollY
                val right = canvas.width - horizontalInset
                val bottom = -scrollY + (backgroundHeight ?: drawable.intrinsicHeight)

                // 设置背景位置（不平铺，只显示一次，留出四周空隙）
                drawable.setBounds(left, top, right, bottom)
                drawable.draw(canvas)
            } finally {
                // 恢复画布状态，避免影响后续绘制
                canvas.restoreToCount(saveCount)
            }
        }
        // 2. 调用父类方法绘制其他内容
        super.onDraw(canvas)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // 根据滚动距离更新 Alpha 值
        scrollY = computeVerticalScrollOffset()
        // 仅在启用渐变背景时更新 Alpha 值
        if (fadeEnabled) {
            val oldAlpha = currentAlpha
            // Example with fadeDistance 200: offset 50 gives 0.75 and currentAlpha 191, and offset
            // 250 gives 0. A fadeDistance of 0 always takes this first branch for offsets of 0 or
            // more, so the division below is never reached.
            val alpha = if (scrollY >= fadeDistance) {
                currentAlpha = 0
                0F
            } else {
                ((fadeDistance - scrollY) / fadeDistance.toFloat()).also {
                    currentAlpha = (it * 255).toInt()
                }
            }
            LogUtils2.debugPrefixed(
                TAG,
                "updateAlpha: alpha = $alpha,currentAlpha = $currentAlpha,oldAlpha = $oldAlpha"
            )
            backgroundDrawable?.alpha = currentAlpha  // 应用到背景 Drawable
            // 通知外部 Alpha 值变化
            if (oldAlpha != currentAlpha) {
                alphaListener?.onAlphaChanged(alpha)
            }
            // The redraw happens only while fading is on. When it is off, setBackground has set
            // alpha to 0, so a stale position is never visible.
            invalidate()                            // 触发重绘以更新背景显示
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        LogUtils2.debugPrefixed(TAG,"onSizeChanged,w = $w")
        setBackground(w)
    }

    /**
     * 设置 Alpha 变化监听器
     *
     * @param listener 监听器对象
     */
    fun setOnAlphaChangeListener(listener: AlphaChangeListener) {
        // Only one listener is held, and each call replaces the previous one.
        this.alphaListener = listener
    }

    interface AlphaChangeListener {
        /** 通知 Alpha 值变化 */
        fun onAlphaChanged(alpha: Float)
    }

}
