/*
 * Handles a click on a settings preference by launching the item's intent through IntentUtil, then
 * reporting the click with the item's id and resolved title.
 */
package settings.ui

import android.content.Context
import androidx.preference.Preference
import com.dorsaza.aisetting.bean.SettingsInfo
import com.dorsaza.aisetting.track.SettingTracker
import ums.util.IntentUtil

class SettingsItemClickListener(
    val fragment: AISettingFragment,
    val item: SettingsInfo,
    val context: Context?
) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        val id = item.id
        var title: String? = null
        // The title is resolved only when both the resource and the context are non-null;
        // otherwise the tracker receives null.
        item.settingTitleRes?.let { titleRes ->
            context?.let {
                title = it.getString(titleRes)
            }
        }
        IntentUtil.startActivitySafely(fragment.context, item.jumpIntent, item.intentFlag)
        SettingTracker.trackSettingClick(title, id)
        // Returning true marks the click as handled.
        return true
    }
}
