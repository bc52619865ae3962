/*
 * Runs as a suspend function of a CoroutineScope and starts a driving-route search from the
 * device's position to the commute address. Steps run in a fixed order: a permission check on the
 * IO dispatcher, map SDK setup on the Main dispatcher, an optional 500 ms pause, then start/end
 * validation by the manager, and finally the search itself. Every failure resumes the continuation
 * with an exception and returns, so later steps never run. On the success path the continuation is
 * not resumed here; the search result goes to the registered listener instead.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.commuting

import android.util.Log
import com.coloros.maplib.route.OppoDrivingRoutePlanOption
import com.coloros.maplib.route.OppoDrivingRouteResult
import com.coloros.maplib.route.OppoRoutePlanSearch
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import app.log.AppLogger

/**
 * 封装路径规划的启动流程：权限校验、地图 SDK 初始化、坐标准备、发起规划。
 */
internal class CommutingDataManagerGetDrivingRouteClosure2x1(
    private val continuation: CancellableContinuation<OppoDrivingRouteResult>,
    private val manager: CommutingDataManager,
    private val currentLocation: MaskedLocation?,
    private val listener: CommutingDataManager.DrivingRouteCallback,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The closure reports the permission result. When it is false, the failure carries the
        // message "no permission" and map setup is skipped.
        val hasPermission = withContext(Dispatchers.IO, CarMapUtilsCheckPermissionSuspendClosure2())
        if (!hasPermission) {
            continuation.resumeWith(Result.failure(Exception("no permission")))
            return
        }

        try {
            val pkg = CommutingDataManager.mapPackageName
            // RoutePlanMapSetup must run on the Main dispatcher. It returns true only when SDK
            // initialization reported success.
            val needDelay = withContext(Dispatchers.Main) { RoutePlanMapSetup(pkg).run() }
            if (AppLogger.printer.shouldPrint(Log.DEBUG, "CommutingDataManager", "")) {
                AppLogger.d("CommutingDataManager", "startRoutePlan needDelay=$needDelay")
            }
            if (needDelay) {
                // The pause happens only after a successful initialization in this call. When
                // setup returns false, validation starts at once.
                delay(500)
            }

            // currentLocation may be null, and how that case is judged is left to the manager. A
            // true result ends the flow before any search object is created.
            val isInvalid =
                manager.checkStartAndEndPointInvalid(CommutingDataManager.mapPackageName, currentLocation)
            if (isInvalid) {
                if (AppLogger.printer.shouldPrint(Log.DEBUG, "CommutingDataManager", "")) {
                    AppLogger.d("CommutingDataManager", "checkStartAndEndPointInvalid")
                }
                continuation.resumeWith(Result.failure(Exception("checkStartAndEndPointInvalid")))
                return
            }
        } catch (t: Throwable) {
            if (AppLogger.printer.shouldPrint(Log.ERROR, "CommutingDataManager", "")) {
                AppLogger.e("CommutingDataManager", "checkStartAndEndPointInvalid")
            }
            continuation.resumeWith(Result.failure(Exception("checkStartAndEndPointInvalid")))
            return
        }

        // Both are set once the check above passes: the route runs from the device's position to
        // the commute address.
        val startPoint = manager.currentLatLng!!
        val endPoint = manager.startLatLng!!
        // Coordinates go through LocationFormatter.maskCoordinate before logging, so raw positions
        // never reach the debug log.
        if (AppLogger.printer.shouldPrint(Log.DEBUG, "CommutingDataManager", "")) {
            AppLogger.d(
                "CommutingDataManager",
                "startRoutePlan start ={${LocationFormatter.maskCoordinate(startPoint.latitude)}," +
                    "${LocationFormatter.maskCoordinate(startPoint.longitude)}}, " +
                    "end = {${LocationFormatter.maskCoordinate(endPoint.latitude)}," +
                    "${LocationFormatter.maskCoordinate(endPoint.longitude)}}"
            )
        }
        // A new search instance is made on each invocation, so listeners are never shared between
        // requests.
        val oppoRoutePlanSearch = OppoRoutePlanSearch.newInstance()
        // The listener has to be attached before drivingSearch starts so that it can receive the
        // route result.
        oppoRoutePlanSearch.setRouteSearchListener(listener)
        oppoRoutePlanSearch.drivingSearch(
            OppoDrivingRoutePlanOption().from(startPoint).to(endPoint)
        )
    }
}
