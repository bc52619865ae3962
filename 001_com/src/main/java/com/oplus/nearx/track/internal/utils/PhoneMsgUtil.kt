package com.oplus.nearx.track.internal.utils

import android.os.Build
import android.os.Process
import android.telephony.TelephonyManager
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.storage.sp.SharePreferenceHelper
import com.oplus.stdid.sdk.StdIdSdk
import com.oplus.ums.card.common.SystemPropertiesProxy
import java.util.UUID

/**
 * The device and app facts that the track SDK puts in each event's head: read once, the SIM's
 * operator when first asked ([loadPhoneMsg]).
 */
object PhoneMsgUtil {
    /** the SIM operator's name, null until [loadPhoneMsg] */
    @Volatile
    var operator: String? = null

    /** the SIM operator's numeric code (MCC and MNC), null until [loadPhoneMsg] */
    @Volatile
    var simOperator: String? = null

    /** the device's own client id, where the OS hands one out to apps; null on this OS */
    val clientId: String? = null

    val model: String = Build.MODEL
    val platform: String = Build.HARDWARE
    val romVersion: String = Build.DISPLAY
    val androidVersion: String = Build.VERSION.RELEASE
    val regionMark: String by lazy { SystemPropertiesProxy.getString("ro.vendor.oplus.regionmark") }
    val regionCode: String by lazy { SystemPropertiesProxy.getString("persist.sys.oplus.region") }

    private val packageInfo by lazy {
        val context = GlobalConfigHelper.context
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0) }.getOrNull()
    }
    val appVersion: String by lazy { packageInfo?.versionName.orEmpty() }
    val appVersionCode: Long by lazy { packageInfo?.longVersionCode ?: 0L }
    val appName: String by lazy {
        val context = GlobalConfigHelper.context
        runCatching { context.applicationInfo.loadLabel(context.packageManager).toString() }.getOrDefault("")
    }

    /** this install's own id, kept in the SDK's preferences */
    val appUuid: Lazy<String> = lazy {
        val store = SharePreferenceHelper.getDefaultPreference()
        store.getString("app_uuid", null) ?: UUID.randomUUID().toString().also { store.putString(it, "app_uuid") }
    }

    /** the Android user this process runs for */
    val multiUserId: Lazy<Int> = lazy { Process.myUid() / 100000 }

    @JvmStatic
    fun getOuid(): String = StdIdSdk.queryId(8, "OUID").orEmpty()

    @JvmStatic
    fun getDuid(): String = StdIdSdk.queryId(4, "DUID").orEmpty()

    /** the device's id for sampling: its DUID, else this install's id */
    @JvmStatic
    fun getDeviceId(): String = getDuid().ifEmpty { appUuid.value }

    @JvmStatic
    fun getOsVersion(): String? = SystemPropertiesProxy.getString("ro.build.version.oplusrom").ifEmpty { null }

    @JvmStatic
    fun loadPhoneMsg() {
        val telephony = runCatching {
            GlobalConfigHelper.context.getSystemService(TelephonyManager::class.java)
        }.getOrNull() ?: return
        runCatching {
            operator = telephony.simOperatorName.orEmpty()
            simOperator = telephony.simOperator.orEmpty()
        }
    }
}
