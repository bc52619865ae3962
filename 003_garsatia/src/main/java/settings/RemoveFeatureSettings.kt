package settings

import android.content.Context
import android.provider.Settings
import com.oplus.groupcard.plugin.utils.GCPLog

/**
 * The group card's states that the card service and the launcher read from the global settings
 * (e.g. whether the card is in use and at which position).
 */
class RemoveFeatureSettings private constructor() {

    fun putInt(context: Context, key: String, value: Int) {
        runCatching { Settings.Global.putInt(context.contentResolver, key, value) }
            .onFailure { GCPLog.w("RemoveFeatureSettings", "putInt $key failed: ${it.message}") }
    }

    companion object {
        val instance: RemoveFeatureSettings by lazy { RemoveFeatureSettings() }
    }
}
