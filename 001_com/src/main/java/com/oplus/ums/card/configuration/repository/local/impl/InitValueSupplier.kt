/*
 * Returns, per kind, either a fixed log string or a freshly built object, so nothing is created
 * until invoke runs. Each call builds a new instance, e.g. a new Pattern or CardConfigDao. Kind 2
 * and unknown kinds fall through to "init start".
 */
package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.ums.card.common.log.CardLogger

import context.AppContextHolder
import com.oplus.ums.card.middle.login.UCAccountProxy
import com.google.gson.Gson
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.garsatia.server.content.discover.utils.DiscoveryCacheManager
import com.garsatia.server.repository.db.LocalRepositoryDatabase
import com.garsatia.server.repository.util.CardConfigDao
import java.util.regex.Pattern

/**
 * 延迟加载值提供类
 *
 */
class InitValueSupplier(val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> "parsePresetCardConfigs: localGroupConfigPath = group/preset/card_config_group_info.json"
            1 -> UCAccountProxy()
            3 -> ArrayList<Any?>()
            // The pattern matches "text-decoration" at the start or after whitespace and captures
            // its value: "text-decoration: underline;" captures "underline", since \b drops the
            // trailing semicolon.
            4 -> Pattern.compile("(?:\\s+|\\A)text-decoration\\s*:\\s*(\\S*)\\b")
            5 -> CardConfigDao()
            6 -> {
                val applicationContext = AppContextHolder.getInstance().applicationContext
                // AssetManager.open throws if the asset is missing; use closes the reader after
                // reading it all as UTF-8.
                val json = applicationContext.resources.assets.open("special_intent_config.json")
                    .bufferedReader(Charsets.UTF_8).use { it.readText() }
                var config: DiscoveryCacheManager.SpecialIntentConfig? = null
                // An empty file and unparsable JSON both end in a default SpecialIntentConfig, so
                // kind 6 never returns null.
                if (json.isNotEmpty()) {
                    config = runCatching {
                        Gson().fromJson(json, DiscoveryCacheManager.SpecialIntentConfig::class.java)
                    }.onFailure {
                        CardLogger.error("GsonHelper", "jsonToBean error:" + it)
                    }.getOrNull()
                } else {
                    LogUtils.log("GsonHelper", "jsonToBean: is null or empty.")
                }
                config ?: DiscoveryCacheManager.SpecialIntentConfig()
            }
            7 -> "reScanAndCopyHostUpk succeed"
            8 -> "the service entity info is empty"
            9 -> "[mergeIntents] metis is not support multi instance"
            10 -> LocalRepositoryDatabase.getInstance(AppContextHolder.getInstance() as android.app.Application)
            else -> "init start"
        }
    }
}
