/*
 * Stacks three copies of the loading row layout vertically, sizing each row's color strip to the
 * medium card width and height from TeltaVelCardProfile. Every row after the first gets a top
 * margin from ai_flow_loading_margin_top. startAnimation is called separately and starts
 * animations only on the child views that are LoadingLayout instances.
 */
package com.garsatia.teltavel.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.core.view.updateLayoutParams
import com.oplus.pantanal.ums.R
import com.oplus.pantanal.ums.aiflow.databinding.LoadingNormalLayoutBinding
import teltavel.display.TeltaVelCardProfile

/**
 * 常规业务的正在加载布局
 */
class NormalBizLoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs, 0) {
    init {
        orientation = VERTICAL
        repeat(3) { index ->
            val loadingLayout =
                LayoutInflater.from(context).inflate(R.layout.loading_normal_layout, this, false)
            // The row is added before its layout params are edited. Inflating with this view as
            // the parent (but not attaching) supplies LinearLayout params, so the cast below
            // holds.
            addView(loadingLayout)
            val viewBinding = LoadingNormalLayoutBinding.bind(loadingLayout)
            viewBinding.colorStripAnimationView.updateLayoutParams {
                width = TeltaVelCardProfile.mediumCardWidth
            }
            viewBinding.colorStripCardView.updateLayoutParams {
                width = TeltaVelCardProfile.mediumCardWidth
                height = TeltaVelCardProfile.mediumCardHeight
            }
            viewBinding.root.updateLayoutParams<LinearLayout.LayoutParams> {
                // Only rows after the first get the gap, so three rows have two gaps between them
                // and none above the first row.
                topMargin =
                    if (index > 0) {
                        resources.getDimensionPixelSize(
                            R.dimen.ai_flow_loading_margin_top
                        )
                    } else {
                        0
                    }
            }
        }
    }

    /**
     * 开启加载动画
     */
    fun startAnimation() {
        // Any child that is not a LoadingLayout is skipped without being animated.
        children.filterIsInstance<LoadingLayout>().forEach {
            it.playAnimations()
        }
    }
}
