/*
 * A header row for the settings list that uses its own layout with no icon space. Each bind fills
 * its title and description text views. The title depends on the brand value that CardUtils
 * reports, and the description is always the same string.
 */
package com.dorsaza.aisetting

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.oplus.pantanal.ums.R
import com.oplus.ums.common.utils.CardUtils
import kotlin.jvm.JvmOverloads

class HeaderPreference @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : Preference(context!!, attrs, defStyleAttr, defStyleRes) {

    init {
        layoutResource = R.layout.ai_setting_header
        isIconSpaceReserved = false
    }

    var titleView: TextView? = null
    var descriptionView: TextView? = null

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        val titleTextView = holder.itemView.findViewById<TextView>(R.id.ai_setting_title)
        // Both views are kept in fields after each bind. A field is null when the layout lacks
        // that id, and that text is then skipped.
        titleView = titleTextView
        titleTextView?.let {
            val title = context.getString(R.string.ai_setting_header_title)
            // CardUtils.prepare runs before brand is read. When the brand value equals the literal
            // compared here, the alternate title string replaces the default one.
            CardUtils.prepare()
            it.text = if ("realme" == CardUtils.brand.value) {
                context.getString(R.string.ai_setting_header_title_3)
            } else {
                title
            }
        }

        val descriptionTextView = holder.itemView.findViewById<TextView>(R.id.ai_setting_description)
        descriptionView = descriptionTextView
        descriptionTextView?.let {
            val description = context.getString(R.string.ai_setting_header_subtitle_2)

            CardUtils.prepare()
            it.text = description
        }
    }
}
