/*
 * Inflates the health list's header and wraps it with the title and the hour and minute values and
 * their unit labels, which are looked up by id.
 */
package com.oplus.pantanal.ums.aiflow.healthui.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.oplus.pantanal.ums.R

/** View binding of layout/health_head: the health list's header row. */
class HealthHeadBinding(
    val root: ConstraintLayout,
    val healthTitle: TextView,
    val healthHeadHoursValue: TextView,
    val hoursUnit: TextView,
    val healthHeadMinutesValue: TextView,
    val minutesUnit: TextView
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): HealthHeadBinding {
            // The flag is passed to inflate as it is. With true and a non-null parent, inflate
            // returns that parent, so root is the header only when the flag is false or parent is
            // null.
            val root = inflater.inflate(R.layout.health_head, parent, attachToParent) as ConstraintLayout
            // The five views are looked up from root, and any missing id throws at its !!.
            return HealthHeadBinding(
                root,
                root.findViewById(R.id.health_title)!!,
                root.findViewById(R.id.health_head_hours_value)!!,
                root.findViewById(R.id.hours_unit)!!,
                root.findViewById(R.id.health_head_minutes_value)!!,
                root.findViewById(R.id.minutes_unit)!!
            )
        }
    }
}
