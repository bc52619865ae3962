/*
 * A Runnable that turns the given map of string keys to triples into JSON and stores it in shared
 * preferences under the headset speech cache key.
 */
package com.oplus.garsatia.ums.headset

import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.utils.JsonUtils2
import com.garsatia.server.common.utils.SharedPrefsUtils
import java.util.concurrent.ConcurrentHashMap

class SpeechCacheSaver(val map: ConcurrentHashMap<String, Triple<String, Long, Long>>) : Runnable {
    /**
     * This is always false and is passed to putString as its last argument.
     */
    val saveSync = false
    override fun run() {
        val context = UmsEnv.getApplicationContext()
        val json = JsonUtils2.mapToJson(map)
        LogUtils2.info("HeadsetStringUtils", "mapToStr, json: $json")
        SharedPrefsUtils.putString(context, "headset_speech_content_cache", json, null, saveSync)
    }
}
