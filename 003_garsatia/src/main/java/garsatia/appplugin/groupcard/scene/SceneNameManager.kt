/*
 * Resolves a display name for a scene id by querying a content provider, and caches it per locale
 * language tag for 24 hours. Every path falls back to the group card title. getSceneNameById and
 * getSceneNameByKey may query the provider. getSceneName answers only from the cache, using the
 * key stored by setLastSceneKey, so a lookup must fill the cache before it can return a real name.
 */
package garsatia.appplugin.groupcard.scene

import android.content.Context
import app.groupcard.broadcast.SceneUtils
import logging.LogHelper
import app.groupcard.permission.StatusHelper
import com.oplus.groupcard.plugin.utils.GCPLog
import garsatia.appplugin.groupcard.GroupCardResIdsF
import java.util.HashMap
import java.util.Locale
import kotlin.math.abs

/**
 * 场景名称管理器
 *
 * 负责场景名称的查询、缓存和降级
 * 支持多语言缓存
 */
class SceneNameManager {
    companion object {
        private const val CACHE_EXPIRY = 24 * 60 * 60 * 1000L // 缓存过期时间 24h
    }

    /**
     * Maps language tag plus scene id to the last name read. Only querySceneNameFromMetis writes
     * entries, and only clear removes them.
     */
    private val sceneNameCache = HashMap<String, String?>()
    /**
     * Write time in milliseconds for each sceneNameCache key, always set together with the name.
     */
    private val cacheTimeMap = HashMap<String, Long>()

    private var lastSceneKey: String? = null

    /**
     * Gives the export title when StatusHelper.isExport is true, otherwise the normal title. It is
     * the fallback for every missing or empty name.
     */
    private fun getDefaultTitle(context: Context): String {
        val result = if (StatusHelper.isExport(context)) {
            context.getString(GroupCardResIdsF.groupCardTitleExport)
        } else {
            context.getString(GroupCardResIdsF.groupCardTitle)
        }
        return result
    }

    /**
     * 获取语言标签（如 zh-CN / en-US）
     */
    private fun getLanguageTag(): String {
        val locale = Locale.getDefault()
        val language = locale.language
        val country = locale.country
        // A locale without a country gives a trailing dash, e.g. "en-". The tag is part of the
        // cache key and is also the selection sent to the provider.
        return "$language-$country"
    }

    /**
     * 构建缓存key（包含语言）
     */
    private fun buildCacheKey(sceneId: Long, language: String): String {
        // There is no separator: language "en-US" and scene id 42 give "en-US42".
        return "$language$sceneId"
    }

    fun setLastSceneKey(sceneKey: String?) {
        lastSceneKey = sceneKey
    }

    /**
     * Reads only the cache and ignores expiry, so it returns a possibly stale name or the default
     * title and never queries the provider.
     */
    fun getSceneName(context: Context): String {
        val key = lastSceneKey
        if (key == null) {
            return getDefaultTitle(context)
        }

        val sceneId = SceneUtils.parseTimeoutKey(key)
        val language = getLanguageTag()
        val cacheKey = buildCacheKey(sceneId, language)
        val sceneName = sceneNameCache[cacheKey]

        LogHelper.debug(
            GCPLog,
            "SceneNameManager",
            "getSceneName lastSceneKey=$lastSceneKey sceneName=$sceneName"
        )
        return if (sceneName.isNullOrEmpty()) getDefaultTitle(context) else sceneName
    }

    fun getSceneNameById(context: Context, sceneId: Long?): String {
        if (sceneId == null) {
            return getDefaultTitle(context)
        }

        // These ids skip both the cache and the provider and always get the default title.
        if (sceneId == 210000000L
            || sceneId == -1000L
            || sceneId == 240000010L
            || sceneId == 240000011L
            || sceneId == 240000012L
            || sceneId == 240000013L
        ) {
            LogHelper.info(
                GCPLog,
                "SceneNameManager",
                "getSceneName sceneId=$sceneId return default name"
            )
            return getDefaultTitle(context)
        }


        val language = getLanguageTag()
        val cacheKey = buildCacheKey(sceneId, language)

        val cachedName = sceneNameCache[cacheKey]
        // An empty cached name counts as a miss and is fetched again.
        val isCacheValid = !cachedName.isNullOrEmpty()

        return if (isCacheValid) {
            val cacheTime = cacheTimeMap[cacheKey] ?: 0L
            // abs makes the check work in both directions. For an entry cached at time T, a call
            // at T plus 25 hours re-queries, and so does a clock set back more than 24 hours.
            val isExpired = abs(System.currentTimeMillis() - cacheTime) > CACHE_EXPIRY

            val result = if (isExpired) {
                // If this query fails or finds nothing, the old cached name is not returned; the
                // empty result becomes the default title through ifEmpty below.
                querySceneNameFromMetis(context, language, sceneId)
            } else {
                cachedName!!
            }

            LogHelper.info(
                GCPLog,
                "SceneNameManager",
                "getSceneName isFromMetis=$isExpired sceneId=$sceneId language=$language sceneName=$result cacheTime=$cacheTime"
            )
            result
        } else {
            val result = querySceneNameFromMetis(context, language, sceneId)
            LogHelper.info(
                GCPLog,
                "SceneNameManager",
                "getSceneName isFromMetis=true sceneId=$sceneId language=$language sceneName=$result"
            )
            result
        }.ifEmpty {
            getDefaultTitle(context)
        }
    }

    private fun querySceneNameFromMetis(
        context: Context,
        language: String,
        sceneId: Long
    ): String {
        val cacheKey = buildCacheKey(sceneId, language)
        var result = ""
        // runCatching is inline, so the bare returns inside it exit the whole method with an empty
        // result.
        runCatching {
            val providerUri = SceneConfig.INSTANCE.providerUri
            val providerClient =
                context.contentResolver.acquireUnstableContentProviderClient(providerUri)
            if (providerClient == null) {
                LogHelper.error(
                    GCPLog,
                    "SceneNameManager",
                    "querySceneNameFromMetis error, because providerClient is null"
                )
                return result
            }
            // 查询完成后立即释放 providerClient，再读取 cursor
            val cursor = providerClient.use {
                // The scene id string is passed as the projection and the language tag as the
                // selection. The answer is read from the column named by that same id.
                it.query(
                    providerUri,
                    arrayOf<String>(sceneId.toString()),
                    language,
                    null,
                    null
                )
            } ?: return result
            cursor.use {
                // Only the first row is used. An empty cursor leaves the result empty and caches
                // nothing.
                if (cursor.moveToFirst()) {
                    val value =
                        cursor.getString(cursor.getColumnIndexOrThrow(sceneId.toString()))
                    result = value
                    sceneNameCache[cacheKey] = result
                    cacheTimeMap[cacheKey] = System.currentTimeMillis()
                }
            }
        }.onFailure { error ->
            when (error) {
                is NullPointerException -> {
                    // Caches the default title, so later calls read it from the cache for up to 24
                    // hours instead of querying. This call itself still returns an empty string.
                    sceneNameCache[cacheKey] = getDefaultTitle(context)
                    cacheTimeMap[cacheKey] = System.currentTimeMillis()
                    LogHelper.error(
                        GCPLog,
                        "SceneNameManager",
                        "querySceneNameFromMetis error is NullPointerException"
                    )
                }

                else -> LogHelper.error(
                    GCPLog,
                    "SceneNameManager",
                    "querySceneNameFromMetis error, errorMsg:${error.message}"
                )
            }
        }

        return result
    }

    /**
     * The key is turned into an id by SceneUtils.parseTimeoutKey, the same parse getSceneName
     * applies to lastSceneKey, and then goes through the full lookup.
     */
    fun getSceneNameByKey(context: Context, sceneKey: String): String {
        val sceneId = SceneUtils.parseTimeoutKey(sceneKey)
        LogHelper.debug(
            GCPLog,
            "SceneNameManager",
            "getSceneNameByKey sceneId=$sceneId sceneKey=$sceneKey"
        )
        return getSceneNameById(context, sceneId)
    }

    /**
     * After this, getSceneName returns the default title until setLastSceneKey is called again.
     */
    fun clear() {
        sceneNameCache.clear()
        cacheTimeMap.clear()
        lastSceneKey = null
    }
}
