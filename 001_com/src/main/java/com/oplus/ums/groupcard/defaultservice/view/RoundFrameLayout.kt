/*
 * A FrameLayout whose rounded corners and shadow come through the view outline. The radius is read
 * from styled attributes at construction, the outline comes from the CardAction2 provider, and
 * each change of size or radius calls invalidateOutline so the provider is asked again.
 * setShadowLevel changes only elevation and shadow styling.
 */
package com.oplus.ums.groupcard.defaultservice.view

import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.oplus.pantanal.ums.R
import com.oplus.garsatia.ums.groupcard.GroupCardAttrs
import com.oplus.ums.common.utils.ApplicationUtil
import com.oplus.ums.common.utils.ApplicationUtil.isAboveOsVersion16
import shadow.ShadowHelper.applyShadow

/**
 * 支持圆角、阴影的父布局
 */
open class RoundFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
) : FrameLayout(context, attrs, 0, 0) {

    internal var cornerRadius: Float
    private val shadowAlpha: Float
    private val shadowEnabled = ApplicationUtil.isAboveOsVersion15()
    private val tempRect = Rect()
    private val contentRect = RectF()

    init {
        val typedArray = context.obtainStyledAttributes(
            attrs, GroupCardAttrs.attrIds, 0, 0,
        )
        // Index 5 and index 0 are positions in GroupCardAttrs.attrIds; both default to 0 when the
        // attribute is absent.
        cornerRadius = typedArray.getDimension(5, 0f)
        shadowAlpha = typedArray.getFloat(0, 0f)
        typedArray.recycle()

        outlineProvider = CardAction2(owner = this)
        // Children are clipped to the outline, so content is cut to the rounded shape.
        clipToOutline = true
    }

    public final override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        // Example: a 300 by 200 px view with 10 px padding on every side gives (10, 10, 290, 190).
        contentRect.set(
            paddingLeft.toFloat(), paddingTop.toFloat(), (width - paddingRight).toFloat(),
            (height - paddingBottom).toFloat(),
        )
        invalidateOutline()
    }

    fun setCornerRadius(cornerRadius: Float) {
        this.cornerRadius = cornerRadius
        invalidateOutline()
    }

    fun setShadowLevel(shadowLevel: Int) {
        // Does nothing unless isAboveOsVersion15() was true at construction. When
        // isAboveOsVersion16() is true the level goes to applyShadow; otherwise a fixed level-two
        // elevation and a spot shadow color are used and shadowLevel is not read.
        if (!shadowEnabled) return
        if (isAboveOsVersion16()) {
            applyShadow(this, shadowLevel, 0, 0, 0)
            val backgroundWidth =
                context.resources.getDimensionPixelSize(R.dimen.card_shadow_size).toFloat()
            elevation = backgroundWidth
        } else {
            val backgroundWidth =
                context.resources.getDimensionPixelSize(R.dimen.support_shadow_size_level_two).toFloat()
            elevation = backgroundWidth
            val spotShadowColor = ContextCompat.getColor(
                context, R.color.popup_outline_spot_shadow_color
            )
            outlineSpotShadowColor = spotShadowColor
        }
    }
}
