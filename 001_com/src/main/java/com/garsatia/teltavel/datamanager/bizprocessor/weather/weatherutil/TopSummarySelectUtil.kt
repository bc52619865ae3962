/*
 * Picks one of two top-summary templates as a boolean and keeps that choice for the rest of the
 * local calendar day. selectTemplate1 reads a JSON record of the choice and its timestamp from
 * shared preferences. A missing, unparsable or previous-day record falls through to
 * randomSelectTemplate1, which draws a new boolean, stores it with the current time and returns
 * it.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil

import android.content.Context
import app.timeslice.GsonUtil2
import com.oplus.ums.common.utils.JsonUtils2
import com.garsatia.server.common.utils.SharedPrefsUtils
import app.log.AppLogger
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlin.random.Random

object TopSummarySelectUtil{

    /**
     * 随机选择模板
     */
    @JvmStatic
    private fun randomSelectTemplate1(context: Context): Boolean {
        // 随机生成true或false
        val result = Random.nextBoolean()
        val time = System.currentTimeMillis()
        AppLogger.d("TopSummarySelectUtil","creatSelectBeanAndSelect  time:${time}, result:${result}")
        val selectBean = TopSummarySelectBean(time, result)
        val selectJson = JsonUtils2.toJson(selectBean)
        //保存到 SharedPreferences
        SharedPrefsUtils.put(context, "WEATHER_TOP_TEMPLATE1", selectJson ?: "")
        // 返回结果
        return result
    }

    /**
     * 选择模板
     */
    @JvmStatic
    fun selectTemplate1(context: Context): Boolean {
        val selectTemplate = SharedPrefsUtils.getValue(context, "WEATHER_TOP_TEMPLATE1","") as String?
        if (selectTemplate.isNullOrBlank()) {
            // The first call gets a fresh random choice here, as does a record saved as an empty
            // string because serialization returned null.
            return randomSelectTemplate1(context)
        }
        try {
            with(GsonUtil2.fromJson3(TopSummarySelectBean::class.java, selectTemplate)) {
                AppLogger.d("TopSummarySelectUtil","selectTemplate1  time:${time}")
                //是否是新的一天
                val newDay = Instant.ofEpochMilli(time.toLong()).atZone(ZoneId.systemDefault()).toLocalDate()
                val currentDay = LocalDate.now(ZoneId.systemDefault())
                // Both dates use the system zone, so a record written at 23:59 no longer matches
                // at 00:01 and the choice is drawn again.
                if(newDay != currentDay){
                    AppLogger.d("TopSummarySelectUtil","selectTemplate1 random new")
                    // This leaves only the with block, not the function, so control goes on to the
                    // randomSelectTemplate1 call at the end.
                    return@with
                }

                var result = this.selectTemplate1

                AppLogger.d("TopSummarySelectUtil","selectTemplate1 result:$result")
                return result
            }

        } catch (e: Throwable) {
            AppLogger.d("TopSummarySelectUtil","selectTemplate1 error msg${e.message}")
        }
        return randomSelectTemplate1(context)
    }

}
