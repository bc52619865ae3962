/*
 * Reads the cached default IP config JSON and its save time from SettingsStore, parses the JSON
 * with Gson into a DefaultConfigDto, and decides whether to start
 * manager.asyncFetchAndCacheDefaultIpConfig. A missing or unparsable cache starts a fetch and
 * returns null. A cache older than one day is still returned, but a refresh is started in the
 * background. The scope parameter is not used.
 */
package com.garsatia.teltavel.operation.remote

import android.util.Log
import com.google.gson.Gson
import com.garsatia.teltavel.operation.remote.dto.DefaultConfigDto
import kotlinx.coroutines.CoroutineScope
import app.log.AppLogger
import prefs.SettingsStore

/**
 * 从本地缓存读取默认 IP 配置。
 * 如果缓存不存在，触发异步拉取；若缓存过期，则返回旧值并触发后台刷新。
 */
internal class OperationDtoManagerLoadDefaultConfigClosure2(
    private val manager: OperationDtoManager,
) : suspend (CoroutineScope) -> DefaultConfigDto? {

    override suspend fun invoke(scope: CoroutineScope): DefaultConfigDto? {
        val now = System.currentTimeMillis()
        val json = SettingsStore.getString("sp_key_default_ip_config_json") ?: ""
        // The save time is stored as a string, so a missing or non-numeric value gives null and is
        // treated the same as having no cache.
        val ts = SettingsStore.getString("sp_key_default_ip_config_ts")?.toLongOrNull()

        // Both the JSON and its timestamp are required; if either one is absent, the caller gets
        // null and must retry after the async fetch has refilled the cache.
        if (json.isEmpty() || ts == null) {
            if (AppLogger.printFilter.shouldPrint(Log.INFO, "OperationDtoManager", "")) {
                AppLogger.info(
                    "OperationDtoManager",
                    "loadDefaultIpConfig: no cache, trigger async fetch",
                    false, "", false, 1, false, null
                )
            }
            manager.asyncFetchAndCacheDefaultIpConfig()
            return null
        }
        // runCatching turns a Gson parse exception into null after logging it, so malformed JSON
        // takes the same refetch path as an empty cache.
        val dto = runCatching { Gson().fromJson(json, DefaultConfigDto::class.java) }
            .onFailure { t ->
                if (AppLogger.printFilter.shouldPrint(Log.ERROR, "OperationDtoManager", "")) {
                    AppLogger.error(
                        "OperationDtoManager",
                        "loadDefaultIpConfig: parse cached json error: ${t.message}",
                        false, "", false, 1, false, null
                    )
                }
            }.getOrNull()
        if (dto == null) {
            if (AppLogger.printFilter.shouldPrint(Log.ERROR, "OperationDtoManager", "")) {
                AppLogger.error(
                    "OperationDtoManager",
                    "loadDefaultIpConfig: cached json invalid, trigger async fetch",
                    false, "", false, 1, false, null
                )
            }
            manager.asyncFetchAndCacheDefaultIpConfig()
            return null
        }
        // The limit is 24*60*60*1000 = 86,400,000 ms. For example, a cache saved 25 hours ago
        // gives 90,000,000, which triggers a refresh. A timestamp in the future gives a negative
        // age and counts as fresh.
        if (now - ts >= 24L * 60L * 60L * 1000L) {
            if (AppLogger.printFilter.shouldPrint(Log.DEBUG, "OperationDtoManager", "")) {
                AppLogger.debug(
                    "OperationDtoManager",
                    "loadDefaultIpConfig: cache expired, return stale and refresh async",
                    false, "", false, 1, false, null
                )
            }
            // There is no return here, so the stale dto is still handed back while the refresh
            // runs.
            manager.asyncFetchAndCacheDefaultIpConfig()
        }
        if (AppLogger.printFilter.shouldPrint(Log.DEBUG, "OperationDtoManager", "")) {
            AppLogger.debug(
                "OperationDtoManager",
                "loadDefaultIpConfig: return default IP:$dto ",
                false, "", false, 1, false, null
            )
        }

        return dto
    }
}
