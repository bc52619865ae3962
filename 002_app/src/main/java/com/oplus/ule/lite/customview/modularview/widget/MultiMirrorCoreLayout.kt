package com.oplus.ule.lite.customview.modularview.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * The core area of the multi-dimension mirror panel, beside its centre layout; its children are
 * placed by their constraints.
 */
class MultiMirrorCoreLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr)
