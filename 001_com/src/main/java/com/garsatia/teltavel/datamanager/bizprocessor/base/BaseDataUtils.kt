/*
 * Builds the device context used for prompts: a coarse location from last-known fixes and reverse
 * geocoding, plus a time block with date, clock time, weekday and a holiday line. getBaseJsonData
 * is the hub. It runs the location lookup and then the time lookup, each bounded to 3000 ms, and
 * stores them under "Location" and "timeInfo". getPromptJsonData and parseLocation read those keys
 * back, and getTimeJsonData reads the time block alone. Location fixes are cached in top-level
 * vars for 60 seconds, and variable-date holidays and solar terms are cached per Gregorian year in
 * LunarDateConverter maps.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.base

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.icu.util.ChineseCalendar
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import com.oplus.pantanal.ums.R
import com.oplus.ums.common.env.UmsEnv
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarDateUtils
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.date.DateType
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.date.HolidayDatabase
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.date.LunarDateConverter
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.date.SpecialHolidayEntry
import com.garsatia.teltavel.foundation.model.rawdata.LocationEntity
import app.log.AppLogger
import org.json.JSONObject
import prefs.SettingsStore
import calendar.holiday.SolarTermCalculator
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.math.abs
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import android.icu.util.Calendar as IcuCalendar

private const val TAG = "BaseDataUtils"

/**
 * Last fix found by getLastKnownLocation. It is reused only while the last query is under 60 s old
 * and the fix did not come from the passive provider.
 */
private var lastKnownLocation: Location? = null
/**
 * Wall-clock ms of the last provider round. It is set before the providers are tried, so a round
 * that finds nothing still restarts the 60 s window for the fix already stored.
 */
private var lastLocationQueryTime: Long = 0
/**
 * Provider name of the stored fix. It starts empty, but the first cache check fails anyway because
 * lastKnownLocation is still null.
 */
private var lastQueryLocationProvider = ""

private val contentUri: Uri =
    Uri.parse("content://com.oplus.sceneservice.scenesprovider/final_user_profile/")

/**
 * Gets base json data.
 *
 * @return the base json data
 */
suspend fun getBaseJsonData(): JSONObject {
    // Location is resolved before time, so one call can take about 3 s for location plus up to 3 s
    // for the holiday part. A null part makes org.json's put drop that key, which parseLocation
    // and getPromptJsonData then treat as absent.
    AppLogger.d(TAG, "getBaseJsonData")
    return JSONObject().apply {
        put("Location", getLocationJsonObject())
        put("timeInfo", getTimeJsonObject())
    }.also {
        AppLogger.i(TAG, "getBaseJsonData jsonObject ", it.toString())
    }
}

/**
 * Gets location.
 *
 * @param locationManager the location manager
 * @param provider   the provider
 * @return the location
 */
private fun getLocationFromProvider(locationManager: LocationManager, provider: String): Location? {
    // Returns the provider's stored last fix without requesting a new one. A disabled provider
    // gives null, and any throwable, such as a permission error, is logged and turned into null so
    // getLastKnownLocation can move on to the next provider.
    return try {
        if (locationManager.isProviderEnabled(provider)) {
            // The lint check is silenced here; getLocationJsonObject checks coarse or fine
            // location permission before getLastKnownLocation reaches this call.
            @Suppress("MissingPermission")
            locationManager.getLastKnownLocation(provider)
        } else {
            null
        }
    } catch (ex: Throwable) {
        AppLogger.e(TAG, "getLocationFromProvider error : $ex ")
        null
    }
}

private suspend fun getLocationJsonObject(): JSONObject? {
    AppLogger.d(TAG, "getLocationJsonObject start")
    var locationJsonObject: JSONObject? = null
    // The whole lookup, reverse geocoding included, is bounded to 3000 ms. On timeout
    // withTimeoutOrNull yields null and locationJsonObject keeps its null default.
    withTimeoutOrNull(3000L) {
        locationJsonObject = try {
            val applicationContext = UmsEnv.applicationContext
            // The continuation is resumed only when a permission is granted and a fix is found.
            // Otherwise it stays pending until the 3000 ms bound cancels it, and the result is
            // null.
            suspendCancellableCoroutine { continuation: CancellableContinuation<JSONObject?> ->
                if (applicationContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || applicationContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ) {
                    val location = getLastKnownLocation(UmsEnv.applicationContext)
                    AppLogger.i(TAG, "getLocationJsonObject", " location : $location")
                    if (location != null) {
                        // When geocoding yields nothing, the entity carries only the coordinates,
                        // so the four name fields hold LocationEntity's defaults.
                        val addressFromLocation =
                            getAddressFromLocation(location.latitude, location.longitude)
                        val jsonObject = JSONObject().apply {
                            put("Country", addressFromLocation.country)
                            put("Province", addressFromLocation.province)
                            put("City", addressFromLocation.city)
                            put("District", addressFromLocation.district)
                            put("Latitude", addressFromLocation.latitude)
                            put("Longitude", addressFromLocation.longitude)
                        }
                        // Skips resuming a continuation that the timeout has already cancelled.
                        if (continuation.isActive) {
                            continuation.resume(jsonObject)
                        }
                    }
                }
            }

        } catch (ex: Throwable) {
            AppLogger.e(TAG, "getLocationJsonObject error : $ex")
            null
        }
    }
    return locationJsonObject
}

private fun getLastKnownLocation(context: Context): Location? {
    // A cache hit needs all three conditions: a non-passive provider, a stored fix, and a last
    // query under 60 s ago. Example: a network fix stored 30 s ago is returned as is, while a
    // passive fix, however fresh, always triggers a new round. abs keeps a clock moved backwards
    // by under 60 s counting as fresh.
    if (lastQueryLocationProvider != LocationManager.PASSIVE_PROVIDER && lastKnownLocation != null &&
        abs(System.currentTimeMillis() - lastLocationQueryTime) < 60 * 1000L
    ) {
        AppLogger.i(TAG, "getLastKnownLocation lastQueryLocationProvider: $lastQueryLocationProvider, return cacheLocation!")
        return lastKnownLocation
    }
    lastLocationQueryTime = System.currentTimeMillis()
    val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // Providers are tried in the fixed order passive, network, GPS, fused, and the first non-null
    // fix wins. The cache fields change only on a hit, so when all four return null the earlier
    // fix stays stored and null is returned.
    var location = getLocationFromProvider(locationManager, LocationManager.PASSIVE_PROVIDER)
    if (location != null) {
        AppLogger.i(TAG, "getLastKnownLocation PASSIVE_PROVIDER")
        lastQueryLocationProvider = LocationManager.PASSIVE_PROVIDER
        lastKnownLocation = location
        return location
    }
    location = getLocationFromProvider(locationManager, LocationManager.NETWORK_PROVIDER)
    if (location != null) {
        AppLogger.i(TAG, "getLastKnownLocation NETWORK_PROVIDER")
        lastQueryLocationProvider = LocationManager.NETWORK_PROVIDER
        lastKnownLocation = location
        return location
    }
    location = getLocationFromProvider(locationManager, LocationManager.GPS_PROVIDER)
    if (location != null) {
        AppLogger.i(TAG, "getLastKnownLocation GPS_PROVIDER")
        lastQueryLocationProvider = LocationManager.GPS_PROVIDER
        lastKnownLocation = location
        return location
    }
    location = getLocationFromProvider(locationManager, LocationManager.FUSED_PROVIDER)
    if (location != null) {
        AppLogger.i(TAG, "getLastKnownLocation FUSED_PROVIDER")
        lastQueryLocationProvider = LocationManager.FUSED_PROVIDER
        lastKnownLocation = location
        return location
    }
    return null
}

private fun getAddressFromLocation(
    latitude: Double,
    longitude: Double
): LocationEntity {
    AppLogger.i(TAG, "getAddressFromLocation", " latitude : $latitude, longitude : $longitude")
    // This default holds just the coordinates. It is returned when the Geocoder finds no address,
    // returns null or throws.
    var result: LocationEntity = LocationEntity(latitude = latitude, longitude = longitude)
    try {
        // Asks for at most one address. Its country, admin area, locality and sub-locality become
        // the entity's first four fields, which getLocationJsonObject writes out as Country,
        // Province, City and District.
        result = Geocoder(UmsEnv.applicationContext, Locale.getDefault()).getFromLocation(latitude, longitude, 1)
            ?.firstOrNull()
            ?.let {
                LocationEntity(
                    it.countryName,
                    it.adminArea,
                    it.locality,
                    it.subLocality,
                    latitude,
                    longitude
                )
            } ?: result
    } catch (ex: Throwable) {
        AppLogger.e(TAG, "getAddressFromLocation error : $ex ")
    }
    AppLogger.i(TAG, "getAddressFromLocation", result.toString())
    return result
}

/**
 * Get prompt data.
 *
 * @return the String of prompt data.
 */
suspend fun getPromptData(): String {
    AppLogger.d(TAG, "getPromptData")
    return getPromptJsonData().toString()
}

private suspend fun getPromptJsonData(baseData: JSONObject? = null): JSONObject {
    AppLogger.i(TAG, "getPromptJsonData")
    // A null argument fetches fresh base data. getPromptData passes nothing, so every prompt runs
    // a full location and time lookup.
    val baseDataObj = baseData ?: getBaseJsonData()
    return JSONObject().apply {
        var locationData = ""
        // The location text is the four names joined with no separators after "位于". For example,
        // country A, province B, city C and an empty district give "位于ABC". A missing Location
        // object or all-empty names leave it as "".
        baseDataObj.optJSONObject("Location")?.run {
            val country = optString("Country")
            val province = optString("Province")
            val city = optString("City")
            val district = optString("District")
            // 位置相关字段都为空时不拼接位置描述
            if (country.isEmpty() && province.isEmpty() && city.isEmpty() && district.isEmpty()) {
                AppLogger.w(TAG, "getPromptJsonData currentLocation is empty!")
                return@run
            }
            locationData = "位于$country$province$city$district"
        }
        put("当前位置", locationData)
        var timeData: String? = null
        baseDataObj.optJSONObject("timeInfo")?.run {
            val currentDateMD = optString("currentDate")
            val curHoursAndMinutes = optString("当前时间")
            val dayOfWeek = optString("dayOfWeek")
            val holidayName = optString("holidayName")
            // Parts are joined with full-width commas in date, time, weekday, holiday order. An
            // empty holiday name leaves a trailing separator, e.g. "D，T，星期一，".
            timeData = "$currentDateMD，$curHoursAndMinutes，$dayOfWeek，$holidayName"
        }
        // When timeInfo is missing, timeData stays null and org.json leaves the "当前时间" key out.
        put("当前时间", timeData)
    }.also {
        AppLogger.i(TAG, "getPromptJsonData ", it.toString())
    }
}

suspend fun getTimeJsonData(): JSONObject {
    AppLogger.d(TAG, "getTimeJsonData")
    // Builds the same time string as getPromptJsonData, but from a fresh time object only and
    // without the location lookup.
    val timeJsonObject = getTimeJsonObject()
    var timeData: String? = null
    timeJsonObject?.run {
        val currentDateMD = optString("currentDate")
        val curHoursAndMinutes = optString("当前时间")
        val dayOfWeek = optString("dayOfWeek")
        val holidayName = optString("holidayName")
        timeData = "$currentDateMD，$curHoursAndMinutes，$dayOfWeek，$holidayName"
    }
    return JSONObject().apply {
        put("当前时间", timeData)
    }.also {
        AppLogger.i(TAG, "getTimeJsonData jsonObject : $it")
    }
}

private suspend fun getTimeJsonObject(): JSONObject? {
    var timeJsonObject: JSONObject? = null
    try {
        // The holiday computation is bounded to 3000 ms. On timeout or any other error there, the
        // error is logged and holidayName is left empty; date, time and weekday are still filled.
        timeJsonObject = runCatching { withTimeout(3000) {
            // Every day comparison below uses this single LocalDate. The Gregorian day strings are
            // two-digit month plus two-digit day, e.g. 9 March gives "0309".
            val curDate = LocalDate.now()
            val applicationContext = UmsEnv.applicationContext
            val list = ArrayList<Pair<DateType, String>>()
            val birthdayStr = SettingsStore.getString("birthday")
            // 生日以阳历的为准，获取当前日期的月日字符串
            val currentDateNoYearStr =
                "${LunarDateConverter.formatTwoDigits(curDate.monthValue)}${LunarDateConverter.formatTwoDigits(curDate.dayOfMonth)}"
            // The 3- and 7-day offsets roll over month and year ends. For example, 28 December
            // plus 7 days is 4 January, compared as "0104".
            val after3CurDate = curDate.plusDays(3)
            val after7CurDate = curDate.plusDays(7)
            // 获取7天后的日期字符串
            val after7DayFromCurDateStr =
                "${LunarDateConverter.formatTwoDigits(after7CurDate.monthValue)}${LunarDateConverter.formatTwoDigits(after7CurDate.dayOfMonth)}"
            // 如果用户设置了生日
            if (birthdayStr != null) {
                // The stored birthday must be "yyyy-MM-dd". A different format throws here and
                // leaves holidayName empty. Only month and day are compared, so the birth
                // year never matters.
                val birthdayDate = LocalDate.parse(birthdayStr, DateTimeFormatter.ofPattern("yyyy-MM-dd"))
                AppLogger.d("DateManager", "birthdayDate:$birthdayDate, curData:$curDate")
                // 当前时间的阳历时间与用户阳历生日一致
                if (birthdayDate.month == curDate.month && birthdayDate.dayOfMonth == curDate.dayOfMonth) {
                    list.add(Pair(DateType.BIRTHDAY, "生日快乐"))
                }
                // 离生日还有3/7天的阳历时间与用户阳历生日一致
                if ((birthdayDate.month == after3CurDate.month && birthdayDate.dayOfMonth == after3CurDate.dayOfMonth) ||
                    (birthdayDate.month == after7CurDate.month && birthdayDate.dayOfMonth == after7CurDate.dayOfMonth)
                ) {
                    // Both the 3-day and 7-day reminders add the same PRE_BIRTHDAY entry. That
                    // type is dropped when holidayName is built, so only 生日快乐 can reach the
                    // output.
                    list.add(Pair(DateType.PRE_BIRTHDAY, "生日将至"))
                }
            } else {
                AppLogger.d("DateManager", "birthdayDate is null")
            }

            // 查询节假日
            val specialHolidayList: List<SpecialHolidayEntry>? =
                HolidayDatabase.getInstance(applicationContext).getSpecialHolidayDao().getAll()
            AppLogger.d("DateManager", "birthdayStr:$birthdayStr, currentDateNoYearStr:$currentDateNoYearStr, after7DayFromCurDateStr:$after7DayFromCurDateStr, specialHolidayList size:${specialHolidayList?.size}")
            // Every entry, including the birthday ones already in list, reaches holidayName only
            // when the DAO returns a non-null list. A null list makes specialHoliday null and
            // leaves the line empty.
            val specialHoliday = specialHolidayList?.let {
                val solarTermList = applicationContext.resources.getStringArray(R.array.solar_term_zh)
                val holidayArray = applicationContext.resources.getStringArray(R.array.should_show_special_holidays)
                // The whitelist is the solar-term names plus the configured holiday names.
                // Database entries whose name is in neither list are ignored by every later check.
                val holidayWhiteList = solarTermList + holidayArray
                AppLogger.d("DateManager", "holidayWhiteList:${holidayWhiteList.size}")
                // 只保留白名单中的节假日
                val notShowVariantHolidayList = it.filter { holiday ->
                    holidayWhiteList.contains(holiday.name)
                }
                // 从白名单筛选出阳历节假日
                val gregorianNoVariantHolidayList = notShowVariantHolidayList.filter { holiday ->
                    holiday.lunar == 0 && holiday.date.isNotEmpty()
                }
                // 判断当前阳历时间是否和阳历节假日一致，一致就输出
                val gregorianSpecialHoliday =
                    gregorianNoVariantHolidayList.firstOrNull { holiday ->
                        holiday.date == currentDateNoYearStr
                    }
                // Stored Gregorian dates are compared as MMdd text. Only the first holiday
                // matching today is added, whereas the 7-day check adds every match.
                gregorianSpecialHoliday?.let { specialHoliday ->
                    list.add(
                        Pair(
                            DateType.SOLAR_FESTIVAL,
                            specialHoliday.name
                        )
                    )
                } ?: AppLogger.d("DateManager", "gregorianSpecialHoliday is null")
                // 判断7天后的阳历时间的字符串是否和阳历节假日一致，一致就输出
                gregorianNoVariantHolidayList.forEach { holiday ->
                    if (after7DayFromCurDateStr == holiday.date) {
                        list.add(Pair(DateType.PRE_SOLAR_FESTIVAL, holiday.name))
                    }
                }

                // 获取非固定日期的节假日，如母亲节、父亲节还是感恩节，则以阳历年为单位，每年只计算一次
                val year = curDate.year
                // The three variable-date holidays are computed once per Gregorian year and kept
                // in noFixedDateHolidayCache. A year already present is reused as is.
                val noFixedDateSpecialHolidayList: List<Pair<String, String>>? =
                    if (LunarDateConverter.noFixedDateHolidayCache.containsKey(year)) {
                        LunarDateConverter.noFixedDateHolidayCache[year]
                    } else {
                        val holidays = ArrayList<Pair<String, String>>()
                        val calendar = Calendar.getInstance()
                        calendar.set(year, Calendar.MAY, 1)
                        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so 8 minus it equals 7
                        // only when May 1 is a Sunday. The second Sunday follows: a Sunday May 1
                        // gives 9 - 1 = 8, "0508". A Wednesday (4) gives 16 - 4 = 12, "0512".
                        val mayFirstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
                        if (8 - mayFirstDayOfWeek == 7) {
                            holidays.add(Pair("母亲节", "05${LunarDateConverter.formatTwoDigits(9 - mayFirstDayOfWeek)}"))
                        } else {
                            holidays.add(Pair("母亲节", "05${LunarDateConverter.formatTwoDigits(16 - mayFirstDayOfWeek)}"))
                        }
                        calendar.set(year, Calendar.JUNE, 1)
                        // Same rule one week later for the third Sunday of June. A Sunday June 1
                        // gives 16 - 1 = 15, "0615". A Tuesday (3) gives 23 - 3 = 20, "0620".
                        // Results stay within 15..21, so no padding is needed.
                        val juneFirstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
                        if (8 - juneFirstDayOfWeek == 7) {
                            holidays.add(Pair("父亲节", "06${16 - juneFirstDayOfWeek}"))
                        } else {
                            holidays.add(Pair("父亲节", "06${23 - juneFirstDayOfWeek}"))
                        }
                        calendar.set(year, Calendar.NOVEMBER, 1)
                        // Fourth Thursday of November. The test 8 - d <= 2 picks Friday (6) and
                        // Saturday (7), giving 34 - d = 28 and 27. Other days use 27 - d: Sunday
                        // (1) gives "1126" and Thursday (5) gives "1122".
                        val novemberFirstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
                        if (8 - novemberFirstDayOfWeek <= 2) {
                            holidays.add(Pair("感恩节", "11${34 - novemberFirstDayOfWeek}"))
                        } else {
                            holidays.add(Pair("感恩节", "11${27 - novemberFirstDayOfWeek}"))
                        }
                        LunarDateConverter.noFixedDateHolidayCache[year] = holidays
                        holidays
                    }
                // Same matching rule as the database holidays: the first match today, and every
                // match 7 days ahead.
                if (!noFixedDateSpecialHolidayList.isNullOrEmpty()) {
                    // 判断当前阳历时间是否和阳历节假日一致，一致就输出
                    val fixedDateSpecialHoliday =
                        noFixedDateSpecialHolidayList.firstOrNull { holiday ->
                            holiday.second == currentDateNoYearStr
                        }
                    fixedDateSpecialHoliday?.let { listHoliday ->
                        list.add(Pair(DateType.SOLAR_FESTIVAL, listHoliday.first))
                    } ?: AppLogger.d(
                        "DateManager", "noFixedDateSpecialHoliday is null, ${noFixedDateSpecialHolidayList.map { pair ->
                            pair.first
                        }} -- ${noFixedDateSpecialHolidayList.map { pair -> pair.second }}")
                    // 判断7天后的阳历时间的字符串是否和阳历节假日一致，一致就输出
                    noFixedDateSpecialHolidayList.forEach { listHoliday ->
                        if (after7DayFromCurDateStr == listHoliday.second) {
                            list.add(Pair(DateType.PRE_SOLAR_FESTIVAL, listHoliday.first))
                        }
                    }
                } else {
                    AppLogger.d("DateManager", "noFixedDateSpecialHolidayList is null")
                }

                // 当前时间的农历日期
                val lunarDate = LunarDateConverter.toLunarDate(curDate)
                // Lunar database entries (lunar == 1) are matched against today's and the
                // 7-day-ahead lunar month and day, both formatted as two-digit MMdd.
                val lunarSpecialHolidayList = notShowVariantHolidayList.filter {
                    it.lunar == 1 && it.date.isNotEmpty()
                }
                // 格式化农历月份和日期
                val currentDateStr =
                    "${LunarDateConverter.formatTwoDigits(lunarDate.month)}${LunarDateConverter.formatTwoDigits(lunarDate.day)}"
                // 判断当前阴历时间是否和阴历节假日一致，一致就输出
                val lunarSpecialHoliday = lunarSpecialHolidayList.firstOrNull { holiday ->
                    holiday.date == currentDateStr
                }
                lunarSpecialHoliday?.let { holiday ->
                    list.add(Pair(DateType.LUNAR_FESTIVAL, holiday.name))
                } ?: AppLogger.d("DateManager", "lunarSpecialHoliday is null")

                val after7DayLunarDate = LunarDateConverter.toLunarDate(after7CurDate)
                // 求出当前时间后7天的阴历日期字符串
                val after7DayLunarSpecialHolidayStr =
                    "${LunarDateConverter.formatTwoDigits(after7DayLunarDate.month)}${LunarDateConverter.formatTwoDigits(after7DayLunarDate.day)}"
                AppLogger.d(
                    "DateManager",
                    "lunarDate:$lunarDate, after7DayLunarSpecialHolidayStr:$after7DayLunarSpecialHolidayStr"
                )
                // 判断7天后的阴历时间的字符串是否和阴历节假日一致，一致就输出
                lunarSpecialHolidayList.forEach { holiday ->
                    if (after7DayLunarSpecialHolidayStr == holiday.date) {
                        list.add(Pair(DateType.PRE_LUNAR_FESTIVAL, holiday.name))
                    }
                }

                // 判断当前时间是否除夕夜
                var isLunarNewYearEve = false
                // New Year's Eve is the last day of lunar month 12. The month length comes from
                // ICU ChineseCalendar's actual maximum, and an error only skips this check.
                runCatching {
                    if (lunarDate.month == 12) {
                        val calendar: IcuCalendar = ChineseCalendar()
                        calendar.set(IcuCalendar.EXTENDED_YEAR, lunarDate.year + 2637)
                        calendar.set(IcuCalendar.MONTH, lunarDate.month - 1)
                        val count = calendar.getActualMaximum(IcuCalendar.DAY_OF_MONTH)
                        AppLogger.e(
                            "HolidayUtils",
                            "isTheLastDayOfLunarYear, year:${lunarDate.year}, month:${lunarDate.month}, day:${lunarDate.day}, count:$count"
                        )
                        // Example: with a 30-day twelfth month, lunar day 30 adds 除夕 as a
                        // LUNAR_FESTIVAL; with a 29-day month it is day 29.
                        isLunarNewYearEve = lunarDate.day == count
                    }
                }.onFailure { ex ->
                    AppLogger.e("HolidayUtils", "isTheLastDayOfLunarYear, error: ${ex.message}")
                }
                if (isLunarNewYearEve) {
                    list.add(Pair(DateType.LUNAR_FESTIVAL, "除夕"))
                }
                // 判断7天后是否除夕夜
                var isBeforeLunarNewYearEve = false
                runCatching {
                    if (lunarDate.month == 12) {
                        val calendar: IcuCalendar = ChineseCalendar()
                        calendar.set(IcuCalendar.EXTENDED_YEAR, lunarDate.year + 2637)
                        calendar.set(IcuCalendar.MONTH, lunarDate.month - 1)
                        val count = calendar.getActualMaximum(IcuCalendar.DAY_OF_MONTH)
                        AppLogger.e(
                            "HolidayUtils",
                            "isTheLastDayOfLunarYear, year:${lunarDate.year}, month:${lunarDate.month}, day:${lunarDate.day}, count:$count"
                        )
                        // The advance notice fires on day count - 7 of month 12, e.g. day 23 of a
                        // 30-day month. It uses today's lunar month length rather than converting
                        // the date 7 days ahead.
                        isBeforeLunarNewYearEve = lunarDate.day == count - 7
                    }
                }.onFailure { ex ->
                    AppLogger.e("HolidayUtils", "isTheLastDayOfLunarYear, error: ${ex.message}")
                }
                if (isBeforeLunarNewYearEve) {
                    list.add(Pair(DateType.PRE_LUNAR_FESTIVAL, "除夕"))
                }

                // 计算当年的节气，以阳历年为单位缓存
                val solarTermYear = curDate.year
                // Holds the solar-term list of (name, date text) pairs per Gregorian year. It is
                // cached only when non-empty, so if the names yield nothing the terms are
                // recomputed on every call.
                val solarTermHolidayList: List<Pair<String, String>>? =
                    if (LunarDateConverter.solarTermCache.containsKey(solarTermYear)) {
                        LunarDateConverter.solarTermCache[solarTermYear]
                    } else {
                        val resultSolarTerms = ArrayList<Pair<String, String>>()
                        // SolarTermCalculator.solarTermNames is shared state set before any date
                        // is computed. Slots are filled only while it is non-null.
                        SolarTermCalculator.solarTermNames =
                            applicationContext.resources.getStringArray(R.array.solar_term_zh)
                        val solarTerms = arrayOfNulls<String>(24)
                        val firstTerms = arrayOfNulls<String>(3)
                        val previousYearDays = (solarTermYear - 2001) * 365.2422
                        // Array layout: slots 0-2 hold terms 21-23 and slots 22-23 hold terms
                        // 19-20, both computed with the previous-year offset. Slots 3-21 hold
                        // terms 0-18 of the current year. Each slot is "date~name", with the name
                        // taken at the term's own index.
                        for (i in 21 until 24) {
                            val termDate = SolarTermCalculator.julianDayToDate(
                                SolarTermCalculator.solarTermJulianDay(i * 15.2 + previousYearDays, i * 15) + 2451545.3333333335
                            )
                            val names = SolarTermCalculator.solarTermNames
                            if (names != null) {
                                firstTerms[i - 21] = "$termDate~${names[i]}"
                            }
                        }
                        val lastTerms = arrayOfNulls<String>(2)
                        for (i in 19 until 21) {
                            val termDate = SolarTermCalculator.julianDayToDate(
                                SolarTermCalculator.solarTermJulianDay(i * 15.2 + previousYearDays, i * 15) + 2451545.3333333335
                            )
                            val names = SolarTermCalculator.solarTermNames
                            if (names != null) {
                                lastTerms[i - 19] = "$termDate~${names[i]}"
                            }
                        }
                        System.arraycopy(firstTerms, 0, solarTerms, 0, 3)
                        System.arraycopy(lastTerms, 0, solarTerms, 22, 2)
                        val currentYearDays = (solarTermYear - 2000) * 365.2422
                        for (i in 0 until 19) {
                            val termDate = SolarTermCalculator.julianDayToDate(
                                SolarTermCalculator.solarTermJulianDay(i * 15.2 + currentYearDays, i * 15) + 2451545.3333333335
                            )
                            val names = SolarTermCalculator.solarTermNames
                            if (names != null) {
                                solarTerms[i + 3] = "$termDate~${names[i]}"
                            }
                        }
                        // Each "date~name" slot is split back into Pair(name, date). A null slot,
                        // or text with other than exactly one "~", is skipped.
                        for (i in 0 until 24) {
                            val parts = solarTerms[i]?.split("~")
                            if (!parts.isNullOrEmpty() && parts.size == 2) {
                                resultSolarTerms.add(Pair(parts[1], parts[0]))
                            }
                        }
                        AppLogger.d("HolidayUtils", "solarTerms size: 24, resultSolarTerms size: ${resultSolarTerms.size}")
                        if (resultSolarTerms.isNotEmpty()) {
                            LunarDateConverter.solarTermCache[solarTermYear] = resultSolarTerms
                        }
                        resultSolarTerms
                    }
                if (!solarTermHolidayList.isNullOrEmpty()) {
                    // 带年份的当前日期字符串
                    val currentDateStr = "${curDate.year}$currentDateNoYearStr"
                    // 判断当前日期是否和节气一致，一致就输出
                    val solarTermHoliday = solarTermHolidayList.firstOrNull {
                        // A match requires the calculator's date text to equal the year followed
                        // by the MMdd string, e.g. "20240404". Only the first matching term is
                        // added.
                        it.second == currentDateStr
                    }
                    // 清明 on its own day counts as a LUNAR_FESTIVAL, and every other term as a
                    // SOLAR_TERM; both types survive the final filter.
                    solarTermHoliday?.let { holiday ->
                        if (holiday.first == "清明") {
                            // 清明节气按节日处理
                            list.add(Pair(DateType.LUNAR_FESTIVAL, holiday.first))
                        } else {
                            list.add(Pair(DateType.SOLAR_TERM, holiday.first))
                        }
                    } ?: AppLogger.d("DateManager", "solarTermHoliday is null")
                    // 取出清明节气，日期自带年份
                    val qingMingHoliday = solarTermHolidayList.firstOrNull {
                        it.first == "清明"
                    }
                    // 删除日期字符串中的年份
                    val qingMingDateMD = qingMingHoliday?.second?.replace(curDate.year.toString(), "")
                    // 判断7天后的日期是否为清明
                    if (qingMingDateMD == after7DayFromCurDateStr) {
                        // Removing the year text leaves MMdd, e.g. "20240404" minus "2024" gives
                        // "0404", which is compared with the 7-day string. If 清明 is absent,
                        // qingMingDateMD is null and never matches, so the !! runs only on a found
                        // entry.
                        list.add(Pair(DateType.PRE_LUNAR_FESTIVAL, qingMingHoliday!!.first))
                    }
                } else {
                    AppLogger.d("DateManager", "solarTermHolidayList is null or empty")
                }
                // list carries birthday, database, variable-date, lunar, Eve and solar-term
                // entries in that order, and this order is kept in holidayName.
                list
            } ?: run {
                AppLogger.i("DateManager", "specialHolidayList is null")
                null
            }

            val finalString = StringBuilder()
            // Advance notices (the PRE_ types) are dropped, and the remaining names are joined
            // after "当天是" with ASCII commas. For example, [BIRTHDAY 生日快乐, PRE_SOLAR_FESTIVAL X,
            // SOLAR_TERM 立春] gives "当天是生日快乐,立春". With no entries the builder stays empty.
            specialHoliday?.filter { holiday ->
                holiday.first != DateType.PRE_LUNAR_FESTIVAL &&
                        holiday.first != DateType.PRE_BIRTHDAY &&
                        holiday.first != DateType.PRE_SOLAR_FESTIVAL
            }?.forEachIndexed { index, it ->
                if (index == 0) {
                    finalString.append("当天是")
                } else {
                    finalString.append(",")
                }
                finalString.append(it.second)
            }
            return@withTimeout finalString
        } }.getOrElse { ex ->
            if (ex is CancellationException && ex !is TimeoutCancellationException) throw ex
            // Timeouts and other errors fall through to an empty holiday line. Cancellation that
            // is not a timeout is rethrown, so the caller's cancellation still propagates.
            AppLogger.e(TAG, "getTimeJsonObject holiday error : $ex")
            StringBuilder()
        }.let {
            // Date, time and weekday come from this fresh Calendar read, separate from curDate
            // above.
            JSONObject().apply {
                //当前日期
                val cal = Calendar.getInstance()
                put("currentDate", CalendarDateUtils.formatDate(cal))
                //当前时间
                put("当前时间", CalendarDateUtils.formatTime(cal))
                // Maps DAY_OF_WEEK to Chinese weekday names; the else branch yields "" for any
                // other value.
                val dayOfWeek = when (cal[Calendar.DAY_OF_WEEK]) {
                    Calendar.MONDAY -> "星期一"
                    Calendar.TUESDAY -> "星期二"
                    Calendar.WEDNESDAY -> "星期三"
                    Calendar.THURSDAY -> "星期四"
                    Calendar.FRIDAY -> "星期五"
                    Calendar.SATURDAY -> "星期六"
                    Calendar.SUNDAY -> "星期日"
                    else -> {
                        ""
                    }
                }
                put("dayOfWeek", dayOfWeek)
                put("holidayName", it.toString())
            }
        }
    } catch (ex: Throwable) {
        // Cancellation passes through. Any other failure leaves timeJsonObject null, which makes
        // getBaseJsonData omit "timeInfo" and getTimeJsonData return an object without "当前时间".
        if (ex is CancellationException) throw ex
        AppLogger.e(TAG, "getTimeJsonObject error : $ex")
    }

    AppLogger.i(TAG, "getTimeJsonObject timeJsonObject : $timeJsonObject")
    return timeJsonObject
}

fun isMorning(): Boolean {
    // Morning covers hours 4 through 9 in the default time zone. For example, 09:59 is true, while
    // 10:00 and 03:59 are false.
    val now = System.currentTimeMillis()
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = now
    val hour = calendar.get(Calendar.HOUR_OF_DAY)
    //早晨：4-10
    return !(hour < 4 || hour >= 10)
}


fun parseLocation(baseData: JSONObject): Pair<Double, Double>? {
    // Returns (latitude, longitude) only when "Location" is a JSONObject holding both values.
    // getDouble throws on a missing or non-numeric value, and that is caught, logged and returned
    // as null.
    return if (baseData.has("Location")) {
        baseData.get("Location").let {
            return@let if (it is JSONObject) {
                return@let try {
                    val latitude = it.getDouble("Latitude")
                    val longitude = it.getDouble("Longitude")
                    Pair(latitude, longitude)
                } catch (ex: Throwable) {
                    AppLogger.e(TAG, "parseLocation error : ${ex.message}")
                    null
                }
            } else null
        }
    } else {
        null
    }
}
