/*
 * Converts coordinates between the systems used by the amap and Baidu navigation apps, initializes
 * the map SDK for one type at a time, and fetches the device's current location.
 * convertToOppoLatLng picks a branch by target app and then by the coordinate's system name. The
 * Baidu branches call initMapSDK before using the SDK converter, while the amap branches compute
 * the shift locally with transformLat and transformLon. initMapSDK keeps the last initialized type
 * in initedType and copies it into mapType on the main thread. requestLocation reads
 * locationManager lazily, asks every enabled non-passive provider at once, and resumes with the
 * first usable result.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.commuting

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.annotation.SuppressLint
import android.content.Context
import android.content.Context.LOCATION_SERVICE
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.location.LocationRequest
import android.os.Handler
import android.os.HandlerThread
import androidx.lifecycle.MutableLiveData
import com.coloros.maplib.OppoLatLonConverter
import com.coloros.maplib.OppoMapsInitializer
import com.coloros.maplib.model.OppoLatLng
import com.oplus.ums.common.env.UmsEnv
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.suspendCancellableCoroutine
import app.log.AppLogger.d as logd
import app.log.AppLogger.e as loge
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.function.Consumer
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object CarMapUtils {

    private const val TAG = "CarMapUtils"

    /**
     * Holds the type from the last initMapSDK call that returned true, or null before any such
     * call; it is set after a hop to the main thread, so it can briefly lag initedType.
     */
    val mapType = MutableLiveData<String?>(null)

    /**
     * Holds only the most recent type, so switching between types re-initializes each time; it is
     * read and written only inside the synchronized initMapSDK.
     */
    private var initedType: String? = null

    /**
     * 根据起点地图类型以及终点地图类型转换成不同坐标系的坐标
     *
     * @param mapAppId 地图应用
     * @param coordinate 坐标
     * @return 新的坐标
     */
    @JvmStatic
    fun convertToOppoLatLng(
        mapAppId: String,
        coordinate: Array<String>
    ): OppoLatLng ? {
        // Coordinate holds latitude at 0 (read into curLongitude), longitude at 1 (curLatitude) and
        // a coordinate-system name at 2; fewer than three entries throws.
        return when(mapAppId){
            "com.autonavi.minimap" ->{
                // For an amap target, gcj02 input passes through, bd09 input is
                // reverse-transformed locally, and any other input gets the local offset; none of
                // these touch the SDK or return null.
                val type = coordinate[2]
                val curLongitude = coordinate[0]
                val curLatitude = coordinate[1]
                when(type){
                    "amap_map", "gcj02" -> {
                        OppoLatLng(curLongitude.toDouble(), curLatitude.toDouble())
                    }

                    "baidu_map", "bd09ll" -> {
                        val coordinate = arrayOfNulls<String>(2)
                        // x is taken from longitude (curLatitude) and y from latitude (curLongitude),
                        // and sin(theta) goes to the latitude slot, so the axes stay paired.
                        val x: Double = curLatitude.toDouble() - 0.0065
                        // Example: with latitude 39.0 and longitude 116.0, x = 115.9935 and y =
                        // 38.994, so z starts near 122.37 and the sine term changes it by at most
                        // 0.00002.
                        val y: Double = curLongitude.toDouble() - 0.006
                        // 52.35987755982988 = PI * 3000 / 180
                        val z = Math.sqrt(x * x + y * y) - 0.00002 * sin(y * 52.35987755982988)
                        // theta is the angle of (x, y), moved by at most 0.000003 radians; sin and
                        // cos of theta then rebuild the pair at radius z.
                        val theta = atan2(y, x) - 0.000003 * cos(x * 52.35987755982988)
                        val gcjLongitude: Double = z * sin(theta)
                        val gcjLatitude: Double = z * cos(theta)
                        coordinate[0] = gcjLongitude.toString()
                        coordinate[1] = gcjLatitude.toString()
                        OppoLatLng(coordinate[0]!!.toDouble(),coordinate[1]!!.toDouble())
                    }

                    else -> {
                        val coordinate = arrayOfNulls<String>(2)
                        // wgLat1 holds the latitude (curLongitude) and wgLon1 the longitude.
                        val wgLat1 = curLongitude.toDouble()
                        val wgLon1 = curLatitude.toDouble()
                        // transformLat and transformLon receive the longitude minus 105.0 and the
                        // latitude minus 35.0. Their raw results are rescaled by a
                        // latitude-dependent factor below and then added to the input.
                        var dLat = transformLat(wgLon1 - 105.0, wgLat1 - 35.0)
                        var dLon = transformLon(wgLon1 - 105.0, wgLat1 - 35.0)
                        val radLat = wgLat1 / 180.0 * PI
                        var magic: Double = sin(radLat)
                        // magic is 1 minus the constant times the squared sine of the latitude, so
                        // it shrinks as the latitude moves away from zero; both divisors below use
                        // it.
                        magic = 1 - 0.00669342162296594323 * magic * magic
                        val sqrtMagic = sqrt(magic)
                        dLat = dLat * 180.0 / (6378245.0 * (1 - 0.00669342162296594323) / (magic * sqrtMagic) * PI)
                        dLon =
                            dLon * 180.0 / (6378245.0 / sqrtMagic * cos(radLat) * PI)
                        // Adding the small offsets keeps the result close to the input. The
                        // latitude goes into coordinate[0], matching the order OppoLatLng receives
                        // in the pass-through branch.
                        val mgLat = wgLat1 + dLat
                        val mgLon = wgLon1 + dLon
                        coordinate[0] = mgLat.toString()
                        coordinate[1] = mgLon.toString()
                        OppoLatLng(coordinate[0]!!.toDouble(),coordinate[1]!!.toDouble())
                    }
                }
            }
            "com.baidu.naviauto","com.baidu.BaiduMap" ->{
                // For a Baidu target, initMapSDK runs on every conversion; after the first call it
                // only logs and returns false, unless another type was initialized in between.
                val type = coordinate[2]
                val curLongitude = coordinate[0]
                val curLatitude = coordinate[1]
                initMapSDK(UmsEnv.applicationContext, "baidu_map")
                when(type){
                    "amap_map", "gcj02" -> {
                        // The converter's result is nullable, and a null becomes a null return
                        // rather than an exception; the Location's latitude goes first to keep the
                        // slot order.
                        val baidLatLng: Location? = OppoLatLonConverter.getInstance(UmsEnv.applicationContext)
                            .convertAmapToBaidu(
                                curLongitude.toDouble(),
                                curLatitude.toDouble()
                            )
                        if (null != baidLatLng) OppoLatLng(
                            baidLatLng.getLatitude(),
                            baidLatLng.getLongitude()
                        ) else null
                    }

                    "baidu_map", "bd09ll" -> {
                        OppoLatLng(curLongitude.toDouble(), curLatitude.toDouble())
                    }

                    else -> {
                        val baidLatLng: Location? = OppoLatLonConverter.getInstance(UmsEnv.applicationContext)
                            .convertGPSToBaidu(
                                curLongitude.toDouble(),
                                curLatitude.toDouble()
                            )
                        if (null != baidLatLng) OppoLatLng(
                            baidLatLng.getLatitude(),
                            baidLatLng.getLongitude()
                        ) else null
                    }
                }
            }
            else -> {
                // Any other app id yields null, so callers must treat it like a failed conversion.
                logd(TAG) { "unknown app: $mapAppId" }
                null
            }

        }
    }

    /**
     * Returns true only when this call initialized the SDK for type. Example: the calls
     * amap_3dmap, amap_3dmap, baidu_map, amap_3dmap return true, false, true, true, because only
     * the last type is remembered. The object lock makes the check and update of initedType atomic
     * across threads.
     */
    @JvmStatic
    @Synchronized
    fun initMapSDK(context: Context, type: String): Boolean {
        logd(TAG) { "init: type = $type, mapType = ${mapType.value}" }
        if ("amap_3dmap" == type) {
            // mapType is set asynchronously, so the check uses initedType, which is set under the
            // lock before returning.
            return if (initedType != type) {
                logd(TAG) { "init $type" }
                // The SDK receives the application context, not the caller's possibly
                // shorter-lived context.
                OppoMapsInitializer.initialize(context.applicationContext, type, "")
                initedType = type
                // LiveData.setValue must run on the main thread
                CoroutineScope(Dispatchers.Main.immediate).launch {
                    mapType.value = type
                }
                true
            } else {
                logd(TAG) { "$type is already inited" }
                false
            }
        } else if ("baidu_map" == type) {
            return if (initedType != type) {
                logd(TAG) { "init $type" }
                OppoMapsInitializer.initialize(context.applicationContext, type, "")
                initedType = type
                // LiveData.setValue must run on the main thread
                CoroutineScope(Dispatchers.Main.immediate).launch {
                    mapType.value = type
                }
                true
            } else {
                logd(TAG) { "$type is already inited" }
                false
            }
        } else {
            // An unknown type changes no state and falls through to return false, the same result
            // as a type that is already initialized.
            logd(TAG) { "unknown map type" }
        }
        return false
    }

    /**
     * A polynomial in the offsets plus three sums of sine terms, each sum scaled by 2/3. At x = y
     * = 0 every sine is 0 and the result is -100.0.
     */
    private fun transformLat(x: Double, y: Double): Double {
        var ret: Double =
            -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0
        ret += (160.0 * sin(y / 12.0 * PI) + 320 * sin(y * PI / 30.0)) * 2.0 / 3.0
        return ret
    }

    /**
     * Has the same structure as transformLat, but its sine terms depend only on x; at x = y = 0 it
     * returns 300.0.
     */
    private fun transformLon(x: Double, y: Double): Double {
        var ret: Double =
            300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0
        ret += (150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0
        return ret
    }

    /**
     * Fetched on the first .value and typed Any?, so requestLocation casts it to LocationManager?.
     * A null service skips the provider loop, and the request then fails.
     */
    val locationManager:Lazy<Any?> = lazy {
        UmsEnv.applicationContext
            .getSystemService(LOCATION_SERVICE)
    }

    /**
     * requestLocation proceeds with either permission, while
     * CarMapUtilsCheckPermissionSuspendClosure2 requires all of them.
     */
    val locationPermissions = arrayOf(
        ACCESS_FINE_LOCATION,
        ACCESS_COARSE_LOCATION,
    )

    /**
     * The first .value starts a thread named requestLocationThread, which keeps running, and
     * returns a Handler on its looper; later reads reuse it.
     */
    val handler:Lazy<Any?> = lazy{ HandlerThread("requestLocationThread").let { handlerThread->
        handlerThread.start()
        Handler(handlerThread.looper)
    } }

    /**
     * Resumes with the first non-null getMaskedLocation result from any provider, or fails once
     * every provider has answered without one. SecurityException, IllegalArgumentException and
     * IllegalStateException thrown while the requests are issued are passed to the caller
     * unchanged.
     */
    @SuppressLint("MissingPermission")
    @JvmStatic
    suspend fun requestLocation(): MaskedLocation?{
        return suspendCancellableCoroutine { continuation->
            try {
                // Counts the requests issued and is touched only on the calling thread. The
                // atomics are shared with consumers that run on Dispatchers.IO threads.
                var successfulRequests = 0
                // Guards against a double resume when several providers answer at once; only the
                // compareAndSet winner resumes.
                val isCompleted = AtomicBoolean(false)
                // Requests still unanswered, plus one held until all requests are issued.
                val pending = AtomicInteger(1)

                val context = UmsEnv.applicationContext
                val hasCoarseLocation =
                    context.checkSelfPermission(ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                val hasFineLocation =
                    context.checkSelfPermission(ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                // Either permission is enough to issue requests.
                if (hasFineLocation || hasCoarseLocation) {
                    (locationManager.value as LocationManager?)?.apply {
                        /**系统支持的定位类型 */
                        val providers: List<String> = allProviders
                        //校验位置服务
                        for (provider in providers) {
                            // The passive provider only reports fixes that other requests
                            // obtained, so it is skipped.
                            val isHasProvider = provider != LocationManager.PASSIVE_PROVIDER
                            if (isHasProvider && isProviderEnabled(provider)) {
                                successfulRequests++
                                pending.incrementAndGet()
                                // Each one-shot request has interval 0 and a duration of 10000 ms.
                                // A null report still counts that provider as answered.
                                val locationRequest =
                                    LocationRequest.Builder(0L).setDurationMillis(10000).build()
                                val consumer: Consumer<Location?> = object : Consumer<Location?> {
                                    override fun accept(location: Location?) {
                                        logd(TAG) { "accept: ${this@apply} --> $location" }
                                        if (location != null) {
                                            val maskedLocation = getMaskedLocation(location)
                                            if (maskedLocation != null) {
                                                if (continuation.isActive && isCompleted.compareAndSet(
                                                        false,
                                                        true
                                                    )
                                                ) {
                                                    continuation.resume(maskedLocation)
                                                }
                                            }

                                        }
                                        // Every answer, usable or not, counts down, and the last
                                        // one fails the call if nothing has won. Example: two
                                        // providers raise pending to 3, the release after the loop
                                        // drops it to 2, and two null answers take it to 0.
                                        if (pending.decrementAndGet() == 0 && continuation.isActive && isCompleted.compareAndSet(false, true)) {
                                            continuation.resumeWithException(Exception("location = null"))
                                        }
                                    }
                                }
                                getCurrentLocation(
                                    provider,
                                    locationRequest,
                                    null,
                                    Dispatchers.IO.asExecutor(),
                                    consumer
                                )
                            }
                        }
                    }

                    // The held count is released only after the loop, so early answers cannot
                    // reach 0 while later providers are still being asked. With no enabled
                    // provider, this release alone fails the call.
                    if (pending.decrementAndGet() == 0 && continuation.isActive && isCompleted.compareAndSet(false, true)) continuation.resumeWithException(
                        Exception("location = null")
                    )
                }

                // If no provider is enabled or no location permission is granted, fail at once
                // instead of suspending forever.
                if (successfulRequests == 0 && continuation.isActive) continuation.resumeWithException(
                    Exception("location = null")
                )
            } catch (e: SecurityException) {
                loge(TAG) { "SecurityException: $e" }
                continuation.resumeWithException(e)
            } catch (e: IllegalArgumentException) {
                loge(TAG) { "IllegalArgumentException: $e" }
                continuation.resumeWithException(e)
            } catch (e: IllegalStateException) {
                loge(TAG) { "IllegalStateException: $e" }
                continuation.resumeWithException(e)
            }

        }

    }


}
