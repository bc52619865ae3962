/*
 * Reads the user profile from the scene service to build home or company coordinate arrays, and
 * turns a fractional hour into a timestamp. Coordinate lookups run on the IO dispatcher and go
 * through getUserProfile, which stores the application context on first use and then queries.
 * parseSleepTime uses no profile; it uses the current clock to pick yesterday, today or tomorrow.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.base

import android.util.Log
import android.content.Context
import android.icu.util.Calendar
import android.text.format.DateFormat
import app.log.AppLogger
import com.coloros.sceneservice.dataprovider.api.DataAbilityApi
import com.coloros.sceneservice.dataprovider.bean.UserProfileInfo
import com.coloros.sceneservice.setting.api.SettingAbilityApi
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import scenecontext.SceneContextHolder
import scenelog.SceneLog

object PoiSceneService {
    private const val TAG = "PoiSceneService"
    /**
     * Public handle on the data provider that getUserProfile queries.
     */
    val dataAbilityApi: DataAbilityApi = DataAbilityApi
    private val settingAbilityApi = SettingAbilityApi
    /**
     * Set on the first getUserProfile call so context setup runs only once.
     */
    val initialized = AtomicBoolean(false)

    /**
     * 获取公司坐标信息
     */
    suspend fun getCompanyCoordinates(context: Context): Array<String>? {
        // Both coordinate lookups run the profile query inside withContext on Dispatchers.IO.
        return withContext(Dispatchers.IO) {
            // A missing profile yields null rather than an array.
            val userProfileInfo = getUserProfile(context) ?: return@withContext null

            // Coordinates the profile itself reports as invalid also yield null.
            if (!userProfileInfo.isCompanyLocationValid()) {
                return@withContext null
            }

            // Order is latitude, longitude, coordinate type, address; a null type or address
            // becomes an empty string so the array has no nulls.
            arrayOf(
                userProfileInfo.mCompanyLatitude.toString(),
                userProfileInfo.mCompanyLongitude.toString(),
                userProfileInfo.mCompanyLatLonType ?: "",
                userProfileInfo.mCompanyAddress ?: ""
            )
        }
    }

    /**
     * 获取家庭坐标信息
     */
    suspend fun getHomeCoordinates(context: Context): Array<String>? {
        return withContext(Dispatchers.IO) {
            val userProfileInfo = getUserProfile(context) ?: return@withContext null

            if (!userProfileInfo.isHomeLocationValid()) {
                return@withContext null
            }

            arrayOf(
                userProfileInfo.mHomeLatitude.toString(),
                userProfileInfo.mHomeLongitude.toString(),
                userProfileInfo.mHomeLatLonType ?: "",
                userProfileInfo.mHomeAddress ?: ""
            )
        }
    }
    
    /**
     * 获取用户档案信息
     */
    fun getUserProfile(context: Context?): UserProfileInfo? {
        // 确保SceneService初始化
        if (!initialized.get()) {
            // Only the application context is kept, not the passed one.
            if (context != null) {
                SceneContextHolder.appContext = context.applicationContext
            } else {
                SceneLog.log("SceneServiceInit", "init: context is null")
            }
            // Set even when context is null, so appContext is not set by later calls.
            initialized.set(true)
        }
        return dataAbilityApi.queryFinalUserProfile(context)
    }

    /**
     * 将Double类型的睡眠时间转换为Long时间戳
     * 例如: 0.4 -> 00:24, 23.30333 -> 23:18
     */
    fun parseSleepTime(timeDouble: Double): Long? {
        // Only hour values in [0, 24) are accepted; 24 and negatives return null.
        if (timeDouble < 0 || timeDouble >= 24) {
            if (AppLogger.printPolicy.shouldPrint(Log.INFO, TAG, "")) {
                AppLogger.info(TAG, "parseSleepTime Double值超出范围: $timeDouble", false, "", false, 1, false, null)
            }
            return null
        }

        // Hour comes from rounded total minutes, then wraps: 23.9999 gives 1439.994 minutes,
        // rounds to 1440, hour 24 % 24 = 0, minute 0, so the result is 00:00.
        val hour = (timeDouble * 60).roundToInt() / 60 % 24
        val minuteDouble = timeDouble * 60
        // Rounding is done on total minutes, so e.g. 1.995 gives 119.7, rounds to 120 and
        // rolls into the next hour as 02:00.
        val minute = minuteDouble.roundToInt() % 60

        // 验证小时和分钟的有效性
        if (hour < 0 || hour >= 24) {
            if (AppLogger.printPolicy.shouldPrint(Log.INFO, TAG, "")) {
                AppLogger.info(TAG, "parseSleepTime 小时值无效: $hour (from $timeDouble)", false, "", false, 1, false, null)
            }
            return null
        }
        if (minute < 0 || minute >= 60) {
            if (AppLogger.printPolicy.shouldPrint(Log.INFO, TAG, "")) {
                AppLogger.info(TAG, "parseSleepTime 分钟值无效: $minute (from $timeDouble)", false, "", false, 1, false, null)
            }
            return null
        }

        // Starts from now in the default time zone; only the day may shift before the time fields
        // are overwritten.
        val calendar = Calendar.getInstance()
        val currentHour = calendar.get(Calendar.HOUR_OF_DAY)

        // 如果当前是下午时间（12点以后），而睡眠时间是凌晨（小于12点），说明睡眠时间是第二天的
        if (currentHour >= 12 && hour < 12) {
            // At 15:00, 0.4 gives hour 0, so the result is tomorrow 00:24.
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            if (AppLogger.printPolicy.shouldPrint(Log.DEBUG, TAG, "")) {
                AppLogger.debug(TAG, "parseSleepTime 当前是下午($currentHour)点，睡眠时间是凌晨到上午($hour)点，设置为第二天", false, "", false, 1, false, null)
            }
        } else if (currentHour in 0..4 && hour in 12..23) {
            // At 02:00, 23.5 gives yesterday 23:30; at 05:00 to 11:59 the date stays today.
            calendar.add(Calendar.DAY_OF_YEAR, -1)
            if (AppLogger.printPolicy.shouldPrint(Log.DEBUG, TAG, "")) {
                AppLogger.debug(TAG, "parseSleepTime 当前是凌晨($currentHour)点，睡眠时间是下午到晚上($hour)点，设置为前一天", false, "", false, 1, false, null)
            }
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)
        // Seconds and milliseconds are zeroed so the timestamp falls exactly on the minute.
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        if (AppLogger.printPolicy.shouldPrint(Log.DEBUG, TAG, "")) {
            AppLogger.debug(TAG, "parseSleepTime 解析成功: $timeDouble -> ${hour}:${String.format("%02d", minute)}, 时间戳=${DateFormat.format("yyyy-MM-dd HH:mm", calendar.timeInMillis)}", false, "", false, 1, false, null)
        }
        return calendar.timeInMillis
    }
}
