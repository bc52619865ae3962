/*
 * Draws its text as one line placed by its ink bounds rather than font metrics, and sets its own
 * height to top spacing plus ink height plus bottom spacing. The spacings come from XML in init or
 * from the setters. onMeasure and onDraw measure the same current text, so the ink top lands
 * exactly customTopSpacing below the view's top.
 */
package com.garsatia.teltavel.usageduration.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.oplus.pantanal.ums.aiflow.AiFlowStyleables as FontStyleables

/**
 * 自定义TextView，支持精确控制文字与上下边缘的距离
 */
class FontTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    
    // 自定义属性：文字顶部到控件顶部的距离
    private var customTopSpacing: Float = 0f
    
    // 自定义属性：文字底部到控件底部的距离
    private var customBottomSpacing: Float = 0f
    
    // 用于测量文字边界的矩形
    private val textBounds = Rect()
    
    init {
        // 读取自定义属性
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(
                it, FontStyleables.FontTextView, defStyleAttr, 0
            )
            // Index 2 of the styleable array fills the top spacing and index 0 the bottom; with no
            // attrs both stay 0.
            customTopSpacing = typedArray.getDimension(2, 0f)
            customBottomSpacing = typedArray.getDimension(0, 0f)
            typedArray.recycle()
        }
    }
    
    /**
     * A spacing change moves both the baseline and the measured height, so this needs a redraw and
     * a relayout.
     */
    fun setCustomTopSpacing(value: Float) {
        customTopSpacing = value
        invalidate()
        requestLayout()
    }
    
    fun setCustomBottomSpacing(value: Float) {
        customBottomSpacing = value
        invalidate()
        requestLayout()
    }
    
    /**
     * 获取文本边界的实际高度
     */
    private fun getTextHeight(): Float {
        val text = text.toString()
        paint.getTextBounds(text, 0, text.length, textBounds)
        return textBounds.height().toFloat()
    }
    
    /**
     * super.onDraw is not called, so only this one drawText appears: no wrapping, gravity or
     * ellipsis, starting at paddingStart.
     */
    override fun onDraw(canvas: Canvas) {
        // 1. 获取文字的实际边界
        val text = text.toString()
        // bounds.top is negative because the ink sits above the baseline. With top −30 and spacing
        // 8 the baseline is 38, which puts the ink top at y = 8.
        paint.getTextBounds(text, 0, text.length, textBounds)
        
        // 2. 由顶部间距计算绘制时的baseline
        val textBaseline = customTopSpacing - textBounds.top
        
        // 3. 保存原始画笔颜色并设置当前颜色
        val originalColor = paint.color
        paint.color = currentTextColor
        
        // 4. 绘制文字
        canvas.drawText(
            this.text.toString(), 
            paddingStart.toFloat(),
            textBaseline,
            paint
        )
        
        // 5. 恢复原始画笔颜色
        paint.color = originalColor
    }
    
    /**
     * Keeps the width from super but replaces the height, ignoring vertical padding and
     * heightMeasureSpec. Spacings of 8 and 4 around 30 pixels of ink give 42; empty text gives
     * just the two spacings.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        
        // 计算文字实际高度
        val textHeight = getTextHeight()
        
        // 计算总高度：顶部间距 + 文字高度 + 底部间距
        val totalHeight = (customTopSpacing + textHeight + customBottomSpacing).toInt()
        
        // 设置控件的测量尺寸
        setMeasuredDimension(measuredWidth, totalHeight)
    }
}
