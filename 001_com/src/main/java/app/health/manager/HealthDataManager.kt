/*
 * Wraps the external health app's content providers and the local caches that go with them. It
 * covers the privacy status, sport comparison, menstrual, sleep and step data. Public getters turn
 * a null Context into the global one through resolveContext and run the query inside runCatching.
 * They log any exception and return null or an empty list rather than throwing. The sport and
 * sleep caches live both in @Volatile fields and as Gson JSON strings in SharedPreferences, and
 * the save/update methods write both. Step and reminder helpers share dayOf for their yyyyMMdd day
 * keys.
 */
package app.health.manager

import android.content.Context
import android.content.pm.PackageManager
import com.oplus.ums.common.env.UmsEnv
import com.garsatia.server.common.utils.SharedPrefsUtils
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.DayStepData
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.HealthResult
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.MenstrualSystemCardData
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.SleepData
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.SleepDataCache
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.SleepDataHelper
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.SportRecordComparisonData
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.SportData
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.SportRecordHelper
import app.timeslice.GsonUtil2
import app.log.AppLogger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object HealthDataManager {
    private val TAG = "HealthDataManager"

    /**
     * SharedPreferences key for the sport record JSON written by saveLastSportRecordCache and read
     * back by getLastSportRecordCache.
     */
    private const val SP_KEY_LAST_SPORT_RECORD = "last_sport_record_cache"

    // 每日“健康无授权”提示的记录（恢复授权时清空）
    private const val SP_KEY_SLEEP_DATA_CACHE = "sleep_data_cache"

    /**
     * Holds the yyyyMMdd date on which the no-permission reminder was last allowed;
     * shouldShowNoPermissionReminder compares it with today.
     */
    private const val SP_KEY_NO_PERMISSION_REMINDER = "no_healh_permission_executions"

    // 运动记录缓存
    @Volatile
    var sportRecordCache: SportRecordComparisonData? = null

    // 睡眠记录缓存
    @Volatile
    var sleepDataCache: SleepDataCache? = null

    var healthAppValid: Boolean? = null

    /**
     * 获取隐私协议状态。
     * @return 查询失败返回-1，异常时返回null
     */
    fun getPrivacyAgreementStatus(context: Context? = null): Int? {
        // Results fall into three cases: a thrown exception gives null, a missing provider or a
        // null or -1 status gives -1, and anything else is returned as read. A status of 2 is
        // logged and returned as 2, while no acquirable client gives -1.
        return runCatching {
            val ctx = resolveContext(context)
            val status = queryDefaultProvider(ctx, "privacy")
            if (status != null && status != -1) {
                AppLogger.i(TAG, "隐私协议状态: $status")
                status
            } else {
                AppLogger.e(TAG, "查询隐私协议状态失败: status=$status")
                -1 // 查询失败返回-1
            }
        }.onFailure { e ->
            AppLogger.e(TAG, "getPrivacyAgreementStatus 异常: ${e.message}", e)
        }.getOrNull()
    }

    /**
     * 获取运动记录比较数据。
     * @param timestamp 时间戳
     * @param context    可选的上下文，为空时使用全局上下文
     * @return 在查询成功时返回 [SportRecordComparisonData]，失败则为 null
     */
    fun getSportRecordComparisonData(
        context: Context? = null,
        timestamp: Long
    ): SportRecordComparisonData? {
        return runCatching {
            val ctx = resolveContext(context)
            // The helper's result, which may be null, is passed through unchanged; only exceptions
            // are caught here.
            val result = SportRecordHelper.getSportComparisonData(ctx, timestamp)
            AppLogger.i(TAG, "getSportRecordComparisonData result: $result")
            result
        }.onFailure { e ->
            AppLogger.e(TAG, "getSportRecordComparisonData 异常: ${e.message}", e)
        }.getOrNull()
    }

    /**
     * 查询月经数据。
     * @param context 可选的上下文，为空时使用全局上下文
     * @return 在查询成功时返回 [MenstrualSystemCardData]，失败则为 null
     */
    fun getMenstrualData(context: Context? = null): MenstrualSystemCardData? {
        return runCatching {
            // Only .data is kept, so the helper's code and subCode are dropped and a missing
            // provider looks the same as an empty cursor.
            MenstrualDataHelper.queryMenstrualData(resolveContext(context)).data
        }.onFailure { e ->
            AppLogger.e(TAG, "getMenstrualData 异常: ${e.message}", e)
        }.getOrNull()
    }

    /**
     * 根据时间范围查询睡眠数据。
     * @param startTime 开始时间（时间戳，毫秒）
     * @param endTime 结束时间（时间戳，毫秒）
     * @param context 可选的上下文，为空时使用全局上下文
     * @return 睡眠数据列表，失败时返回空列表
     */
    fun getSleepDataByTimeRange(
        context: Context? = null,
        startTime: Long,
        endTime: Long
    ): List<SleepData> {
        return runCatching {
            // Null data and exceptions both become an empty list, so callers cannot tell "no sleep
            // records" from a failed query.
            SleepDataHelper.getSleepDataByTimeRange(resolveContext(context), startTime, endTime)
                .data ?: emptyList()
        }.onFailure { e ->
            AppLogger.e(TAG, "getSleepDataByTimeRange 异常: ${e.message}", e)
        }.getOrElse { emptyList() }
    }

    /**
     * 解析上下文，如果提供的上下文为空，则使用全局上下文
     */
    fun resolveContext(context: Context?): Context {
        return context ?: UmsEnv.getContext()
    }

    /**
     * Calls the provider method named by type with no argument or extras and reads the "result"
     * int from the returned Bundle. It returns null when no client can be acquired or the Bundle
     * is null. Bundle.getInt gives 0 for a missing key. use closes the client even when call
     * throws.
     */
    private fun queryDefaultProvider(context: Context, type: String): Int? {
        val client = context.contentResolver.acquireContentProviderClient("com.heytap.health.defaultprovider")
            ?: return null
        return client.use {
            val result = it.call(type, null, null)
            result?.getInt("result")
        }
    }

    /**
     * 保存最新的运动记录数据到本地 SharedPreferences 中，用于后续比较。
     * @param data 要保存的运动记录数据
     */
    fun saveLastSportRecordCache(context: Context, data: SportRecordComparisonData?) {
        // A null argument changes nothing, so both the in-memory field and the stored JSON keep
        // their previous value.
        if (data != null) {
            sportRecordCache = data;
            val string = GsonUtil2.gsonLazy.value.toJson(data)
            SharedPrefsUtils.put(context, SP_KEY_LAST_SPORT_RECORD, string)
        }
    }

    /**
     * 获取上一次的运动记录数据缓存。
     * @param context 可选的上下文
     * @return 在查询成功时返回 [SportRecordComparisonData]，失败则为 null
     */
    fun getLastSportRecordCache(context: Context? = null): SportRecordComparisonData? {
        // Reads only SharedPreferences and not sportRecordCache. An absent or empty string gives
        // null without parsing, and a parse failure is logged as a warning and also gives null.
        val cacheJson =
            SharedPrefsUtils.get(resolveContext(context), SP_KEY_LAST_SPORT_RECORD, "") as String?
        AppLogger.i(TAG, "getLastSportRecordCacheData cacheJson: $cacheJson")
        return runCatching {
            if (!cacheJson.isNullOrEmpty()) {
                GsonUtil2.fromJson3(SportRecordComparisonData::class.java, cacheJson)
            } else {
                null
            }
        }.onFailure { e ->
            AppLogger.w(TAG, "解析上一次的运动记录缓存数据失败: ${e.message}")
        }.getOrNull()
    }

    /**
     * 获取健康App的版本码
     * @return 版本码，如果获取失败返回null
     */
    fun getHealthAppVersionCode(): Long? {
        return runCatching {
            val context = resolveContext(null)
            // If the package is not installed, getPackageInfo throws NameNotFoundException, which
            // the failure branch turns into null.
            val packageInfo = context.packageManager.getPackageInfo(
                "com.heytap.health",
                PackageManager.GET_META_DATA
            )
            val versionCode = packageInfo.longVersionCode
            AppLogger.i(TAG, "健康App版本: ${packageInfo.versionName}, versionCode: $versionCode")
            versionCode
        }.onFailure { e ->
            e.printStackTrace()
            AppLogger.e(TAG, "获取健康App版本信息失败: ${e.message}")
        }.getOrNull()
    }

    /**
     * 检查健康App版本是否有效
     * @return true表示版本有效，false表示版本无效
     */
    fun isHealthAppVersionValid(versionCode: Long? = getHealthAppVersionCode()): Boolean {
        // The default argument queries the package manager again on every call made without an
        // argument. A null version counts as invalid.
        if (versionCode == null) {
            return false
        }
        // 要求大于等于 5300300
        val minRequiredVersion = 5300300L
        // The boundary is inclusive: 5300299 gives false and 5300300 gives true.
        val isValid = versionCode >= minRequiredVersion

        AppLogger.i(
            TAG,
            "健康App版本有效性检查: versionCode=$versionCode, minRequired=5300300, isValid=$isValid"
        )
        return isValid
    }

    /** 今日或昨日（yyyyMMdd）的日期 */
    private fun dayOf(isYesterday: Boolean): String {
        // Subtracts a fixed 86,400,000 ms rather than a calendar day. The result is formatted in
        // the device's default time zone, with Locale.US keeping the digits ASCII.
        val time = System.currentTimeMillis() - if (isYesterday) 24 * 60 * 60 * 1000L else 0L
        return SimpleDateFormat("yyyyMMdd", Locale.US).format(Date(time))
    }

    /**
     * 从健康App查询今日（或昨日）步数。
     */
    fun queryStepFromHealthApp(context: Context, isYesterday: Boolean): HealthResult<SportData> {
        // Today's steps come straight from readSteps. Yesterday uses a range query whose start and
        // end are the same yyyyMMdd number. Only the first element of the returned list is kept,
        // and code and subCode are copied over.
        if (!isYesterday) {
            return StepDataHelper.readSteps(context)
        }
        val day = dayOf(true).toLong()
        val result = StepDataHelper.readStepsInRange(context, day, day)
        return HealthResult(result.code, result.subCode, result.data?.firstOrNull())
    }

    /**
     * 健康App的授权状态（1、2 为可用）。
     */
    fun getStatusByContentProvider(context: Context): Int? = getPrivacyAgreementStatus(context)

    /**
     * 从计步服务查询今日（或昨日）步数。
     */
    fun getStepsFromHealthService(context: Context, isYesterday: Boolean): DayStepData? =
        StepDataHelper.readStepsFromHealthServiceByDate(context, dayOf(isYesterday))

    /**
     * “健康无授权”提示每日只展示一次：当日首次询问时记下日期并返回 true。
     */
    fun shouldShowNoPermissionReminder(context: Context): Boolean {
        // Check-then-write, so within one calendar day the first call returns true and stores
        // today, and every later call returns false until the date changes.
        val today = dayOf(false)
        if (SharedPrefsUtils.get(context, SP_KEY_NO_PERMISSION_REMINDER, "") as String? == today) {
            return false
        }
        SharedPrefsUtils.put(context, SP_KEY_NO_PERMISSION_REMINDER, today)
        return true
    }

    /**
     * 睡眠数据缓存（含大模型摘要及其数据哈希）：内存中没有时从本地读取。
     */
    fun getSleepDataCache(context: Context? = null): SleepDataCache? {
        // The in-memory value wins when present. Otherwise the stored JSON is parsed and the
        // result is assigned back to the field. A null result, whether from empty storage or a
        // parse failure, leaves the field null, so the next call reads storage again.
        sleepDataCache?.let { return it }
        val cacheJson = SharedPrefsUtils.get(resolveContext(context), SP_KEY_SLEEP_DATA_CACHE, "") as String?
        return runCatching {
            if (!cacheJson.isNullOrEmpty()) GsonUtil2.fromJson3(SleepDataCache::class.java, cacheJson) else null
        }.onFailure { e ->
            AppLogger.w(TAG, "解析睡眠数据缓存失败: ${e.message}")
        }.getOrNull().also { sleepDataCache = it }
    }

    /**
     * 更新睡眠数据缓存（内存及本地）。
     */
    fun updateSleepDataCache(context: Context, cache: SleepDataCache) {
        // Memory is set before the JSON is written, so readers in this process see the new cache
        // even before SharedPrefsUtils.put finishes.
        sleepDataCache = cache
        SharedPrefsUtils.put(context, SP_KEY_SLEEP_DATA_CACHE, GsonUtil2.gsonLazy.value.toJson(cache))
    }

}
