/*
 * Reads menstrual-cycle data from the provider at SportHealthUris.menstrual by querying a single
 * "getMenstrualData" column that holds JSON. The JSON is parsed with Gson into
 * MenstrualSystemCardData and wrapped in a HealthResult whose code and subCode tell the outcomes
 * apart.
 */
package app.health.manager

import android.content.Context
import com.google.gson.Gson
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.HealthResult
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.MenstrualSystemCardData
import app.log.AppLogger

object MenstrualDataHelper {
    private const val TAG = "Health.MenstrualDataHelper"
    private val gson = Gson()

    /**
     * 查询生理周期数据
     * 通过SportHealthUris.menstrual获取健康数据，解析JSON后转换为MenstrualSystemCardData对象
     *
     * @param context 应用上下文
     * @return HealthResult<MenstrualSystemCardData> 包含生理周期数据的结果，失败时data为null
     */
    fun queryMenstrualData(context: Context): HealthResult<MenstrualSystemCardData> {
        return runCatching {
            val uri = SportHealthUris.menstrual
            val client = context.contentResolver.acquireContentProviderClient(uri)
                ?: return HealthResult(0, 1002, null)

            client.use { cp ->
                cp.query(uri, arrayOf("getMenstrualData"), null, null, null)?.use { cursor ->
                    val data = if (cursor.moveToFirst()) {
                        // Only the first row of the cursor is read, and any further rows are
                        // ignored.
                        val json = cursor.getString(cursor.getColumnIndex("getMenstrualData"))
                        if (!json.isNullOrEmpty()) gson.fromJson(
                            json,
                            MenstrualSystemCardData::class.java
                        )
                        else null
                    } else {
                        null
                    }
                    // Code 1 means data was parsed. Code -1 means no row or empty JSON. subCode is
                    // 0 in both cases.
                    HealthResult(if (data != null) 1 else -1, 0, data)
                } ?: run {
                    AppLogger.e(TAG, "查询返回的Cursor为null")
                    HealthResult<MenstrualSystemCardData>(0, 1002, null)
                }
            }
        }.onFailure { e ->
            AppLogger.e(TAG, "查询生理周期数据异常: ${e.message}", e)
        }.getOrElse {
            // Any exception, including a Gson parse error or a failed query, ends here as code 0
            // with subCode 1106.
            HealthResult(0, 1106, null)
        }
    }
}
