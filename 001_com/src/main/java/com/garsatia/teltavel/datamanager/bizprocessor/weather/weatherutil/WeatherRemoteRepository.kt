/*
 * Supplies a weather summary as a flow. It reuses a cached summary when the weather and location
 * inputs are unchanged and the summary is still fresh, and otherwise asks
 * WeatherRemoteSummaryUtil.getLLmSummary for a new one. getRemoteFlowSummaryData runs the checks
 * in order: it loads the persisted cache into the volatile weatherPara and cacheSummary fields,
 * compares the new request content with weatherPara, then tests the cached summary's status and
 * age. The three helpers lock the same class monitor, so their reads and updates of those fields
 * do not interleave with each other.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil

import android.content.Context
import androidx.annotation.Keep
import app.timeslice.GsonUtil2
import com.garsatia.server.common.utils.SharedPrefsUtils
import com.garsatia.teltavel.foundation.model.BriefSummary
import com.garsatia.teltavel.foundation.model.SummaryStatus
import com.garsatia.teltavel.foundation.model.rawdata.WeatherData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import app.log.AppLogger
import org.json.JSONObject

/**
 * @ClassName: WeatherRemoteRepository.kt
 * Package: com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil
 * Description: 天气远程请求仓库
 */
object WeatherRemoteRepository {

    //大模型天气请求参数-内存
    @Volatile
    var weatherPara:String = ""

    //缓存数据
    @Volatile
    var cacheSummary: BriefSummary? = null

    //sp数据结构
    @Keep
    data class RemoteCacheData(val weatherPara: String, val cacheLLmSummary: BriefSummary)

    //获取远程摘要数据
    @JvmStatic
    suspend fun getRemoteFlowSummaryData(context: Context, data: WeatherData): Flow<BriefSummary>? {
        val builder = WeatherRemoteSummaryUtil.buildWeatherContent(context, data)
        /**
         * The built content is parsed as a JSON object; if it is not valid JSON, the constructor's
         * exception leaves this method uncaught.
         */
        val localMsg = JSONObject(builder).optString("当前位置")
        AppLogger.d("WeatherRemoteRepository","checkLocalMsg localMsg:$localMsg")
        //本地无位置信息
        if (localMsg.isNullOrBlank()) {
            AppLogger.w("WeatherRemoteRepository","checkLocalMsg localMsg is null")
            return null
        }
        //检查sp缓存是否存在
        checkSpCache(context)
        //缓存摘要
        val cacheLLmSummary = cacheSummary
        /**
         * Without a cached summary the parameter check is skipped, so weatherPara is not updated
         * on this path.
         */
        if(cacheLLmSummary != null){
            //是否发现位置变化
            val checkWeatherParaChanged = checkWeatherParaChanged(builder)
            if (!checkWeatherParaChanged) {
                //判断缓存是否有效
                val checkLLMFlowCacheValid = checkLLMFlowCacheValid(cacheLLmSummary)
                if(checkLLMFlowCacheValid) {
                    AppLogger.d("WeatherRemoteRepository","getRemoteSummaryData return cache data!")
                    //返回sp缓存数据
                     return flow{
                         emit(cacheLLmSummary)
                     }
                }
            }
        }
        /**
         * The flow is cold, so getLLmSummary runs only when the returned flow is collected, and
         * again on each collection.
         */
        return flow{
            emit(WeatherRemoteSummaryUtil.getLLmSummary(context,builder))
        }

    }

    
    //检查SP缓存
    private fun checkSpCache(context: Context) {
        synchronized(WeatherRemoteRepository::class.java){
            try {
                //sp是否缓存请求参数为空
                if (!weatherPara.isNullOrBlank()) {
                    return
                }
                AppLogger.i("WeatherRemoteRepository","checkSpCache cachePara is null")
                //读取sp缓存
                val spCacheJson:String? = SharedPrefsUtils.getValue(context, "weather_remote_summary","") as String?
                if (!spCacheJson.isNullOrBlank()) {
                    // A parse failure is caught below and leaves both fields as they were.
                    val spCacheData = GsonUtil2.fromJson3(RemoteCacheData::class.java, spCacheJson)
                    weatherPara = spCacheData.weatherPara
                    cacheSummary = spCacheData.cacheLLmSummary
                    AppLogger.i("WeatherRemoteRepository","checkSpCache spCacheData:", false, spCacheJson)
                }
            } catch (e:Throwable) {
                AppLogger.w("WeatherRemoteRepository","checkSpCache error:${e.message}")
            }

        }
    }


    //检查当前请求参数是否变化，解析失败时视为已变化
    private fun checkWeatherParaChanged(builder: String): Boolean {

        synchronized(WeatherRemoteRepository::class.java){
            try{
                val jsonObject = JSONObject(builder)
                val weatherString = jsonObject.optString("天气信息")
                val locationString = jsonObject.optString("当前位置")

                //比较天气信息和当前位置信息
                val cacheJsonObject = JSONObject(weatherPara)
                // If weatherPara is blank or not JSON, the JSONObject constructor throws, so true
                // is returned without builder being stored.
                val cachedWeatherString = cacheJsonObject.optString("天气信息")
                val cachedLocationString = cacheJsonObject.optString("当前位置")
                // Only these two keys decide equality, so other keys in the content may differ and
                // the cache is still reused.
                if(weatherString == cachedWeatherString && locationString == cachedLocationString){
                    AppLogger.i("WeatherRemoteRepository","checkWeatherParaChanged result: false")
                    return false
                }

                val cachePara = weatherPara
                AppLogger.i("WeatherRemoteRepository","checkWeatherParaChanged result: true, need update old WEATHER_LLM_PARA:", false, cachePara)
                // Only the in-memory field is replaced here; this method writes nothing to
                // preferences.
                weatherPara = builder
            } catch (e:Throwable) {
                AppLogger.i("WeatherRemoteRepository","checkWeatherParaChanged error:${e.message}")
            }
            return true
        }
    }
    
    
    //判断缓存是否有效
    private fun checkLLMFlowCacheValid(cacheLLmSummary: BriefSummary): Boolean {

        synchronized(WeatherRemoteRepository::class.java){
            val currentTime = System.currentTimeMillis()
            AppLogger.i("WeatherRemoteRepository","checkLLMFlowCacheValid currentTime:$currentTime, cacheLLmSummary:", false, cacheLLmSummary.toString())
            val isStatusCacheValid = cacheLLmSummary.status == SummaryStatus.DONE
            // Eight hours is 28,800,000 ms: a summary made at 07:00 passes at 14:00 (7 h) and
            // fails at 16:00 (9 h).
            val isTimeCacheValid = currentTime - cacheLLmSummary.time < 1000 * 60 * 60 * 8L
            val isToday = WeatherRemoteSummaryUtil.isSameDay(cacheLLmSummary.time)
            AppLogger.i("WeatherRemoteRepository","checkLLMFlowCacheValid statusValid:$isStatusCacheValid,cacheTimeValid:$isTimeCacheValid,isToday:$isToday")
            // All three checks must hold, so a DONE summary only two hours old is still rejected
            // when isSameDay returns false for its time.
            val result = (isStatusCacheValid && isTimeCacheValid && isToday)
            AppLogger.i("WeatherRemoteRepository","checkLLMFlowCacheValid result:$result")
            return result
        }
    }
}
