package com.garsatia.server.common.utils

import android.content.Context
import android.provider.Settings
import org.json.JSONObject

/**
 * The services whose switch lives outside the sub-domain switches (written from its callers): the
 * media controller's capability, whose settings the scanner keeps in the secure setting
 * "ums_delete_<serviceId>" when its package loses access.
 */
object SpecialSwitchUtil {

    private const val MEDIA_CONTROLLER_SERVICE_ID = "268451910"

    @JvmStatic
    fun getSpecialServiceIds(): List<String> = listOf(MEDIA_CONTROLLER_SERVICE_ID)

    /** The kept switch of [serviceId] (its "serviceSwitch" is 1 when on); null when none is kept. */
    @JvmStatic
    fun getSpecialSwitch(context: Context, serviceId: String?): Boolean? {
        val json = Settings.Secure.getString(context.contentResolver, "ums_delete_$serviceId") ?: return null
        return runCatching { JSONObject(json).optInt("serviceSwitch", 1) == 1 }.getOrNull()
    }
}
