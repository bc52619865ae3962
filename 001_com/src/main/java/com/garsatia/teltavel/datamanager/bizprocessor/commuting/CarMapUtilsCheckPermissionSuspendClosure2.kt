/*
 * Reports whether every permission in CarMapUtils.locationPermissions is granted to the
 * application context and logs the result; it ignores its scope and never actually suspends.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.commuting

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.oplus.ums.common.env.UmsEnv
import kotlinx.coroutines.CoroutineScope
import app.log.AppLogger.d as logd

internal class CarMapUtilsCheckPermissionSuspendClosure2 : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean {
        // all requires both fine and coarse location, which is stricter than requestLocation,
        // since that proceeds with either.
        val hasLocation = CarMapUtils.locationPermissions.all {
            ContextCompat.checkSelfPermission(
                UmsEnv.applicationContext,
                it
            ) == PackageManager.PERMISSION_GRANTED
        }
        logd("CarMapUtils") { "checkPermission hasLocation: $hasLocation" }
        return hasLocation
    }
}
