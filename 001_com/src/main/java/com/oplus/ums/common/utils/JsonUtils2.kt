package com.oplus.ums.common.utils

import com.google.gson.Gson
import com.oplus.ums.common.logger.LogUtils2
import java.lang.reflect.Type

/*
 * Json解析工具
 */

private const val GSON_TAG = "GsonExtend"

object JsonUtils2 {

private val sharedGson by lazy { Gson() }

/** One Gson for the callers that parse or write with it directly. */
@JvmStatic
fun gson(): Gson = sharedGson

/** The same Gson, for the callers that read it as a field. */
val GSON: Gson
    get() = sharedGson

/**
 * Returns null both for null input and when Gson throws, so callers cannot tell the two apart.
 */
fun toJson(any: Any?): String? {
    if (any != null) {
        try {
            return Gson().toJson(any)
        } catch (e : Throwable) {
            LogUtils2.e(GSON_TAG, "beanToJson error:$e")
        }
    }
    return null
}

fun mapToJson(map: Map<*, *>?): String? = toJson(map)

/**
 * 将json转为对象，主要适用于泛型的转换
 */
fun <T> fromJson(json: String?, type: Type): T? {
    var result: T? = null
    // Empty and null input skip parsing and yield null; a parse failure also yields null.
    if (!json.isNullOrEmpty()) {
        try {
            result = Gson().fromJson(json, type)
        } catch (e: Throwable) {
            LogUtils2.e(GSON_TAG, "jsonToBean error:$e")
        }
    } else {
        LogUtils2.d(tag = GSON_TAG) { "jsonToBean: is null or empty." }
    }
    return result
}

/** The class-first form of [fromJson] that the connect layer calls. */
fun <T> fromJson(cls: Class<T>, json: String?): T? = fromJson(json, cls)
}
