/*
 * A jump preference that recolors its row's card background every time the row is bound, using the
 * current dark type.
 */
package com.dorsaza.aisetting

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceViewHolder
import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout
import com.garberex.appcompat.preference.COUIJumpPreference
import ums.util.DarkTypeUtil
import kotlin.jvm.JvmOverloads

class CustomCOUIJumpPreference @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : COUIJumpPreference(context, attrs, defStyleAttr, defStyleRes) {

    var selectedItemLayout: COUICardListSelectedItemLayout? = null

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // The as? cast sets the field to null when the row view is another type, and then no color
        // is applied.
        selectedItemLayout = holder.itemView as? COUICardListSelectedItemLayout

        // The dark type is read again on each bind, so a rebind picks up a mode change.
        val currentDarkType = DarkTypeUtil.getCurrentDarkType()

        selectedItemLayout?.apply {
            itemBackgroundColor = DarkTypeUtil.getItemBackgroundColor(currentDarkType)
            invalidate()
        }
    }
}
