/*
 * Loads the preset cloud config JSON from the app's assets on an IO coroutine and exposes it as a
 * lazily created Deferred. The result is the file's text as a single string with each line
 * trimmed. Any read error is logged and turns the result into null.
 */
package com.oplus.ums.card.middle.serverconfig.config

import com.oplus.ums.card.common.Injector
import com.oplus.ums.card.common.coroutine.CoroutineScopes
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.repository.local.impl.ConfigLogMessage
import kotlinx.coroutines.async
import java.io.BufferedReader
import java.io.InputStreamReader

object CloudConfigPresetParser {

    private const val TAG = "CloudConfigPresetParser"
    private const val PRESET_PATH = "serverconfig/preset/card_cloud_config.json"

    // Reads the bundled preset config once, on first access; yields null on failure
    val presetLazy = lazy {
        // The first access to presetLazy.value starts the read, and later accesses get the same
        // Deferred, so callers await one shared result.
        CoroutineScopes.getIoScope().async {
            runCatching {
                CardLogger.debugLazy(TAG) { "readConfigPreset" }
                val content = StringBuilder()
                val open = Injector.context.assets.open(PRESET_PATH)
                BufferedReader(InputStreamReader(open, Charsets.UTF_8)).use { bufferedReader ->
                    for (line in bufferedReader.lineSequence()) {
                        // Lines are trimmed and appended with no separator, so indentation and
                        // line breaks are dropped from the returned text.
                        content.append(line.trim())
                    }
                }
                content.toString().also {
                    CardLogger.debugLazy(TAG, ConfigLogMessage(it, 1))
                }
            }.onFailure { e ->
                CardLogger.errorWithThrowable(TAG, "readConfigPreset error: ", e)
            }.getOrNull()
        }
    }

}
