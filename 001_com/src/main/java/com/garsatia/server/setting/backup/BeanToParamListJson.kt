package com.garsatia.server.setting.backup

import com.google.gson.reflect.TypeToken
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.utils.JsonUtils2

/** The beans as a JSON array, which ParamListUtils.parseList reads back; null when Gson fails. */
internal inline fun <reified T> beanToParamListJson(beans: List<T>): String? = try {
    JsonUtils2.GSON.toJson(beans, object : TypeToken<List<T>>() {}.type)
} catch (e: Throwable) {
    LogUtils2.i("beanToParamListJson Failure:${e.message}")
    null
}
