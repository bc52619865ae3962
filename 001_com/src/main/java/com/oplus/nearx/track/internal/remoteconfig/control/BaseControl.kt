/*
 * Wraps one remote-config product in a lazily built TangramConfigCtrl and throttles update checks
 * against it. Subclasses pass the product id and region to the constructor and name their configs
 * in getDefaultConfigs, which is read once, when configCtrl is first touched. checkUpdate and
 * onProductUpdated both go through configCtrl, so either may be the call that builds it;
 * environment, brand and gateway flag are read from global state at that moment, not at
 * construction.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import android.os.SystemClock
import com.heytap.common.LogLevel
import com.heytap.nearx.tangramconfig.DynamicAreaHost
import com.heytap.nearx.tangramconfig.Env
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.device.ApkBuildInfo
import com.heytap.nearx.tangramconfig.retry.CustomRetryPolicy
import com.oplus.nearx.track.internal.common.BrandLabels
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.remoteconfig.RemoteConfigLogHook
import com.oplus.nearx.track.internal.utils.BrandUtils
import com.oplus.nearx.track.internal.utils.LogHelper
import com.oplus.nearx.track.internal.utils.PhoneMsgUtil
import kotlin.math.absoluteValue

/**
 * enableRandomTimeRequest and region are read only by the configCtrl builder; productId is also
 * used in logs and for matching in onProductUpdated.
 */
abstract class BaseControl(enableRandomTimeRequest: Boolean, val productId: String, region: String) {
    /**
     * Elapsed-realtime timestamp of the last check that passed the throttle; it is 0 until then,
     * so the first checkUpdate normally proceeds.
     */
    var lastCheckTime: Long = 0L

    val configCtrl: TangramConfigCtrl by lazy {
        // Built on first use, once the subclass has set the fields its getDefaultConfigs reads.
        val defaultConfigs = getDefaultConfigs()
        val context = GlobalConfigHelper.context
        TangramConfigCtrl.Builder().apiEnv(
            // only the TrackEnv constant at ordinal 1 selects the test environment
            when (GlobalConfigHelper.env.ordinal) {
                1 -> Env.TEST
                else -> Env.RELEASE
            }
        ).logLevel(LogLevel.LEVEL_VERBOSE)
            .logHook(RemoteConfigLogHook())
            .productId(productId)
            .areaHost(DynamicAreaHost())
            .setDefaultConfigs(defaultConfigs)
            .setBuildInfo(
                ApkBuildInfo(
                    regionCode = region,
                    brand = when (BrandUtils.brandCode.value) {
                        // Brand codes 1 to 3 map to the BrandLabels values; any other code is
                        // reported as "other".
                        1 -> BrandLabels.primaryBrand
                        2 -> BrandLabels.secondaryBrand
                        3 -> BrandLabels.tertiaryBrand
                        else -> "other"
                    },
                    customParams = mapOf("C_OS_VERSION" to (PhoneMsgUtil.getOsVersion() ?: ""))
                )
            )
            .setRetryPolicy(CustomRetryPolicy(3, 30))
            .networkCallback(NetworkCallback())
            .enableRandomTimeRequest(enableRandomTimeRequest)
            .setVersion(30419)
            .setVersionName("3.4.19")
            .apply {
                // Gateway update is switched on only when the global flag is set when the
                // controller is built.
                if (GlobalConfigHelper.gatewayUpdateEnabled) {
                    setGatewayUpdate()
                }
            }
            .build(context)
    }

    abstract fun getDefaultConfigs(): ArrayList<String>

    fun checkUpdate(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // Example: lastCheckTime 100000 and now 200000 give 100000 ms, under 120000, so no check
        // runs; absoluteValue also lets a now below lastCheckTime pass once they are far enough
        // apart.
        val isTimeToUpdate = (now - lastCheckTime).absoluteValue > 2 * 60 * 1000L//两分钟最多检测一次
        LogHelper.logger.info("BaseControl", "[$productId] [${this.javaClass.simpleName}] checkUpdate lastCheckTime=$lastCheckTime, interval =${(now - lastCheckTime).absoluteValue}, isTimeToUpdate=$isTimeToUpdate")
        if (isTimeToUpdate) {
            // The timestamp is set before the remote check, so a failed check still waits two
            // minutes before the next try.
            lastCheckTime = now
            if (configCtrl.checkUpdate()) {
                LogHelper.logger.info("BaseControl", "[$productId] [${this.javaClass.simpleName}] checkUpdate productId of [$productId], checkUpdate success!")
                return true
            } else {
                LogHelper.logger.info("BaseControl", "[$productId] [${this.javaClass.simpleName}] checkUpdate productId of [$productId], checkUpdate fail!")
            }
        }
        // Returns false both when throttled and when the check fails, so callers cannot tell the
        // two apart.
        return false
    }

    fun onProductUpdated(type: Int, updatedProductId: String) {
        // Update notices for other products are ignored; a matching one is forwarded to
        // configCtrl, building it if needed.
        if (productId == updatedProductId) {
            configCtrl.notifyProductUpdated(type)
        }
    }
}
