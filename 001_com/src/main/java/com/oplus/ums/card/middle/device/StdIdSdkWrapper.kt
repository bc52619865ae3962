/*
 * Gathers the device details used in a request header and supplies process-wide device ids and a
 * region code. getInstance keeps one wrapper per process, built on the application context. Its
 * init step starts the id SDK and only logs a failure or lack of support, so construction does not
 * throw from either call. Most header fields are read once at construction, while osType and
 * deviceType are read again on each access. The DUID and OUID are cached in volatile fields, and
 * the region is worked out once and kept in the companion.
 */
package com.oplus.ums.card.middle.device

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.oplus.stdid.sdk.StdIdSdk
import com.oplus.ums.card.common.ProductUtils
import com.oplus.ums.card.common.SystemPropertiesProxy
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.variable.FeatureOption
import java.util.Locale
import java.util.UUID

class StdIdSdkWrapper(
    context: Context
) {

    /**
     * Holds the DUID or the generated UUID. It is volatile so that the lock-free read in
     * cachedOrGeneratedDeviceId sees a value stored inside the lock.
     */
    @Volatile
    var cachedStdId: String? = null

    /**
     * Set only when the service returns a non-null OUID, so a null answer is asked for again on
     * the next access.
     */
    @Volatile
    var cachedStdIdAlt: String? = null

    // The device fields of the request header, read once when the wrapper is made.
    val model: String = Build.MODEL
    val brand: String = ProductUtils.brand
    val romVersion: String = Build.DISPLAY
    val colorOsVersion: String = SystemPropertiesProxy.getString("ro.build.version.oplusrom")
    val androidVersion: String = Build.VERSION.RELEASE
    val operator: String = context.getSystemService(TelephonyManager::class.java)?.simOperatorName.orEmpty()
    val otaVersion: String = SystemPropertiesProxy.getString("ro.build.version.ota")
    /**
     * An empty fold type property is reported as "0".
     */
    val foldType: String = SystemPropertiesProxy.getString("ro.hw.foldtype").ifEmpty { "0" }
    val osType: String
        get() = ProductUtils.getOsType()
    val deviceType: String
        get() = ProductUtils.getDeviceType()

    /** The id service's DUID, else an id made once (a random UUID); kept for the process. */
    val cachedOrGeneratedDeviceId: String
        get() = cachedStdId ?: synchronized(this) {
            // The second check inside the lock stops two threads from each storing a different id.
            // Once the fallback UUID is stored, the service is not asked again while the process
            // lives.
            cachedStdId ?: (StdIdSdk.queryId(4, "DUID") ?: UUID.randomUUID().toString()).also { cachedStdId = it }
        }

    /** The id service's OUID, kept once read; empty while the service has none. */
    val heTapOuid: String
        get() = cachedStdIdAlt ?: StdIdSdk.queryId(8, "OUID")?.also { cachedStdIdAlt = it } ?: ""

    companion object {
        @Volatile
        private var instance: StdIdSdkWrapper? = null
        private const val TAG = "StdIDSDKWrapper"
        private var sRegion: String? = null
        @JvmStatic
        fun getInstance(context: Context): StdIdSdkWrapper {
            return instance ?: synchronized(StdIdSdkWrapper::class.java) {
                // The instance keeps only the application context, never the caller's context.
                instance ?: StdIdSdkWrapper(context.applicationContext).also { instance = it }
            }
        }
        @JvmStatic
        fun getRegion(): String {
            // Worked out on the first call and kept afterwards. When isFeatureESAService() is
            // false the region is always "CN" and the properties are never read.
            if (sRegion == null) {
                var props: String? = "CN"
                if (FeatureOption.isFeatureESAService()) {
                    props = getRegionMark()
                }
                sRegion = props
            }
            return sRegion!!
        }

        // Tries the region system properties in order, then the locale's country, else "IN".
        private fun getRegionMark(): String {
            // The region properties are tried in a fixed order, and the first non-empty one wins.
            var regionMark = SystemPropertiesProxy.getString("ro.oplus.pipeline.region")
            if (TextUtils.isEmpty(regionMark)) {
                regionMark = SystemPropertiesProxy.getString("ro.vendor.oplus.regionmark")
            }
            if (TextUtils.isEmpty(regionMark)) {
                regionMark = SystemPropertiesProxy.getString("ro.oppo.regionmark")
            }
            if (TextUtils.isEmpty(regionMark)) {
                regionMark = SystemPropertiesProxy.getString("persist.sys.oplus.region")
                if (TextUtils.isEmpty(regionMark)) {
                    regionMark = SystemPropertiesProxy.getString("persist.sys.oppo.region")
                }
            }
            if (TextUtils.isEmpty(regionMark)) {
                regionMark = Locale.getDefault().country
            }
            CardLogger.debug("PropertiesRepo", "regionMark is: $regionMark")
            // If every property is empty and the locale has no country, as with the root locale,
            // the result is "IN".
            return if (!TextUtils.isEmpty(regionMark)) regionMark else "IN"
        }
    }

    init {
        // runCatching keeps an init failure from escaping the constructor.
        runCatching { StdIdSdk.init(context) }.onFailure {
            CardLogger.error(TAG, "init:${it.message} ")
        }
        runCatching { StdIdSdk.isSupported() }.run {
            onFailure { CardLogger.error(TAG, "isSupported:${it.message}") }
            // An exception from isSupported makes getOrDefault return false, so that case writes
            // both error logs.
            if (!getOrDefault(false)) CardLogger.error("DeviceInfoModel", "StdIdSdkWrapper is not Supported !")
        }
    }
}
