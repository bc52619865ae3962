package com.oplus.pantanal.ums.aiflow.healthui.databinding

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/** View binding of the health card: the views that HealthViewClient and its tasks use. */
class HealthViewBinding(
    val rootLayout: LinearLayout,
    val contentLayout: LinearLayout,
    val cardLayout: ConstraintLayout,
    val healthListCardView: ConstraintLayout,
    val moreIcon: ImageView,
    val moreText: TextView
)
