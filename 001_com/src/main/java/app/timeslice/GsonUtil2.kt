/*
 * Shares lazily created Gson instances and parses JSON strings into a given class or, through the
 * extension below, into a list.
 */
package app.timeslice

import androidx.window.embedding.PidTaskSupplier
import androidx.window.embedding.AccessTaskSupplier
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object GsonUtil2 {
    val gsonLazy = lazy(PidTaskSupplier(5)) as Lazy<Gson>

    val gsonLazyAlt = lazy(AccessTaskSupplier(3)) as Lazy<Gson>

    /**
     * Reads gsonLazy on every call, so the first parse builds that Gson; malformed JSON makes Gson
     * throw.
     */
    fun <T> fromJson3(cls: Class<T>, json: String): T {
        val gson = gsonLazy.value
        return gson.fromJson(json, cls)
    }
}

/** 把 JSON 数组解析为列表，type 给出元素类型 */
fun <T> String.jsonToListBean(type: TypeToken<List<T>>): List<T>? = GsonUtil2.gsonLazy.value.fromJson(this, type.type)
