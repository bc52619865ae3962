/*
 * Sets a title item's text into a TextView and breaks the line after the first full-width comma
 * when the title does not fit the view's content width. While the width is still zero and the call
 * is not immediate, the work waits for pre-draw. At that point the title is applied immediately
 * and the subtitle is set. For a non-default item, the view model is also told once that the title
 * is displayed.
 */
package com.garsatia.teltavel.main.processor

import android.widget.TextView
import androidx.core.view.doOnPreDraw
import com.garberex.appcompat.textview.COUITextView
import com.garsatia.teltavel.main.TeltaVelAction
import com.garsatia.teltavel.main.TeltaVelViewModel
import teltavel.view.TeltaVelItem
import app.log.AppLogger

class TitleProcessor(
    private val viewModel: TeltaVelViewModel,
    private val titleView: COUITextView?,
    private val subtitleView: COUITextView?,
    private val item: TeltaVelItem.TitleItem
) {

    companion object {
        private const val TAG = "TitleProcessor"

        /**
         * Callers use this only for titles containing '，'. With limit 2, only the first comma gets
         * a break, e.g. "甲，乙，丙" becomes "甲，\n乙，丙".
         */
        private fun insertLineBreak(title: String): String {
            val parts = title.split("，", limit = 2)
            return parts[0] + "，\n" + parts.getOrElse(1) { "" }
        }

    }

    /**
     * 设置标题内容；宽度未知且非立即设置时，等待预绘制后再设置，返回是否已设置
     */
    fun updateTitle(immediate: Boolean): Boolean {
        // A missing title view counts as already set.
        val titleView: TextView = titleView ?: return true
        var titleText: CharSequence = item.title.text
        val w = titleView.width - titleView.paddingLeft - titleView.paddingRight
        AppLogger.d(TAG, "setTitleContent w: $w")
        if (w <= 0) {
            // With no measurable width, an immediate call breaks at the comma without measuring.
            if (immediate) {
                titleText = if (titleText.contains('，')) insertLineBreak(titleText.toString()) else titleText
                titleView.text = titleText.toString()
                return true
            }
            titleView.doOnPreDraw {
                AppLogger.d(TAG, "doOnPreDraw")
                // 预绘制时重新设置标题
                updateTitle(immediate = true)
                subtitleView?.text = item.subtitle.text
                // titleDisplayFinished ensures the intent is sent at most once per view model.
                if (!item.isDefault && !viewModel.titleDisplayFinished) {
                    viewModel.titleDisplayFinished = true
                    viewModel.submitIntent(TeltaVelAction.TitleDisplayFinishedAction)
                }
            }
            return false
        }
        if (titleText.contains('，')) {
            // The text is measured as one line with the view's paint, and the break is added only
            // when it is wider than the content width.
            val titleW = titleView.paint.measureText(titleText.toString())
            val width = titleView.width - titleView.paddingLeft - titleView.paddingRight
            if (width <= 0 || titleW > width) {
                titleText = insertLineBreak(titleText.toString())
            }
        }
        titleView.text = titleText.toString()
        return true
    }

}
