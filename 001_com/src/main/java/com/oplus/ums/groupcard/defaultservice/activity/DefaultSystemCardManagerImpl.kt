package com.oplus.ums.groupcard.defaultservice.activity

import android.content.Context
import android.provider.Settings
import com.oplus.ums.common.utils.AppSettingUtils
import org.json.JSONObject

/**
 * The service whose card the launcher's fixed default card shows, as the user chose it in the
 * edit screen ("group_card_user_selected_config", which the decision side reads).
 */
class DefaultSystemCardManagerImpl(private val context: Context) {

    /** Whether the fixed card shows a chosen service at all. */
    fun isSupportFixedCardWithCardInfo(): Boolean = !readSelectedConfig().isNullOrEmpty()

    /** Points the fixed card at [serviceId] when the chosen one is no longer offered. */
    fun updateSelectedServiceCardInfo(serviceId: String) {
        AppSettingUtils.putSecureString(context.contentResolver, JSONObject().put(KEY_SERVICE_ID, serviceId).toString())
    }

    fun readSelectedConfig(): String? =
        runCatching { Settings.Secure.getString(context.contentResolver, SELECTED_CONFIG) }.getOrNull()

    companion object {
        const val SELECTED_CONFIG = "group_card_user_selected_config"
        const val KEY_SERVICE_ID = "serviceId"
    }
}
