// Stand-in for the vendor UI library's view pager, which can't be had: the platform-library ViewPager2 (a final class) in a frame, with the members its callers use handed on to it.
package com.garberex.appcompat.viewpager

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

class COUIViewPager2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val pager = ViewPager2(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }

    var adapter: RecyclerView.Adapter<*>?
        get() = pager.adapter
        set(value) {
            pager.adapter = value
        }

    var offscreenPageLimit: Int
        get() = pager.offscreenPageLimit
        set(value) {
            pager.offscreenPageLimit = value
        }

    val currentItem: Int get() = pager.currentItem

    fun setCurrentItem(item: Int, smoothScroll: Boolean) = pager.setCurrentItem(item, smoothScroll)

    fun setPageTransformer(transformer: ViewPager2.PageTransformer?) = pager.setPageTransformer(transformer)

    fun registerOnPageChangeCallback(callback: ViewPager2.OnPageChangeCallback) = pager.registerOnPageChangeCallback(callback)
}
