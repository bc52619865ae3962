package com.oplus.pantanal.ums.aiflow

import com.oplus.pantanal.ums.R

/**
 * The brief views' attribute arrays, which the views read by index.
 */
object AiFlowStyleables {
    @JvmField
    val FontTextView: IntArray = R.styleable.FontTextView

    @JvmField
    val UsageDurationRatioView: IntArray = R.styleable.UsageDurationRatioView
}
