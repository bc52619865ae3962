package com.oplus.pantanal.ums.aiflow.databinding

import android.widget.FrameLayout

/** View binding of a content row: the frame that a content adapter puts its item's view into. */
open class ContentBinding(val root: FrameLayout)
