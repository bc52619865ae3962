/*
 * Converts between JSON text and Kotlin objects through one lazily created Gson instance that
 * every method shares. The parsing methods return null for null or empty input without calling
 * Gson. The OrNull variants wrap the plain ones, log any thrown error and return null, while the
 * plain ones let malformed JSON throw.
 */
package com.oplus.ums.card.middle.utils

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import logging.LogHelper

object JsonUtils  {
    private const val TAG = "JsonUtils"

    /**
     * Built on first use; Kotlin's default lazy is synchronized, so concurrent first calls still
     * share a single instance.
     */
    private val gsonHolder = lazy { Gson() }

    @JvmStatic
    fun toJsonString(any: Any): String? = gsonHolder.value.toJson(any)

    @JvmStatic
    fun listToJson(list: List<Any>?): String? {
        val type = object : TypeToken<List<Any>>() {}.type
        return gsonHolder.value.toJson(list, type)
    }

    /**
     * json 转 bean
     */
    @JvmStatic
    fun <T> jsonToBean(cls: Class<T>, json: String?): T? {
        // TextUtils.isEmpty is true for both null and an empty string, so neither reaches Gson.
        return if (TextUtils.isEmpty(json)) null
        else gsonHolder.value.fromJson(json, cls)
    }

    /**
     * json 转 bean
     */
    @JvmStatic
    fun <T> jsonToBeanOrNull(cls: Class<T>, json: String?): T? {
        // runCatching catches any Throwable, so input such as "{bad" is logged and turned into
        // null instead of being thrown.
        val result = runCatching {
            jsonToBean(cls,json)
        }
        result.exceptionOrNull()?.let {
            LogHelper.logError("jsonToBeanCatch json error:", it, TAG)
        }

        return result.getOrNull()
    }

    /**
     * json 转 list
     */
    @JvmStatic
    fun <T> jsonToList(cls: Class<T>, json: String?): List<T>? {
        return if (TextUtils.isEmpty(json)) null
        else {
            // Builds List<cls> at runtime because the generic T is erased; for cls = String, the
            // input ["a"] yields a list holding one string.
            val type = TypeToken.getParameterized(MutableList::class.java, cls).getType();
            gsonHolder.value.fromJson(json, type)
        }
    }

    /**
     * json 转 list
     */
    @JvmStatic
    fun <T> jsonToListOrNull(cls: Class<T>, json: String?): List<T>? {
        val result = runCatching {
            jsonToList(cls,json)
        }
        result.exceptionOrNull()?.let {
            LogHelper.logError("jsonToListBeanCatch json error:", it, TAG)
        }

        return result.getOrNull()
    }


    /**
     * json 转 map
     */
    @JvmStatic
    fun jsonToMap(json: String?): Map<String, Set<String>>? {
        return if (TextUtils.isEmpty(json)) null
        else{
            // The nested parameterization gives Map<String, Set<String>>, the same shape as
            // CardCloudConfigBean.cardSubscriptionExtra.
            val type = TypeToken.getParameterized(
                MutableMap::class.java,
                String::class.java,
                TypeToken.getParameterized(MutableSet::class.java, String::class.java).type
            ).type
            gsonHolder.value.fromJson(json, type)
        }
    }

    /**
     * json 转 map，值为字符串，packagesPermission 的形式
     */
    fun String.jsonToMapBean(): Map<String, String>? {
        return if (TextUtils.isEmpty(this)) null
        else {
            val type = TypeToken.getParameterized(MutableMap::class.java, String::class.java, String::class.java).type
            gsonHolder.value.fromJson(this, type)
        }
    }

    fun getGson(): Gson = gsonHolder.value

    @JvmStatic
    fun toJson3(any: Any?): String? = gsonHolder.value.toJson(any)
}
