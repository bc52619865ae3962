/*
 * Builds a driving-commute summary for a card from a service's JSON parameters, which set the map
 * app, whether the destination is home or office, and optionally its coordinates. getCommutingData
 * parses those parameters and gets the current location. It then suspends on a route plan that a
 * callback resumes, keeps the fastest route, and turns it into minutes and a congestion length.
 * checkStartAndEndPointInvalid converts the current location and the destination into map
 * coordinates, falling back to stored home or company coordinates when the JSON had none. The
 * single shared instance keeps commuteType, the cached destination and the converted points
 * between calls, so setSeedlingCardData has to run before the others.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.commuting

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.traffic.CommutingData
import com.coloros.maplib.model.OppoLatLng
import com.coloros.maplib.route.OppoDrivingRouteLine
import com.coloros.maplib.route.OppoDrivingRouteResult
import com.google.gson.JsonParser
import com.oplus.pantanal.ums.R
import com.oplus.ums.common.env.UmsEnv
import com.garsatia.teltavel.datamanager.bizprocessor.base.PoiSceneService
import com.garsatia.teltavel.datamanager.bizprocessor.commuting.entity.TRAFFIC
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefServiceInfo
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import app.log.AppLogger
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class CommutingDataManager {
    private lateinit var commuteType: String

    companion object {
        private const val TAG = "CommutingDataManager"

        @Volatile
        private var instance: CommutingDataManager? = null
        /**
         * Default map package, overwritten by setSeedlingCardData; getCongestionByMap compares
         * against this value to decide how congestion is measured.
         */
        internal var mapPackageName = "com.baidu.BaiduMap"

        /**
         * Double-checked locking: the volatile read skips the lock once the instance is set, and
         * the second check inside synchronized stops two threads from each creating an instance.
         */
        fun instance(): CommutingDataManager = instance ?: synchronized(this) {
            instance ?: CommutingDataManager().also { instance = it }
        }

        init {
            MutableLiveData<Any?>(null)
        }
    }

    /**
     * 遍历家、公司的地址以及 JSON 中的地址进行导航路线规划，确定拥堵程度
     *
     * @return 通勤数据实体类、异常时 return null
     */
    suspend fun getCommutingData(bizCandidate: BriefCandidateBiz, context: Context): CommutingData? {
        // A missing profile or any travel mode other than 1 returns null before any route is
        // planned.
        val currentUserProfile = PoiSceneService.getUserProfile(UmsEnv.applicationContext)
        // 出行方式 1 为驾车
        if (currentUserProfile?.mTravelMode != 1) {
            AppLogger.d(TAG) { "user travelMode is not driving" }
            return null
        }
        try {
            if (bizCandidate.candidateServiceList.isEmpty()) {
                AppLogger.d(TAG) { "bizCandidate.candidateServiceList size 0" }
                return null
            }
            // Must run first because it sets commuteType, which is read below for the place name,
            // and it resets the cached destination; only the first candidate service is used.
            setSeedlingCardData(bizCandidate.candidateServiceList[0])
            val currentLocation: MaskedLocation? = CarMapUtils.requestLocation()
            // 查询驾车路线规划结果
            val result = getDrivingRoute(currentLocation)
            // 存在返回结果时取耗时最短的routeLine
            val routeLine = result.routeLines
                .minByOrNull { it.duration } ?: return null
            AppLogger.i(TAG) {
                "onGetDrivingRouteResult, duration=${routeLine.duration}, distance =${routeLine.distance}," +
                        " mapClassName = ${result.drivingRouteResult?.javaClass?.name}"
            }
            // Integer division by 60: a duration of 150 gives 2, while anything below 60 gives 0,
            // and the method then returns null instead of a zero-minute card.
            val estimateMinutes = routeLine.duration / 60
            if (estimateMinutes <= 0) return null
            val congestionLength = getCongestionByMap(routeLine, context)
            // Only the exact value "office" yields the company label; any other destination,
            // including "home", yields the home label.
            val placeName = if (commuteType == "office") {
                context.getString(R.string.commute_company)
            } else {
                context.getString(R.string.commute_home)
            }
            return CommutingData(placeName, estimateMinutes.toLong(), congestionLength)
        } catch (t: Throwable) {
            // Any throwable is logged and turned into null, including the exception
            // DrivingRouteCallback raises for an empty result and parsing failures in
            // setSeedlingCardData.
            AppLogger.e(TAG) { "getCommutingData fail,msg:${t.message}" }
            return null
        }
    }

    internal suspend fun getPoiSceneServiceCoordinate(): Array<String>? {
        // Without a prior setSeedlingCardData call there is no commute type, so there is no
        // destination to look up.
        if (!this::commuteType.isInitialized) {
            AppLogger.d(TAG) { "commuteType is not Initialized" }
            return null
        }

        val context = UmsEnv.applicationContext
        // Only "home" selects the home coordinates; every other value, such as "office", uses the
        // company ones.
        val coordinate = if (commuteType == "home") {
            PoiSceneService.getHomeCoordinates(context)
        } else {
            PoiSceneService.getCompanyCoordinates(context)
        }
        // Arrays with fewer than four entries are returned but not cached, so the next check
        // queries PoiSceneService again.
        if (coordinate == null || coordinate.size < 4) {
            return coordinate
        }
        // Caches the destination from entries 1, 0 and 3 and its coordinate system from entry 2,
        // so later checks skip the lookup until setSeedlingCardData clears it.
        commuteCoordinate = MaskedLocation(coordinate[1], coordinate[0], coordinate[3])
        coordinateType = coordinate[2]
        return coordinate
    }

    private suspend fun getDrivingRoute(
        location: MaskedLocation?
    ): OppoDrivingRouteResult = suspendCancellableCoroutine {
        // The coroutine stays suspended until this callback resumes it with a result or an
        // exception; the route work is launched on the IO dispatcher with the continuation and the
        // callback.
        val callBack = DrivingRouteCallback(it)
        MainScope().launch(
            Dispatchers.IO,
            block = CommutingDataManagerGetDrivingRouteClosure2x1(it, this, location, callBack)
        )
    }

    /**
     * Returns true when either point cannot be converted and false once both are. Along the way it
     * stores currentLatLng and puts the destination point into startLatLng.
     */
    internal suspend fun checkStartAndEndPointInvalid(
        mapPackageName: String,
        currentLocation: MaskedLocation?
    ): Boolean {
        AppLogger.d(TAG) { "checkStartAndEndPoint currentLocation = $currentLocation" }
        if (currentLocation == null) return true
        // The device location is always treated as WGS84 when it is converted for the chosen map
        // package.
        val curLatLng = CarMapUtils.convertToOppoLatLng(
            mapPackageName, arrayOf(currentLocation.latitude, currentLocation.longitude, "wgs84")
        ) ?: return true
        currentLatLng = curLatLng
        val coordinate: Array<String>?
        val commuteCoordinate = commuteCoordinate
        // A destination already cached from service JSON or an earlier lookup takes priority; a
        // null label becomes an empty string so the array still has four entries.
        if (commuteCoordinate != null) {
            coordinate = arrayOf(commuteCoordinate.latitude, commuteCoordinate.longitude, coordinateType,
                commuteCoordinate.label ?: "")
        } else {
            coordinate = getPoiSceneServiceCoordinate()
        }
        if (coordinate == null) {
            AppLogger.d(TAG) { "startRoutePlan coordinate == null return" }
            return true
        }
        val endLatLng = CarMapUtils.convertToOppoLatLng(mapPackageName, coordinate) ?: return true
        startLatLng = endLatLng
        return false
    }

    private fun getCongestionByMap(routeLine: OppoDrivingRouteLine, context: Context): Int {
        // Baidu route lines carry their own congestion distance, so it is returned directly.
        if (mapPackageName == "com.baidu.BaiduMap") {
            return routeLine.congestionDistance
        }
        // 其余地图根据规划的路线中每个点的拥堵情况来判断
        var congestionLength = 0
        try {
            for (step in routeLine.allStep) {
                for (tmc in step.tmCs) {
                    // Statuses are compared with localized strings, and only congested or severely
                    // congested segments add their distance; for example, segments of 300 and 500
                    // marked congested give 800.
                    if (tmc.status == context.getString(R.string.commute_congestion)
                        || tmc.status == context.getString(R.string.commute_severe_congestion)
                    ) {
                        congestionLength += tmc.distance
                    }
                }
            }
        } catch (e: Exception) {
            // A failure partway through keeps the sum gathered so far rather than failing the
            // whole result.
            AppLogger.d(TAG) { "getCongestionByMap exception: ${e.message}" }
        }
        return congestionLength
    }

    internal class DrivingRouteCallback(
        private val continuation: CancellableContinuation<OppoDrivingRouteResult>,
    ) : RoutePlanResultAdapter() {
        override fun onGetDrivingRouteResult(
            result: OppoDrivingRouteResult?,
        ) {
            // A null result or no route lines resumes with an exception, which getCommutingData
            // catches and turns into null; otherwise the full result is passed back and the
            // shortest line is chosen there.
            if (result == null || result.routeLines.isNullOrEmpty()) {
                AppLogger.d(TAG) { "onGetDrivingRouteResult result routeLines=null" }
                continuation.resumeWithException(Exception("onGetDrivingRouteResult result = null"))
                return
            }
            continuation.resume(result)
        }
    }

    /** 通勤地址（家或公司）位置 */
    internal var startLatLng: OppoLatLng? = null

    /** 当前位置 */
    internal var currentLatLng: OppoLatLng? = null

    /** 地址位置信息 */
    private var commuteCoordinate: MaskedLocation? = null

    /**
     * Coordinate system of commuteCoordinate, taken from entry 2 of stored coordinates or reset to
     * WGS84 for coordinates supplied by the service.
     */
    private var coordinateType: String = "wgs84"

    /**
     * 解析服务下发的地图包名、通勤类型及坐标
     */
    fun setSeedlingCardData(candidateService: BriefServiceInfo) {
        // The service extras entry is turned into a string and parsed as a JSON object carrying
        // the map package, destination type and optional coordinates.
        val dataJsonObject = JsonParser.parseString(
            candidateService.extras["params_from_service"].toString()
        ).asJsonObject
        mapPackageName = dataJsonObject["preferenceMapPackageName"].asString
        val latitude: String? = dataJsonObject["latitude"].asString
        val longitude: String? = dataJsonObject["longitude"].asString
        commuteType = dataJsonObject["destination"].asString
        AppLogger.d(TAG) {
            "setSeedlingCardData commuteType: $commuteType, commuteMap: $mapPackageName, latitude: $latitude, longitude: $longitude"
        }
        // Cleared on every call so an earlier destination never outlives new parameters; a blank
        // latitude or longitude leaves it null, which makes checkStartAndEndPointInvalid fall back
        // to PoiSceneService.
        commuteCoordinate = null
        if (latitude.isNullOrBlank() || longitude.isNullOrBlank()) {
            return
        }
        commuteCoordinate = MaskedLocation(longitude, latitude, null)
        coordinateType = "wgs84"
    }

    private val trafficLevelMap = mapOf(
        TRAFFIC.UNKNOWN.value to TRAFFIC.UNKNOWN.level,
        TRAFFIC.UNOBSTRUCTED.value to TRAFFIC.UNOBSTRUCTED.level,
        TRAFFIC.AMBLE.value to TRAFFIC.AMBLE.level,
        TRAFFIC.CONGESTED.value to TRAFFIC.CONGESTED.level,
        TRAFFIC.VERYCONGESTED.value to TRAFFIC.VERYCONGESTED.level
    )

}
