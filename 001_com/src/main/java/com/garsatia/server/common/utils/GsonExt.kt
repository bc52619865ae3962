package com.garsatia.server.common.utils

import com.google.gson.reflect.TypeToken
import com.oplus.ums.common.utils.JsonUtils2

/*
 * JSON parsing in the forms the config readers and updaters call; each gives null for null, empty
 * or malformed text (JsonUtils2.fromJson).
 */

inline fun <reified T> String?.fromJson(): T? = JsonUtils2.fromJson<T>(this, object : TypeToken<T>() {}.type)

fun <T> String?.fromJson(cls: Class<T>): T? = JsonUtils2.fromJson<T>(this, cls)

@JvmName("fromJsonText")
inline fun <reified T> fromJson(json: String?): T? = json.fromJson<T>()
