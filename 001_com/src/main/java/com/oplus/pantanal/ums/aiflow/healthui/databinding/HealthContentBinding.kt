/*
 * Inflates one health record row and wraps it with its icon and three text views, which are looked
 * up by id inside the row.
 */
package com.oplus.pantanal.ums.aiflow.healthui.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.oplus.pantanal.ums.R

/** View binding of layout/health_content: one record row of the health list. */
class HealthContentBinding(
    val root: ConstraintLayout,
    val iconHealth: ImageView,
    val tvHealthContentTitle: TextView,
    val tvHealthContentDuration: TextView,
    val tvHealthContentCalories: TextView
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): HealthContentBinding {
            // attachToParent goes straight to inflate. With true and a non-null parent, inflate
            // returns the parent instead of the row, so the row is root only when attachToParent
            // is false or parent is null.
            val root = inflater.inflate(R.layout.health_content, parent, attachToParent) as ConstraintLayout
            // Each of the four views is found from root, and the !! throws if its id is absent.
            return HealthContentBinding(
                root,
                root.findViewById(R.id.icon_health)!!,
                root.findViewById(R.id.tv_health_content_title)!!,
                root.findViewById(R.id.tv_health_content_duration)!!,
                root.findViewById(R.id.tv_health_content_calories)!!
            )
        }
    }
}
