/*
 * Turns a JSON string into a concurrent map from string keys to triples.
 */
package com.oplus.garsatia.ums.headset

import com.google.gson.reflect.TypeToken
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.oplus.ums.common.utils.JsonUtils2 as JsonUtils
import java.util.concurrent.ConcurrentHashMap

fun parseTripleMap(json: String?): ConcurrentHashMap<String, Triple<String, Long, Long>> {
    // The anonymous TypeToken subclass keeps the nested generic types for deserialization.
    val typeToken = object : TypeToken<ConcurrentHashMap<String, Triple<String, Long, Long>>>() {}.type
    val hashMap = JsonUtils.fromJson<ConcurrentHashMap<String, Triple<String, Long, Long>>>(json, typeToken)
    LogUtils.i("HeadsetStringUtils", "strToMap, hashMap: $hashMap")
    // If JsonUtils returns null, the !! throws NullPointerException instead of returning an empty
    // map.
    return hashMap!!
}
