/*
 * Builds a weather-themed early-morning greeting for one card type, or passes through content that
 * the business side already supplied. process returns a given entity unchanged; otherwise only the
 * card type with ordinal 3 reaches getWeatherDefault. getWeatherDefault returns null at the first
 * gate that fails: the time slice is not EARLY_MORNING, weather data does not arrive within 3 s,
 * or no known weather type is found. If a cached entity for the card type has the same weather
 * scene, it is reused. Otherwise a random title for that weather type is wrapped with the type's
 * scene and emoji, then cached under this handler's strategy and time range. The handler is
 * obtained through a lazily created, lock-guarded singleton.
 */
package com.garsatia.teltavel.datamanager.greeting.handler

import com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil.Greetings
import com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil.WeatherTypeFetcher
import com.garsatia.teltavel.datamanager.greeting.GreetingContext
import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity
import com.garsatia.teltavel.datamanager.greeting.cache.CacheStrategy
import com.garsatia.teltavel.dataproducer.bean.TimeSlices
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.rawdata.WeatherData
import content.TextContent
import com.garsatia.teltavel.datamanager.greeting.cache.CacheConfig
import com.garsatia.teltavel.datamanager.greeting.cache.GreetingCache
import com.garsatia.teltavel.datamanager.greeting.cache.TimeRange
import app.timeslice.currentTimeSlice
import kotlinx.coroutines.withTimeout
import app.log.AppLogger
import com.oplus.ums.common.env.UmsEnv

/**
 * 6-9 点时间段：天气场景问候语处理器
 * 
 * 职责：
 * - 检查当前时间是否为 6-9 点
 * - 获取天气类型和 emoji
 * - 从缓存或根据天气类型生成问候语
 * - 创建 GreetingEntity 并返回
 */
class WeatherGreetingHandler : CacheStrategyHandler() {
    
    /**
     * Joined with the card type to build the cache key, so each card type has its own cached
     * greeting, e.g. "greeting_cache_weather_" followed by the card type's string form.
     */
    private val cacheKeyPrefix = "greeting_cache_weather"
    
    override fun getBizType(): BriefBizType? {
        return BriefBizType.WEATHER
    }
    
    /**
     * This strategy and the ranges below are not read here except when the greeting is saved,
     * where they are packed into the CacheConfig handed to GreetingCache.
     */
    override fun getCacheStrategy(): CacheStrategy {
        return CacheStrategy.TIMESLICE
    }
    
    override fun getTimeRanges(): List<TimeRange> {
        // 6-9 点
        return listOf(TimeRange(6, 9))
    }

    /**
     * A non-null entity wins and skips all weather work, so business content is never replaced or
     * cached by this handler.
     */
    override suspend fun process(context: GreetingContext, entity: GreetingEntity?): GreetingEntity? {
        AppLogger.info(getLogTag(), "handleInternal: 开始处理天气问候语，卡片类型: ${context.cardType}, 业务方内容: ${entity != null}")
        // 优先返回业务方的内容
        if (entity != null) {
            return entity
        }
        // 仅处理序号为 3 的卡片类型
        return when (context.cardType.ordinal) {
            3 -> getWeatherDefault(context)
            else -> null
        }
    }
    
    /**
     * 获取天气数据
     * 
     * @return WeatherData 或 null
     */
    private suspend fun getWeatherData(): WeatherData? {
        return try {
            // withTimeout takes milliseconds, so the fetch gets 3 seconds. The timeout exception
            // and any other Throwable, including cancellation, are caught below and turned into
            // null.
            withTimeout(3000L, WeatherGreetingHandlerGetWeatherDataClosure2x1()) as WeatherData?
        } catch (e: Throwable) {
            AppLogger.error(getLogTag(), "getWeatherData: 获取天气数据异常", throwable = e)
            null
        }
    }
    
    /**
     * 获取天气场景问候语的默认实现
     */
    private suspend fun getWeatherDefault(
        context: GreetingContext
    ): GreetingEntity? {
        AppLogger.info(getLogTag(), "getWeatherDefault: 开始处理天气问候语（默认方式）")
        
        // 时间判断：是否为 6-9 点（直接使用 currentTimeSlice 判断）
        val currentTimeSlice = currentTimeSlice()
        // The time gate runs first, so outside this slice no weather data or type is fetched and
        // no cache is touched.
        if (currentTimeSlice != TimeSlices.EARLY_MORNING) {
            AppLogger.info(getLogTag(), "当前时间段不是 6-9 点（当前时间段: ${currentTimeSlice.des}）")
            return null
        }
        
        // 1. 获取天气数据
        val weatherData = getWeatherData()
        if (weatherData == null) {
            AppLogger.warn(getLogTag(), "getWeatherDefault: 天气数据为空，继续下一个处理器")
            return null
        }
        
        // 2. 获取天气类型和 emoji
        val weatherTypeAndEmoji = getWeatherTypeAndEmoji()
        if (weatherTypeAndEmoji == null) {
            AppLogger.warn(getLogTag(), "getWeatherDefault: 无法确定天气类型，继续下一个处理器")
            return null
        }
        
        val weatherType = weatherTypeAndEmoji.first
        
        // 3. 根据缓存策略检查缓存
        val cacheKey = "${cacheKeyPrefix}_${context.cardType}"
        val cachedContent = GreetingCache.get(cacheKey)
        // A cached greeting is reused only while the weather scene is unchanged. For example, if
        // sunny was cached and rain is now found, a new rainy greeting is built and stored over it
        // under the same key.
        if (cachedContent != null && cachedContent.type == weatherType.scene) {
            AppLogger.info(getLogTag(), "getWeatherDefault: 使用缓存, weatherType.scene: ${weatherType.scene}, cacheKey: $cacheKey")
            return cachedContent
        }
        
        AppLogger.debug(getLogTag(), "getWeatherDefault: 缓存不存在或天气类型已变化，创建新内容, weatherType.scene: ${weatherType.scene}, cacheKey: $cacheKey")
        
        // 4. 根据天气类型生成问候语
        val items = when (weatherType) {
            Greetings.GREETING_THUNDER_MORNING -> arrayOf(
                "早上有雷电",
                "电闪雷鸣",
            )
            Greetings.GREETING_THUNDER_STORM_MORNING -> arrayOf(
                "早上有暴雨",
                "雷雨来袭",
            )
            Greetings.GREETING_WINDY_MORNING -> arrayOf(
                "大风的早晨",
                "大风呼啸",
            )
            Greetings.GREETING_FOGGY_MORNING -> arrayOf(
                "早上有雾",
                "雾气弥漫",
            )
            Greetings.GREETING_DUST_MORNING -> arrayOf(
                "早上有沙尘",
                "沙尘漫舞",
            )
            Greetings.GREETING_HOT_MORNING -> arrayOf(
                "炎热的早晨",
                "热浪来袭",
            )
            Greetings.GREETING_COLD_MORNING -> arrayOf(
                "寒冷的早晨",
                "寒气已至",
            )
            Greetings.GREETING_HAIL_MORNING -> arrayOf(
                "早上有霜冻",
                "霜凝大地",
            )
            Greetings.GREETING_RAINY_MORNING -> arrayOf(
                "下雨的早晨",
                "雨声淅沥",
            )
            Greetings.GREETING_SNOWY_MORNING -> arrayOf(
                "下雪的早晨",
                "雪花纷飞",
            )
            Greetings.GREETING_SUNNY_MORNING -> arrayOf(
                "晴朗的早晨",
                "阳光灿烂",
            )
            Greetings.GREETING_CLOUDY_MORNING -> arrayOf(
                "多云的早晨",
            )
            else -> {
                AppLogger.warn(getLogTag(), "getWeatherDefault: 无法获取标题数组，继续下一个处理器")
                return null
            }
        }
        // Every array has at least one entry, so random() cannot throw. The cloudy case always
        // gives the same title. While the cache hits, the chosen title stays fixed instead of
        // being redrawn.
        val title = items.random()
        
        // 5. 构造内容
        val textContent = TextContent(title)
        val greetingEntity = GreetingEntity(
            type = weatherType.scene,
            content = textContent,
            icon = weatherType.emoji
        )
        
        // 6. 保存到缓存
        GreetingCache.put(cacheKey, greetingEntity, CacheConfig(getCacheStrategy(), getTimeRanges(), cacheKey))
        
        AppLogger.info(getLogTag(), "getWeatherDefault: 成功处理天气问候语, greetingEntity: $greetingEntity")
        return greetingEntity
    }
    
    /**
     * 获取天气类型和 emoji
     * 
     * @return Pair<天气类型, emoji> 或 null
     */
    private suspend fun getWeatherTypeAndEmoji(): Pair<Greetings, String>? {
        // 使用 WeatherTypeFetcher 获取天气类型列表
        val weatherTypes = try {
            val context = UmsEnv.applicationContext
            val startTime = System.currentTimeMillis()
            WeatherTypeFetcher.getWeatherGreetings(context)
        } catch (e: Throwable) {
            AppLogger.error(getLogTag(), "getWeatherTypeAndEmoji: 获取天气类型列表异常", throwable = e)
            null
        }
        
        if (weatherTypes == null) {
            return null
        }
        
        if (weatherTypes.isEmpty()) {
            AppLogger.warn(getLogTag(), "getWeatherTypeAndEmoji: 天气列表为空")
            return null
        }
        
        // 获取第一个匹配的天气类型
        val weatherType = listOf(
            Greetings.GREETING_THUNDER_MORNING,
            Greetings.GREETING_THUNDER_STORM_MORNING,
            Greetings.GREETING_WINDY_MORNING,
            Greetings.GREETING_FOGGY_MORNING,
            Greetings.GREETING_DUST_MORNING,
            Greetings.GREETING_HOT_MORNING,
            Greetings.GREETING_COLD_MORNING,
            Greetings.GREETING_HAIL_MORNING,
            Greetings.GREETING_RAINY_MORNING,
            Greetings.GREETING_SNOWY_MORNING,
            Greetings.GREETING_SUNNY_MORNING,
            Greetings.GREETING_CLOUDY_MORNING
        ).firstOrNull { weatherTypes.contains(it) }
        
        if (weatherType == null) {
            AppLogger.warn(getLogTag(), "getWeatherTypeAndEmoji: 无法确定天气类型")
            return null
        }
        
        // 从 Greetings 枚举中获取 emoji
        val emoji = weatherType.emoji
        
        return Pair(weatherType, emoji)
    }
    
    override fun getLogTag(): String {
        return "Greeting_Weather"
    }
    
    companion object {
        @Volatile
        private var instance: WeatherGreetingHandler? = null
        
        @JvmStatic
        fun getInstance(): WeatherGreetingHandler {
            return instance ?: synchronized(this) {
                instance ?: WeatherGreetingHandler().also { instance = it }
            }
        }
        
    }
}
