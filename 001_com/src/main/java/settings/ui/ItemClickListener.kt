package settings.ui

import android.view.View
import com.dorsaza.aisetting.GridPreference
import com.dorsaza.aisetting.bean.SettingsInfo
import com.oplus.ums.common.logger.LogUtils2
import ums.util.IntentUtil

/**
 * Opens the settings screen of a card of the AI settings grid.
 */
class ItemClickListener(
    private val preference: GridPreference,
    private val info: SettingsInfo,
    private val title: String?,
) : View.OnClickListener {
    override fun onClick(v: View) {
        LogUtils2.d("GridPreference", "onClick: $title")
        IntentUtil.startActivitySafely(preference.context, info.jumpIntent, info.intentFlag)
    }
}
