/*
 * Turns a millisecond epoch timestamp into a year年month月day日 string in the device's default time
 * zone and logs both the input and the result.
 */
package app.health.manager

import app.log.AppLogger
import java.util.Calendar
import java.util.Locale

internal object TimestampFormatter {
    private const val TAG = "HealthDataCalculator"

    fun formatToChineseDate(timestampMs: Long): String {
        AppLogger.d(TAG, "格式化时间戳为中文日期 - timestampMs: $timestampMs")
        // Zero and negative timestamps give an empty string rather than an epoch date.
        if (timestampMs <= 0L) {
            AppLogger.d(TAG, "时间戳无效，返回空字符串")
            return ""
        }
        val calendar = Calendar.getInstance(Locale.getDefault())
        calendar.timeInMillis = timestampMs
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH) + 1 // Calendar.MONTH 从 0 开始，需要加 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // Only the day is zero-padded, so month 3, day 5 renders as "…年3月05日", while month 11, day
        // 12 renders as "…年11月12日".
        val result = "$year" + "年" + "$month" + "月" + "${"%02d".format(Locale.getDefault(), day)}日"
        AppLogger.d(TAG, "时间戳转换结果: $timestampMs -> $result")
        return result
    }

}
