/*
 * Keeps one cached operation config and fills it on demand from queried JSON.
 * getOperationConfigDto holds a mutex while it reads the cache, calls queryOperationData, hands
 * the text to parseOperationConfig (which writes operationConfig) and calls loadDefaultConfig when
 * no IP list came back. It also backs off for a minute after a query that produced nothing.
 * Separately, asyncFetchAndCacheDefaultIpConfig fetches a default IP config over HTTP in the
 * background and saves the raw JSON and a timestamp to SettingsStore when it has a non-empty
 * ipList.
 */
package com.garsatia.teltavel.operation.remote

import android.util.Log
import android.content.Context
import com.google.gson.Gson
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.utils.ApplicationUtil
import com.garsatia.teltavel.operation.remote.dto.DefaultConfigDto
import com.garsatia.teltavel.operation.remote.dto.OperationConfigDto
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.log.AppLogger
import prefs.SettingsStore

class OperationDtoManager {
    /**
     * Serializes getOperationConfigDto, so concurrent callers wait instead of querying and parsing
     * at the same time.
     */
    private val mutex = Mutex()
    /**
     * Once this is non-null, getOperationConfigDto returns it without querying again.
     */
    internal var operationConfig: OperationConfigDto? = null
    private var lastRemoteQueryTime: Long = 0
    /**
     * Together with lastRemoteQueryTime, this suppresses repeated queries after one that left
     * operationConfig null.
     */
    private var remoteQueryEmpty = false

    suspend fun getOperationConfigDto(useFile: Boolean): OperationConfigDto? {
        return mutex.withLock {
            val context = UmsEnv.applicationContext
            // A cached config whose version is not 1 gives null here and does not trigger a new
            // query.
            if (operationConfig != null) {
                return operationConfig.takeIf { it?.version == 1 }
            }
            if (AppLogger.logConfig.shouldPrint(Log.DEBUG, "OperationDtoManager", "")) {
                AppLogger.debug(
                    "OperationDtoManager",
                    "getOperationConfig: try remote when cache empty",
                    false, "", false, 1, false, null
                )
            }
            val now = System.currentTimeMillis()
            // Example: if a query came back empty at 1,000,000 ms, calls before 1,060,000 return
            // null at once, and later calls query again.
            if (remoteQueryEmpty && now - lastRemoteQueryTime < 60_000L) {
                return null
            }
            // An empty string is turned into null, so parseOperationConfig logs and returns
            // without touching operationConfig.
            val json = queryOperationData(context, useFile)
            parseOperationConfig(json.takeIf { it.isNotEmpty() })
            // Runs when operationConfig is null or its ipList is null or empty. The return value
            // of loadDefaultConfig is ignored, so only what it leaves in operationConfig affects
            // the check below.
            if (operationConfig?.page?.ipList.isNullOrEmpty()) {
                loadDefaultConfig()
            }
            if (operationConfig != null) {
                // Clearing the flag means a later empty result starts a fresh 60-second back-off
                // window.
                remoteQueryEmpty = false
                return operationConfig.takeIf { it?.version == 1 }
            }
            if (AppLogger.logConfig.shouldPrint(Log.INFO, "OperationDtoManager", "")) {
                AppLogger.info(
                    "OperationDtoManager",
                    "getOperationConfig: remote query empty",
                    false, "", false, 1, false, null
                )
            }
            remoteQueryEmpty = true
            lastRemoteQueryTime = now
            return null
        }
    }

    /**
     * Loads the default IP config on the IO dispatcher; used when the remote config has no IP list.
     */
    suspend fun loadDefaultConfig() =
        withContext(Dispatchers.IO, OperationDtoManagerLoadDefaultConfigClosure2(this))

    internal fun asyncFetchAndCacheDefaultIpConfig() {
        // Each call starts a new scope that nobody holds, so the caller returns immediately and
        // cannot wait for or cancel the fetch.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            val context = UmsEnv.applicationContext
            // Test builds (OAPM or debug) read the test path and all others read the production
            // path.
            val url = if (ApplicationUtil.isOapmBuild(context) ||
                ApplicationUtil.isDebugBuild(context)
            ) {
                "https://config-cdn.example/test/alt_ip_config.json"
            } else {
                "https://config-cdn.example/prod/alt_ip_config.json"
            }

            // Any exception from connecting or reading, including a timeout after 3000 ms, is
            // logged and turned into an empty string. A connection that is not HTTP also yields an
            // empty string.
            val json = runCatching {
                val connection = (URL(url).openConnection() as? HttpURLConnection)
                connection?.run {
                    try {
                        connectTimeout = 3000
                        readTimeout = 3000
                        requestMethod = "GET"
                        return@run inputStream.bufferedReader().use { it.readText() }
                    } finally {
                        // Disconnects whether reading succeeded or threw.
                        disconnect()
                    }
                } ?: ""
            }.onFailure {
                if (AppLogger.logConfig.shouldPrint(Log.ERROR, "OperationDtoManager", "")) {
                    AppLogger.error(
                        "OperationDtoManager",
                        "fetchDefaultIpConfigJson error: ${it.message}",
                        false, "", false, 1, false, null
                    )
                }
            }.getOrDefault("")

            if (json.isEmpty()) {
                if (AppLogger.logConfig.shouldPrint(Log.ERROR, "OperationDtoManager", "")) {
                    AppLogger.error(
                        "OperationDtoManager",
                        "asyncFetchAndCacheDefaultIpConfig: remote json is empty",
                        false, "", false, 1, false, null
                    )
                }
                return@launch
            }

            // The JSON is parsed here only to validate it, because the raw string is what gets
            // stored.
            val parsed = runCatching {
                Gson().fromJson(json, DefaultConfigDto::class.java)
            }.onFailure {
                if (AppLogger.logConfig.shouldPrint(Log.ERROR, "OperationDtoManager", "")) {
                    AppLogger.error(
                        "OperationDtoManager",
                        "asyncFetchAndCacheDefaultIpConfig: parse remote json error: ${it.message}",
                        false, "", false, 1, false, null
                    )
                }
            }.getOrNull()

            // A parse failure or an empty ipList leaves the stored prefs untouched, so any
            // previously saved config survives.
            if (parsed?.ipList.isNullOrEmpty()) {
                if (AppLogger.logConfig.shouldPrint(Log.ERROR, "OperationDtoManager", "")) {
                    AppLogger.error(
                        "OperationDtoManager",
                        "asyncFetchAndCacheDefaultIpConfig: parsed ipList empty, skip cache",
                        false, "", false, 1, false, null
                    )
                }
                return@launch
            }

            SettingsStore.putString(
                "sp_key_default_ip_config_json",
                json
            )
            // The timestamp is stored as epoch milliseconds in string form.
            SettingsStore.putString(
                "sp_key_default_ip_config_ts",
                System.currentTimeMillis().toString()
            )
            if (AppLogger.logConfig.shouldPrint(Log.DEBUG, "OperationDtoManager", "")) {
                AppLogger.debug(
                    "OperationDtoManager",
                    "asyncFetchAndCacheDefaultIpConfig: save default config to prefs",
                    false, "", false, 1, false, null
                )
            }
        }
    }

    /**
     * Queries the remote operation data on the IO dispatcher and returns it as a JSON string.
     */
    suspend fun queryOperationData(
        context: Context,
        force: Boolean
    ): String {
        // Starts as an empty string; the closure is expected to replace it with the result. The !!
        // below throws if it ends up null.
        val value = AtomicReference<String?>("")
        withContext(Dispatchers.IO, OperationDtoManagerQueryOperationDataClosure2(value, force, context))
        return value.get()!!
    }

    /**
     * Parses the operation config JSON, unwrapping it first when it is a quoted JSON string.
     */
    fun parseOperationConfig(json: String?) {
        try {
            // Trims the input first; null or blank input is logged and leaves operationConfig
            // unchanged.
            val json = json?.trim().takeIf { !it.isNullOrEmpty() } ?: run {
                if (AppLogger.logConfig.shouldPrint(Log.INFO, "OperationDtoManager", "")) {
                    AppLogger.info(
                        "OperationDtoManager",
                        "parseOperationConfig don't have operation data",
                        false, "", false, 1, false, null
                    )
                }
                return
            }
            val gson = Gson()
            // Handles a JSON document wrapped in a JSON string. For example, "{\"version\":1}" in
            // quotes becomes {"version":1}. If unwrapping fails, the original text is parsed as
            // is.
            val jsonStr = if (json.first() == '"' && json.last() == '"') {
                gson.runCatching { fromJson(json, String::class.java) }.getOrDefault(json)
            } else json
            // A malformed document throws into the catch below, which keeps the previous
            // operationConfig.
            operationConfig = gson.fromJson(jsonStr, OperationDtoManagerParseOperationConfigTypeClosure1x1().type)
            if (AppLogger.logConfig.shouldPrint(Log.DEBUG, "OperationDtoManager", "")) {
                AppLogger.debug(
                    "OperationDtoManager",
                    "parseOperationConfig parsed operation",
                    false, "", false, 1, false, null
                )
            }
        } catch (e: Throwable) {
            if (AppLogger.logConfig.shouldPrint(Log.ERROR, "OperationDtoManager", "")) {
                AppLogger.error(
                    "OperationDtoManager",
                    "parseOperationConfig parse operation data failed ${e.message}",
                    false, "", false, 1, false, null
                )
            }
        }
    }
}
