/*
 * Builds greeting entities for pages and cards. A page greeting starts from the current time
 * slice's end hour, which picks a fixed subtitle and a pool of candidate titles.
 * getOrCreateGreeting then reuses or creates an entity in GreetingCache under one key that does
 * not change between slices. Config text and colours are laid over that entity. Card greetings are
 * handed to a strategy chosen by card type.
 */
package com.garsatia.teltavel.datamanager.greeting

import android.annotation.SuppressLint

import app.pageconfig.GreetConfig
import app.timeslice.currentTimeSlice
import com.garsatia.teltavel.dataproducer.bean.TimeSlices
import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity
import com.garsatia.teltavel.datamanager.greeting.cache.CacheStrategy
import content.TextContent
import com.garsatia.teltavel.datamanager.greeting.cache.CacheConfig
import com.garsatia.teltavel.datamanager.greeting.cache.GreetingCache
import app.log.AppLogger

object GreetingHelper {

    private const val TAG = "Greeting_Helper"

    /**
     * Each of the eight pools holds four titles, and one is drawn at random only when no usable
     * cache entry exists.
     */
    private val LATE_NIGHT_GREETINGS = arrayOf(
        "今晚好梦相伴",
        "此刻专属你的宁静",
        "万物入眠，祝你好梦",
        "好眠时刻，静享安宁"
    )

    private val DAWN_GREETINGS = arrayOf(
        "新一天即将开始",
        "新一天正温柔降临",
        "与世界一同苏醒",
        "与晨风轻轻同行"
    )

    private val MORNING_GREETINGS = arrayOf(
        "美好清晨",
        "拥抱清新晨光",
        "晨光拥抱好心情",
        "朝露晶莹，步履轻盈"
    )

    private val FORENOON_GREETINGS = arrayOf(
        "今日一切顺利",
        "专注当下此刻",
        "念起不惊，事来从容",
        "心有清宁，自在前行"
    )

    private val NOON_GREETINGS = arrayOf(
        "小憩片刻充电",
        "心静自然舒爽",
        "清风送爽，思绪清明",
        "时光沉淀，悠然自得"
    )

    private val AFTERNOON_GREETINGS = arrayOf(
        "活力满满的下午",
        "沉淀今日的收获",
        "日影西斜，心静自凉",
        "今日耕耘必有回响"
    )

    private val DUSK_GREETINGS = arrayOf(
        "今日辛苦了",
        "享受闲暇时光",
        "暮色温柔，卸下繁忙",
        "华灯初上，安享此刻"
    )

    private val NIGHT_GREETINGS = arrayOf(
        "放松一下吧",
        "放空纷扰思绪",
        "星月同辉，夜安人静",
        "放空心绪，拥抱恬适"
    )

    /**
     * arrays must be non-empty, because random() throws on an empty array.
     */
    private fun getOrCreateGreeting(
        pageKey: String,
        subtitle: String,
        arrays: Array<String>
    ): GreetingEntity {
        var entity : GreetingEntity
        val cacheEntity = GreetingCache.get("page_time_subtitle_index")
        // The check is on the cached content text (the subtitle), not the title, so a cached entry
        // with a blank subtitle is replaced with a fresh random title.
        if (cacheEntity != null && cacheEntity.content.text.isNotEmpty()) {
            // A cached title from an earlier slice is kept, because only content and type are
            // overwritten.
            entity = cacheEntity.copy(
                content = TextContent(subtitle),
                type = pageKey
            )
        } else {
            val title = arrays.random()
            val config = CacheConfig(CacheStrategy.HOURLY, null, "page_time_subtitle_index")
            entity = GreetingEntity(
                title = TextContent(title),
                content = TextContent(subtitle),
                type = pageKey,
                icon = "\uD83D\uDE03"
            )
            // The entry is stored with HOURLY strategy, so later calls reuse this title until the
            // cache drops it.
            GreetingCache.put("page_time_subtitle_index", entity, config)
        }
        return entity
    }

    fun getPageGreeting(config: GreetConfig?): GreetingEntity {

        // The end hour of the current slice picks the branch. For example, 9 gives the
        // EARLY_MORNING type with the MORNING pool, and 12 gives LATE_MORNING with the FORENOON
        // pool. Any hour not listed returns a default GreetingEntity without touching the cache.
        val entity = when (currentTimeSlice().endTimeHour) {
            4 -> {
                getOrCreateGreeting(TimeSlices.LATE_NIGHT.briefType, "夜深了", LATE_NIGHT_GREETINGS)
            }
            6 -> {
                getOrCreateGreeting(TimeSlices.DAWN.briefType, "天快亮了", DAWN_GREETINGS)
            }

            9 -> {
                getOrCreateGreeting(TimeSlices.EARLY_MORNING.briefType, "早上好", MORNING_GREETINGS)
            }

            12 -> {
                getOrCreateGreeting(TimeSlices.LATE_MORNING.briefType, "上午好", FORENOON_GREETINGS)
            }

            15 -> {
                getOrCreateGreeting(TimeSlices.EARLY_AFTERNOON.briefType, "午安", NOON_GREETINGS)
            }

            18 -> {
                getOrCreateGreeting(TimeSlices.LATE_AFTERNOON.briefType, "下午好", AFTERNOON_GREETINGS)
            }

            21 -> {
                getOrCreateGreeting(TimeSlices.EVENING.briefType, "傍晚好", DUSK_GREETINGS)
            }
            24 -> {
                getOrCreateGreeting(TimeSlices.NIGHT.briefType, "晚上好", NIGHT_GREETINGS)
            }
            else -> GreetingEntity()
        }
        val title = config?.title?.text
        val subTitle = config?.subTitle?.text
        val titleColorConfig = config?.title?.textColor
        val subTitleColorConfig = config?.subTitle?.textColor

        // Config subTitle overrides the entity title, and config title overrides the entity
        // content. Text and colour fall back separately. For example, a blank subTitle with a set
        // textColor keeps the cached title text but uses the config colour.
        val pageGreeting = entity.copy(
            title = TextContent(
                subTitle.takeIf { !it.isNullOrBlank() }
                    ?: entity.title.text,
                subTitleColorConfig ?: entity.title.color
            ),
            content = TextContent(
                title.takeIf { !it.isNullOrBlank() } ?: entity.content.text,
                titleColorConfig ?: entity.content.color
            )
        )
        // The guard skips building the log string when debug logging is off.
        if (AppLogger.isDebugEnable(TAG)) {
            AppLogger.d(TAG, "getPageGreeting, greetingEntity : " + pageGreeting)
        }
        return pageGreeting
    }

    @SuppressLint("SuspiciousIndentation")
    suspend fun getCardGreeting(cardType: CardType?): GreetingEntity {
        // Strategy choice, including the handling of a null cardType, lives entirely in the
        // factory. execute() may suspend, which is why this method is suspend.
        val strategy = GreetingStrategyFactory.createStrategy(cardType)
        val entity =  strategy.execute()
        if (AppLogger.isDebugEnable(TAG)) {
            AppLogger.d(TAG, "getCardGreeting, cardType: " + cardType + ", greetingEntity: " + entity)
        }
        return entity
    }
}
