/*
 * Decides whether a card view counts as visible. It first checks the view's own visibility,
 * attachment and size. It then clips the view's global visible rect to the window bounds minus the
 * system bars and requires at least 70% of the view's area to remain. The method is stateless and
 * returns false at the first failed step.
 */
package com.oplus.shortcuts.news.utils

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import com.oplus.shortcuts.news.widget.loading.ScalableCardView

object ViewVisibilityUtils {

    /**
     * 检查视图当前是否在屏幕上可见（可见面积比例不低于阈值）
     *
     * @param view 需要被检查的 View 对象。
     *
     * @return true 如果视图在去除系统栏后的屏幕区域内的可见面积比例达到阈值；
     */
    @JvmStatic
    fun isViewVisible(context: Context, view: ScalableCardView): Boolean {
        // A zero width or height fails here, which also keeps the later area division from
        // dividing by zero.
        var isVisible = view.visibility == View.VISIBLE &&
                view.isShown &&
                view.windowVisibility == View.VISIBLE &&
                view.isAttachedToWindow &&
                view.width > 0 &&
                view.height > 0

        if (!isVisible) {
            return false
        }

        val minVisibilityRatio = 0.7f.coerceIn(0f, 1f)

        if (minVisibilityRatio == 0f) return true

        // 获取系统可用屏幕
        val displayBounds = Rect()
        // 获取 WindowManager 服务
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager ?: return false
        val windowMetrics = wm.currentWindowMetrics
        val windowInsets = windowMetrics.windowInsets
        // Bar insets are taken even when the bars are hidden, so hidden bars still shrink the
        // usable area.
        val displayCutout = windowInsets.getInsetsIgnoringVisibility(
            WindowInsets.Type.systemBars()
        )
        // 去除系统栏区域
        displayBounds.set(0, 0, windowMetrics.bounds.width(), windowMetrics.bounds.height())
        displayBounds.left += displayCutout.left
        displayBounds.top += displayCutout.top
        displayBounds.right -= displayCutout.right
        displayBounds.bottom -= displayCutout.bottom

        val viewRect = Rect()
        // intersect both tests for overlap and clips viewRect in place, so its size afterwards is
        // the usable on-screen part.
        isVisible = view.getGlobalVisibleRect(viewRect) && viewRect.intersect(displayBounds)
        if (!isVisible) {
            return false
        }

        val intersectArea = viewRect.width() * viewRect.height()
        if (intersectArea <= 0) {
            return false
        }

        val viewArea = view.width * view.height
        if (viewArea <= 0) {
            return false
        }

        // A 100x200 view clipped to 100x150 gives 15000/20000 = 0.75 and passes. Clipped to
        // 100x120, it gives 0.6 and fails.
        val visibilityRatio = intersectArea.toFloat() / viewArea

        isVisible = visibilityRatio >= minVisibilityRatio

        return isVisible
    }

}
