package settings.ui

import android.view.View
import com.dorsaza.aisetting.bean.SettingsInfo
import com.dorsaza.aisetting.track.SettingTracker
import ums.util.IntentUtil

/**
 * A recommended card of the AI settings screen: a touch opens its setting and is tracked.
 */
class BusinessItem(
    private val fragment: AISettingFragment,
    private val item: SettingsInfo,
    private val title: String?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        IntentUtil.startActivitySafely(fragment.context, item.jumpIntent, item.intentFlag)
        SettingTracker.trackSettingClick(title, item.id)
    }
}
