/*
 * Fetches sleep records for a time range from a content provider and wraps them, with the
 * provider's status codes, in a HealthResult. The range goes out as a JSON selection string. The
 * reply carries a JSON array in one column of the first cursor row, with code and subCode in the
 * cursor extras. Failures return an empty list with code 0: subCode 1002 when no client or cursor
 * is obtained, and 1106 when anything throws.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health.data

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.log.AppLogger
import app.health.manager.SportHealthUris

object SleepDataHelper {
    private const val TAG = "Health.SleepDataHelper"
    private const val KEY_COLUMN = "getSleepData"
    private val gson: Gson = Gson()

    fun getSleepDataByTimeRange(context: Context, startTime: Long, endTime: Long): HealthResult<List<SleepData>> {
        return try {
            val uri = SportHealthUris.sleepData
            // The selection is a JSON object such as {"startTime":…,"endTime":…}, not an SQL
            // clause.
            val selection = gson.toJson(mapOf("startTime" to startTime, "endTime" to endTime))

            context.contentResolver.acquireContentProviderClient(uri)?.use { client ->
                client.query(uri, arrayOf(KEY_COLUMN), selection, null, null)?.use { cursor ->
                    val code = cursor.extras?.getInt("code", 0) ?: 0
                    val subCode = cursor.extras?.getInt("subCode", 0) ?: 0

                    // A code of 0 from the provider means the query failed.
                    if (code == 0) {
                        AppLogger.error(TAG, "查询多天睡眠数据失败，code: $code, subCode: $subCode")
                        return HealthResult(code, subCode, emptyList())
                    }

                    val dataList = mutableListOf<SleepData>()
                    if (cursor.moveToFirst()) {
                        val json = cursor.getString(cursor.getColumnIndex(KEY_COLUMN))
                        if (!json.isNullOrEmpty()) {
                            // The TypeToken keeps the element type, so Gson builds SleepData
                            // objects rather than generic maps.
                            val type = object : TypeToken<List<SleepData>>() {}.type
                            val parsed: List<SleepData> = gson.fromJson(json, type)
                            dataList.addAll(parsed)
                        }
                    }
                    AppLogger.i(TAG, "getSleepDataByTimeRange result: $dataList")
                    // `use` is inline, so this return from inside it still closes both the cursor
                    // and the client.
                    return HealthResult(code, subCode, dataList)
                } ?: run {
                    AppLogger.error(TAG, "查询返回的Cursor为null")
                    HealthResult(0, 1002, emptyList())
                }
            } ?: run {
                AppLogger.error(TAG, "获取ContentProviderClient失败，URI: $uri")
                HealthResult(0, 1002, emptyList())
            }
        } catch (e: Throwable) {
            AppLogger.error(TAG, "查询多天睡眠数据异常: ${e.message}", throwable = e)
            HealthResult(0, 1106, emptyList())
        }
    }
}
