/*
 * Supplies a time-of-day greeting for a card, which the log text marks as the fallback path.
 * process looks up the current time slice's configuration by its end hour. It then returns the
 * cached GreetingEntity for the card type, or builds one, caches it with the TIMESLICE strategy
 * and this handler's ranges, and returns it. The eight ranges, the eight sliceConfigs keys and the
 * eight cases in pickRandomTitle share the end hours 4 through 24, so a change to one set must be
 * matched in the others. The companion also holds a lazily created shared instance and a random
 * title picker that does not touch the cache.
 */
package com.garsatia.teltavel.datamanager.greeting.handler

import android.util.Log
import com.oplus.ums.card.configuration.repository.CardConfigLogSupplier
import com.garsatia.teltavel.datamanager.greeting.GreetingContext
import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity
import com.garsatia.teltavel.datamanager.greeting.cache.CacheStrategy
import com.garsatia.teltavel.dataproducer.bean.TimeSlices
import com.garsatia.teltavel.datamanager.greeting.cache.CacheConfig
import com.garsatia.teltavel.datamanager.greeting.cache.GreetingCache
import com.garsatia.teltavel.datamanager.greeting.cache.TimeRange
import app.timeslice.currentTimeSlice
import app.timeslice.timeSliceForHour
import app.log.AppLogger
import java.util.Calendar

/**
 * @description: 问候语缓存处理类，实现时间段问候语策略
 */
class GreetingHandler : CacheStrategyHandler() {

    /**
     * Returned by getCacheStrategy and also passed into the CacheConfig that process writes, so
     * both report the same strategy.
     */
    private val cacheStrategy = CacheStrategy.TIMESLICE

    /**
     * Eight back-to-back ranges, each ending where the next starts; their ends are the keys of
     * sliceConfigs, and the list goes to GreetingCache with each entry process writes.
     */
    private val timeRanges: List<TimeRange> = listOf(
        TimeRange(0, 4),    // 凌晨0-4点 - 深夜时段
        TimeRange(4, 6),    // 凌晨4-6点 - 黎明时段
        TimeRange(6, 9),    // 早晨6-9点 - 早晨时段
        TimeRange(9, 12),   // 上午9-12点 - 上午时段
        TimeRange(12, 15),  // 下午12-15点 - 午间时段
        TimeRange(15, 18),  // 下午15-18点 - 下午时段
        TimeRange(18, 21),  // 傍晚18-21点 - 傍晚时段
        TimeRange(21, 24)   // 晚间21-24点 - 夜晚时段
    )

    override fun getCacheStrategy(): CacheStrategy = cacheStrategy

    override fun getTimeRanges(): List<TimeRange> = timeRanges

    override fun getLogTag(): String = "Greeting_Time"

    /**
     * 内部处理方法
     * 处理时间段问候语缓存
     */
    override suspend fun process(greetingContext: GreetingContext, entity: GreetingEntity?): GreetingEntity? {
        // The message string is built only when the printer accepts this tag at this level.
        if (AppLogger.printer.shouldPrint(Log.INFO, getLogTag(), "")) {
            AppLogger.d(
                getLogTag(),
                "handleInternal: 使用时间段问候语（兜底），卡片类型: ${greetingContext.cardType}",
                false, "", false, 1, false, null
            )
        }

        // 获取当前时间对应的时间段配置
        val currentSlice = currentTimeSlice()
        // An endTimeHour that is not one of the eight keys gives null here, which leads to the
        // warning branch and a null result.
        val sliceConfig = sliceConfigs[currentSlice.endTimeHour]

        // 先读缓存，未命中时生成新内容并写入缓存
        val cacheKey = "greeting_cache_time_title_${greetingContext.cardType}"
        if (sliceConfig != null) {
            // Created once a slice config exists; calculator() itself is invoked only when the
            // cache misses.
            val calculator = CardConfigLogSupplier(2, sliceConfig, greetingContext)
            // A cached entity is returned as is; otherwise calculator()'s result is cast to
            // GreetingEntity, stored under the card-type key, so each card type keeps its own
            // entry, and returned.
            val greetingEntity = GreetingCache.get(cacheKey) ?: (calculator() as GreetingEntity).let {
                GreetingCache.put(cacheKey, it, CacheConfig(cacheStrategy, timeRanges, cacheKey))
                it
            }
            if (AppLogger.printer.shouldPrint(Log.INFO, getLogTag(), "")) {
                AppLogger.d(
                    getLogTag(),
                    "handleInternal: 时间段问候语处理完成, greetingEntity: $greetingEntity",
                    false, "", false, 1, false, null
                )
            }
            return greetingEntity
        } else {
            if (AppLogger.printer.shouldPrint(Log.WARN, getLogTag(), "")) {
                AppLogger.w(
                    getLogTag(),
                    "handleInternal: 无法获取时间段配置，endTimeHour: ${currentSlice.endTimeHour}",
                    false, "", false, 1, false, null
                )
            }
        }
        // Reached only when no slice config matched, so the caller gets null instead of an entity.
        return null
    }

    /**
     * 时间段配置数据类
     */
    data class TimeSliceConfig(
        val titleArray: Array<Pair<String, String>>,
        val briefType: String
    )

    /**
     * 时间段结束小时到时间段配置的映射
     */
    val sliceConfigs: Map<Int, TimeSliceConfig> = mapOf(
        4 to TimeSliceConfig(
            titleArray = lateNightTitles,
            briefType = TimeSlices.LATE_NIGHT.briefType
        ),
        6 to TimeSliceConfig(
            titleArray = dawnTitles,
            briefType = TimeSlices.DAWN.briefType
        ),
        9 to TimeSliceConfig(
            titleArray = morningTitles,
            briefType = TimeSlices.EARLY_MORNING.briefType
        ),
        12 to TimeSliceConfig(
            titleArray = forenoonTitles,
            briefType = TimeSlices.LATE_MORNING.briefType
        ),
        15 to TimeSliceConfig(
            titleArray = noonTitles,
            briefType = TimeSlices.EARLY_AFTERNOON.briefType
        ),
        18 to TimeSliceConfig(
            titleArray = afternoonTitles,
            briefType = TimeSlices.LATE_AFTERNOON.briefType
        ),
        21 to TimeSliceConfig(
            titleArray = eveningTitles,
            briefType = TimeSlices.EVENING.briefType
        ),
        24 to TimeSliceConfig(
            titleArray = nightTitles,
            briefType = TimeSlices.NIGHT.briefType
        )
    )

    companion object {
        /**
         * Paired with the recheck inside synchronized in getInstance, this lets threads read
         * INSTANCE without locking while only one thread assigns it.
         */
        @Volatile
        private var INSTANCE: GreetingHandler? = null

        // 凌晨0-4点 - 深夜时段
        private val lateNightTitles = arrayOf(
            "子夜安眠" to "🌙",
            "夜深了" to "🌙",
            "别再熬夜了" to "😵",
            "梦乡甜美" to "✨",
            "晚安好梦" to "🌙"
        )

        // 凌晨4-6点 - 黎明时段
        private val dawnTitles = arrayOf(
            "破晓时分" to "🌅",
            "天快亮了" to "🌅",
            "醒了吗" to "🤔",
            "晨光将至" to "🌥️",
            "迎接新一天" to "☀️"
        )

        // 早晨6-9点 - 早晨时段
        private val morningTitles = arrayOf(
            "美好清晨" to "☀️",
            "早上好" to "☀️",
            "起床啦" to "💪",
            "晨光熹微" to "🌅",
            "活力满满" to "💪"
        )

        // 上午9-12点 - 上午时段
        private val forenoonTitles = arrayOf(
            "上午愉快" to "☀️",
            "上午好" to "☀️",
            "上午忙不忙" to "🤔",
            "诸事顺遂" to "✨",
            "给自己加油" to "💪"
        )

        // 下午12-15点 - 午间时段
        private val noonTitles = arrayOf(
            "午后安宁" to "🍵",
            "午安" to "🍵",
            "眯一会儿吧" to "🛏️",
            "小憩片刻" to "🛏️",
            "充充电吧" to "⚡"
        )

        // 下午15-18点 - 下午时段
        private val afternoonTitles = arrayOf(
            "下午愉快" to "🍃",
            "下午好" to "☕",
            "休息一下" to "🧘",
            "午后慵懒" to "🍃",
            "歇一歇吧" to "🍵"
        )

        // 傍晚18-21点 - 傍晚时段
        private val eveningTitles = arrayOf(
            "傍晚时光" to "🌇",
            "傍晚好" to "🌇",
            "天黑了" to "🌙",
            "华灯初上" to "💡",
            "今日辛苦了" to "👍"
        )

        // 晚间21-24点 - 夜晚时段
        private val nightTitles = arrayOf(
            "晚间安宁" to "🌙",
            "晚上好" to "🌙",
            "早点休息" to "🌙",
            "夜色温柔" to "✨",
            "放松一下吧" to "🎵"
        )

        /**
         * 获取实例
         */
        @JvmStatic
        fun getInstance(): GreetingHandler {
            // The fast path reads the volatile field, and the lock is taken only while INSTANCE is
            // still null.
            return INSTANCE ?: synchronized(this) {
                // Checked again under the lock so that a thread that waited does not replace an
                // instance another thread has just created.
                INSTANCE ?: GreetingHandler().also { INSTANCE = it }
            }
        }

        /**
         * 随机选取标题
         */
        @JvmStatic
        fun pickRandomTitle(): Pair<String, String>? {
            // Calendar.getInstance uses the default time zone, so the hour comes from the device
            // clock and does not depend on currentTimeSlice.
            val currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
            if (currentHour < 0 || currentHour >= 24) return null
            
            // The hour is mapped to a slice, and the slice's end hour picks the array; for
            // example, a slice ending at 12 selects forenoonTitles.
            val currentSlice = timeSliceForHour(currentHour)
            
            val titleArray = when (currentSlice.endTimeHour) {
                4 -> lateNightTitles
                6 -> dawnTitles
                9 -> morningTitles
                12 -> forenoonTitles
                15 -> noonTitles
                18 -> afternoonTitles
                21 -> eveningTitles
                24 -> nightTitles
                else -> null
            }
            
            // Each array holds five title-emoji pairs, so random() returns one of the five with
            // equal chance; an end hour outside the eight cases gives null.
            return titleArray?.random()
        }
    }
}
