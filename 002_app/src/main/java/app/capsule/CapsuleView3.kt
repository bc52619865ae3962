/*
 * Stacks a main title and an optional subtitle vertically as NumberFlipView children and binds
 * display models to them. updateTitle binds the main title, then binds or detaches the subtitle,
 * sets this view's gravity in its FrameLayout parent and returns the wider text width. Both
 * children are created lazily and reused, so each update only restyles them and corrects their
 * order and layout params.
 */
package app.capsule

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.card.Logger2
import app.card.ViewStyleUtils
import display.model.TextDisplayModel
import app.widget.card.NumberFlipView

/**
 * startAligned sets this view's gravity in its parent, and the alignment of any title that does
 * not use textAlignment.
 */
class CapsuleView3 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val startAligned: Boolean = true
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * setInstanceId replaces it so that log lines from separate instances can be told apart.
     */
    private var TAG = "CapsuleView" // 标识此实例的字串

    /**
     * Built with this view's attrs on the first access of titleView or subTitleView.
     */
    private val titleViewHolder = lazy { createTitleView(context = context, attrs = attrs) }
    private val subTitleViewHolder = lazy { createSubTitleView(context = context, attrs = attrs) }

    val subTitleView: NumberFlipView get() = subTitleViewHolder.value
    val titleView: NumberFlipView get() = titleViewHolder.value

    init {
        orientation = VERTICAL
    }

    /**
     * 获取 LinearLayout.LayoutParams 中的 gravity 值
     *
     * @param useTextAlignment 是否使用字串的 textAlignment 字段
     */
    private fun gravityFor(textAlign: String?, useTextAlignment: Boolean): Int {
        // The subject is either the string textAlign or the Boolean startAligned. Example: with
        // useTextAlignment true, "end" gives END, while null or any other string gives CENTER.
        return when (if (useTextAlignment) textAlign else startAligned) {
            true, "start" -> Gravity.START
            false, "end" -> Gravity.END
            else -> Gravity.CENTER
        }
    }

    /**
     * 获取显示的字串
     *
     * @param isMaskSensitiveInformation 是否使用脱敏字串
     */
    private fun textData(callerText: TextDisplayModel?, isMaskSensitiveInformation: Boolean): String? {
        if (callerText == null) return null
        with(callerText) {

            val cs = charSequence
            // A non-empty charSequence wins over value; with masking on, a non-empty privacyData
            // replaces both.
            val ss = if (!cs.isNullOrEmpty()) cs.toString() else value

            return if (isMaskSensitiveInformation) {
                if (!privacyData.isNullOrEmpty()) privacyData else ss
            } else ss
        }
    }

    /**
     * 将给定的数据绑定到 titleView 上
     *
     * @param titleView 将绑定数据的 NumberFlipView
     * @param textData 对应的数据模型
     * @param useTextAlignment 是否使用 textData 中的 textAlignment 还是 startAligned 字段
     * @param isSubTitle 是否为副标题
     * @param titleData 胶囊数据模型
     * @param flipTextMargin Flip 文字的 bottom 或 top 边距
     * @param index flipView 在本 LinearLayout 中的 index
     *
     * @return 当前 Flip 文字的长度
     */
    private fun bindTitleView(titleView: NumberFlipView, textData: TextDisplayModel, useTextAlignment: Boolean,
                              isSubTitle: Boolean, maxAvailableWidth: Int, titleData: StatusBarCapsuleData.Title,
                              flipTextMargin: Int = 0, index: Int = -1): Int {

        val isMaskSensitiveInformation = titleData.maskSensitiveInformation
        val isNumberFixedWidth = titleData.numberFixedWidth
        val textAlignment = titleData.textAlignment // start, end

        // Color 0 (fully transparent) is treated as unset and becomes opaque white.
        val textColor = if (textData.textColor == 0x00000000) 0xFFFFFFFF.toInt() else textData.textColor

        titleView.setColor(textColor)

        // A subtitle without fontSize keeps its current size, which starts at 8f; the main title
        // falls back to 14f when stretched, else 12f.
        if (isSubTitle) {
            textData.fontSize?.let {
                titleView.setSize(it.toFloat())
            }

        } else {
            val defaultSize = if (titleData.isStretch) 14f else 12f
            titleView.setSize(
                textData.fontSize?.toFloat() ?: defaultSize
            )
        }


        val text = this.textData(textData, isMaskSensitiveInformation).orEmpty()
        // Accessibility prefers voiceLabel, else it reads the displayed text, masked or not.
        if (!textData.voiceLabel.isNullOrEmpty()) {
            titleView.contentDescription = textData.voiceLabel
        } else {
            titleView.contentDescription = text
        }

        titleView.setNumberFixedWidth(isNumberFixedWidth)
        titleView.setMaxAvailableWidth(maxAvailableWidth)
        titleView.setSpanString(textData.spanList)
        titleView.setTextContent(text)

        Logger2.logWithDetail(TAG, { "setTextData:${startAligned}, ${titleView.textWidth}, ${titleView.visibility}" }, text)

        // 已添加且位置正确的 view 只更新 layoutParams，避免重复 addView
        val lp = LayoutParams(titleView.textWidth.toInt(), LayoutParams.WRAP_CONTENT).apply {

            gravity = gravityFor(textAlignment, useTextAlignment)

            // At index 0 the view comes first, so its gap goes below it; otherwise the gap goes
            // above. The main title passes margin 0.
            if (index == 0) {
                bottomMargin = flipTextMargin
            } else {
                topMargin = flipTextMargin
            }
        }

        val currentIndex = indexOfChild(titleView)
        // Example: subtitle at 0, main title at 1 and index -1 give expected 1, so the subtitle is
        // removed and appended again. Only the subtitle is moved like this.
        val expectedIndex = if (index < 0) childCount - 1 else index
        if (isSubTitle && currentIndex >= 0 && currentIndex != expectedIndex) {
            removeView(titleView)
        }
        if (indexOfChild(titleView) < 0) {  // 如果没有
            addView(titleView, index, lp)
        } else {
            titleView.layoutParams = lp
        }
        // Truncated to whole pixels, like the layout width set above.
        return titleView.textWidth.toInt()
    }

    /**
     * 更新 Title 与 SubTitle
     *
     * @param titleData 胶囊配置数据
     */
    fun updateTitle(titleData: StatusBarCapsuleData.Title, maxAvailableWidth: Int): Int {
        Logger2.logWithDetail(TAG, { "updateView: " }, "title=$titleData")

        // 如果为增强胶囊要先清空view
        if (titleData.isEnhancedCapsule) {
            // Emptying first makes bindTitleView re-add both titles instead of repositioning them.
            removeAllViews()
        }
        // Without a main title nothing is bound and 0 is returned, even after an enhanced capsule
        // was emptied.
        val mainTitle = titleData.mainTitle ?: return 0
        val subTitle = titleData.subTitle

        // The main title follows textAlignment only when a subtitle is shown; on its own it
        // follows startAligned.
        val initWidth = bindTitleView(titleView, mainTitle, subTitle != null, false, maxAvailableWidth, titleData)
        var realPaddingLeft = 0

        //显示了副标题
        if (subTitle != null) {
            // The subtitle always follows textAlignment and gets a 2dp gap. It goes first when
            // textLayoutReversed is set, else last.
            realPaddingLeft = bindTitleView(subTitleView, subTitle, true, true,
                maxAvailableWidth, titleData, ViewStyleUtils.dpToPx(context, 2f),
                if (titleData.textLayoutReversed) 0 else -1)

        } else {  // 需要从布局中移除
            (subTitleView.parent as? ViewGroup)?.removeView(subTitleView)
        }

        val gravity = (if (startAligned) Gravity.START else Gravity.END) or Gravity.CENTER_VERTICAL
        // layoutParams must already be FrameLayout.LayoutParams, otherwise the cast throws;
        // reassigning it applies the new gravity.
        val params = layoutParams as FrameLayout.LayoutParams
        params.gravity = gravity
        layoutParams = params
        // realPaddingLeft stays 0 without a subtitle, so the main title width is returned in that
        // case.
        return Integer.max(initWidth, realPaddingLeft)
    }

    /**
     * Only logs, including changes reported for ancestors through changedView.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        Logger2.logWithSource(TAG, { "onVisibilityChanged: view=$changedView, visibility=$visibility" }, "CapsuleView")
    }

    fun setInstanceId(id: Long) {
        // The identity hash separates views given the same id.
        TAG = "CapsuleView${id}_Text${System.identityHashCode(this)}"
    }

    private companion object {

        /**
         * 创建 NumberFlipView
         */
        private fun createTitleView(context: Context, attrs: AttributeSet?): NumberFlipView {
            return NumberFlipView(context, attrs)
        }

        /**
         * 创建 subTitleView 的帮助函数
         *
         * @param context 默认参数 context
         * @return NumberFlipView 实例
         */
        private fun createSubTitleView(context: Context, attrs: AttributeSet?): NumberFlipView {
            // Starting size until a model supplies fontSize.
            return NumberFlipView(context, attrs).apply {
                setSize(8f)
            }
        }
    }
}
