/*
 * A popup window that sets up its look when it is built: a fixed rounded background, no clipping
 * to the screen, zero elevation, no enter or exit transitions, and its own animation style. Each
 * setContentView call first gives the new content a rounded-corner outline, if outlineEnabled is
 * set, and then applies a shadow, if mEnabledShadow is set. Both flags are read only at that
 * moment, so they must be set before the content is assigned. Spacing per anchor type is kept in
 * mSpacingHelper's map.
 */
package com.garberex.appcompat.poplist

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.PopupWindow
import com.oplus.pantanal.ums.R
import compat.ResourceCompat
import shadow.ShadowHelper
import theme.ThemeAttrs

open class PopupListWindow(@JvmField val mContext: Context) : PopupWindow(mContext, null, garsatia.app.R.attr.popupWindowStyle, R.style.Widget_COUI_PopupWindow) {
    @JvmField
    var mEnabledShadow = false

    @JvmField
    var outlineEnabled:Boolean =true

    @JvmField
    val mSpacingHelper: WindowSpacingControlHelper = WindowSpacingControlHelper()


    init {
        val typedArray =
            mContext.theme.obtainStyledAttributes(intArrayOf(R.attr.couiPopupWindowBackground))
        setupBackground(mContext, typedArray)
        // Recycled only after setupBackground returns, because an override may still read the
        // styled attributes.
        typedArray.recycle()
        setClippingEnabled(false)
        // The base elevation is zero, so the popup has no shadow unless applyShadowIfNecessary
        // adds one.
        elevation = 0.0f
        exitTransition = null
        enterTransition = null
        animationStyle = R.style.Animation_COUI_PopupListWindow
    }


    /**
     * Open so subclasses can choose their own background; this version sets a fixed drawable
     * resource.
     */
    open fun setupBackground(context: Context, typedArray: TypedArray) {
        typedArray.getDrawable(0)
        setBackgroundDrawable(context.resources.getDrawable(R.drawable.coui_free_bottom_alert_poplist_background))
    }

    fun setAnchorViewSpacing(spaceInPixels: Int, anchorView: WindowSpacingControlHelper.AnchorViewTypeEnum) {
        // One value is kept per anchor type; setting the same type again replaces the earlier
        // spacing.
        mSpacingHelper.spacingMap?.put(anchorView, spaceInPixels)
    }

    fun getAnchorViewSpacing(anchorViewTypeEnum: WindowSpacingControlHelper.AnchorViewTypeEnum?): Int {
        val spacings = mSpacingHelper.spacingMap
        // Returns 0 for an empty map, a type with no entry, or a null key.
        return if (spacings.isEmpty()) 0 else spacings[anchorViewTypeEnum] ?: 0
    }
    open fun applyShadowIfNecessary() {
        if(mEnabledShadow && contentView!=null) {
            // 设置背景阴影  把之前的阴影移除
            setBackgroundDrawable(null)
            if (ShadowHelper.isShadowSupported()) {
                ShadowHelper.applyShadow(contentView, 3, 0, 0, 0)
            } else{
                // Used when the shadow helper reports no support: the shadow comes from the
                // window's elevation, and the outline spot color is set from a resource.
                elevation=mContext.resources.getDimensionPixelSize(R.dimen.support_shadow_size_level_five).toFloat()
                contentView.outlineSpotShadowColor = ResourceCompat.ColorResolver.getColor(
                    mContext,
                    R.color.coui_popup_outline_spot_shadow_color
                )
            }
        }
    }
    open fun applyOutlineIfNecessary() {
        if (outlineEnabled && contentView != null) {
            val outlineProvider:ViewOutlineProvider= object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    // The radius is looked up each time an outline is requested, using the
                    // content's context, so it follows that context's theme.
                    val context = contentView.context
                    // 重新计算圆角
                    val radius = ThemeAttrs.resolveCornerRadius(R.attr.couiRoundCornerM, context)
                    // For a 200×100 view this gives the rect (0, 0, 200, 100) with the resolved
                    // corner radius.
                    outline.setRoundRect(0, 0, view.width, view.height, radius)
                }
            }
            contentView.outlineProvider = outlineProvider
            contentView.clipToOutline = true
        }
    }
    final override fun setContentView(contentView: View?) {
        super.setContentView(contentView)
        // Final so subclasses cannot skip this; the outline is set before the shadow is applied.
        applyOutlineIfNecessary()
        applyShadowIfNecessary()
    }
}
