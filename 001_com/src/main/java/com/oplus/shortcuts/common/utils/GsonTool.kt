package com.oplus.shortcuts.common.utils

import com.google.gson.Gson
import com.google.gson.JsonParseException

/** JSON conversion of the news and player data; malformed JSON gives null instead of throwing. */
object GsonTool {
    private val defaultGson = Gson()

    val gson: Gson get() = defaultGson

    @JvmStatic
    fun toJson(value: Any?): String = defaultGson.toJson(value)

    /** Parses [json] as [clazz] with [gson], or with a plain Gson when it is null. */
    @JvmStatic
    @JvmOverloads
    fun <T> fromJson(json: String?, clazz: Class<T>, gson: Gson? = null): T? {
        if (json.isNullOrEmpty()) return null
        return try {
            (gson ?: defaultGson).fromJson(json, clazz)
        } catch (e: JsonParseException) {
            null
        }
    }
}
