/*
 * Reacts to a connectivity change by recording the new state in the service's networkConnected
 * flag. When the screen is off or locked, cloud data is ready and the database reports data, it
 * stops there. Otherwise, on a real switch to connected, it requests all data, unless the request
 * is not full and the last sync is still within the network request interval.
 */
package com.oplus.ums.card.configuration.data

import androidx.window.embedding.PidTaskSupplier
import android.app.KeyguardManager
import android.content.Context
import android.os.PowerManager
import com.oplus.ums.card.common.Injector
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.repository.CardConfigStatusHelper
import com.oplus.ums.card.configuration.repository.cloud.CloudRequestUtils
import java.util.concurrent.TimeUnit
import kotlin.math.abs

internal class RestApiServiceSubscribeNetworkStateChangeClosure(
    private val service: RestApiService
) : suspend (Boolean) -> Unit {
    override suspend fun invoke(isConnected: Boolean) {
        CardLogger.debugLazy("RestApiService", NetworkStateChangeMessage(service, isConnected))
        // If either system service is unavailable, the screen counts as off and the keyguard as
        // unlocked.
        val pm = Injector.context.getSystemService(Context.POWER_SERVICE) as? PowerManager
        val isScreenOn = pm?.isInteractive ?: false
        val km = Injector.context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
        val isLocked = km?.isKeyguardLocked ?: false
        val previous = !isConnected
        // This compareAndSet succeeds only on a real transition, so a repeated connected event
        // returns false and triggers no request. The flag is updated before any early return, so
        // it still changes while the screen is off.
        val networkChange = service.networkConnected.compareAndSet(previous, isConnected)
        if (!isScreenOn || isLocked) {
            // 如果屏幕熄灭或者已经锁屏，检查数据库中是否已经存在数据
            if ((CardConfigStatusHelper.cloudDataReady.value as java.util.concurrent.atomic.AtomicBoolean).get()) {
                val hasCloudData = service.cloudRepository.value.dbStatus.value
                CardLogger.debug("CardConfigDBStatusManager", "hasCloudData:$hasCloudData")
                if (hasCloudData == true) {
                    CardLogger.debugLazy("RestApiService", ScreenStateLogMessage(isScreenOn))
                    return
                }
            }
        }
        if (isConnected && networkChange) {
            if (!CloudRequestUtils.isFullRequest(1)) {
                // 生效请求周期
                val requestTime = TimeUnit.SECONDS.toMillis(service.networkRequestInterval.toLong())
                val timeDelta = System.currentTimeMillis() - service.lastSyncTime
                // abs lets a last sync time that lies in the future also count as elapsed.
                // Example: with an interval of 300 s the threshold is 300000 ms, so a sync 100000
                // ms ago gives false and the method returns.
                val result = abs(timeDelta) > requestTime
                CardLogger.debug(
                    "RestApiService",
                    "result = $result, lastRequestTime = ${service.lastSyncTime}, requestInterval = $requestTime"
                )
                if (!result) return
            } else {
                CardLogger.debugLazy("RestApiService", PidTaskSupplier(2))
            }
            // 请求数据
            service.requestAllData(1, null)
        }
    }
}
