/*
 * Records one app's usage for a timestamp: total milliseconds, a list of Int-to-Long hour pairs,
 * app name, type name, integer usage type and an icon that may be null.
 */
package app.traffic

import android.graphics.drawable.Drawable

data class UsageDurationBean(
    // 时间戳
    val date: Long,
    // 包名
    val pkgName: String,
    // 总时长
    val usedMillis:Long,
    val hours: List<Pair<Int, Long>>,
    // 应用名称
    val appName: String,
    val typeName: String,
    val usageType: Int,
    // 应用图标
    val appIcon: Drawable?


    )
