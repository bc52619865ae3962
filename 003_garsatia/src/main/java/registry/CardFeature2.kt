package registry

import android.content.Context
import app.groupcard.broadcast.SharedPrefsUtil
import com.oplus.groupcard.plugin.utils.GCPLog
import config.RusConfigCache
import org.json.JSONObject

/**
 * The card-size feature switches of the group card (e.g. "onePlusTwoSizeEnable"): a JSON object of
 * integer switches, kept in the plug-in's preferences so they hold across restarts.
 */
object CardFeature2 : RusConfigCache {

    private const val TAG = "CardFeature2"

    override val configName: String
        get() = "apps_ums_group_card_size_feature"

    override fun initialize() {
        GCPLog.info(TAG, "init.")
    }

    override fun parseConfig(context: Context, configString: String) {
        if (configString.isEmpty()) return
        try {
            val json = JSONObject(configString)
            json.optInt("onePlusTwoSizeEnable", -1).takeIf { it >= 0 }?.let {
                SharedPrefsUtil.getLazyInstance().setOnePlusTwoSizeEnable(it)
            }
        } catch (t: Throwable) {
            GCPLog.error(TAG, "parseConfig error: $t")
        }
    }

    /** The stored value of a switch, 0 (off) when none was ever pushed. */
    fun getSwitchState(key: String): Int = SharedPrefsUtil.getLazyInstance().getInt(key, 0)
}
