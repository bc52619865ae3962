/*
 * Reads cached decision results back from preferences: two lists of GarsatiaIntent and one of
 * DiscoverResult2, each under its own key. Every getter takes the same path: fetch the stored
 * string, parse it through JsonUtils2 with a Gson type token, log the outcome, and return the
 * list. A getter returns null when the JSON is malformed. safeToString guards list logging against
 * elements whose toString throws.
 */
package com.garsatia.server.servicedecision.decisionmanager.utils

import context.AppContextHolder
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.garsatia.server.common.utils.ListLogger
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import java.lang.reflect.Type
import kotlin.jvm.JvmStatic
import scene.DiscoverResult2
import app.utils.DecisionPreferenceUtils
import app.utils.JsonUtils2

/**
 * 缓存上次的 ai 结果
 **/
object LastIntentsSPUtils {

    @JvmStatic
    fun getLastIntentListInScenes(): MutableList<GarsatiaIntent>? {
        // The cast sits outside the try, so a stored value that is not a String throws to the
        // caller instead of yielding null.
        val lastIntentListJson: String = DecisionPreferenceUtils.getSharedPreference(
            AppContextHolder.instance.getApplication(),
            "last_intent_list_in_scene"
        ) as String
        var intentsList: MutableList<GarsatiaIntent>? = null
        try {
            // The anonymous TypeToken subclass keeps the element type that erasure would drop, so
            // Gson builds GarsatiaIntent objects rather than generic maps.
            val intentType: Type = object :
                TypeToken<ArrayList<GarsatiaIntent?>?>() {}.type
            intentsList = JsonUtils2.fromJson2<MutableList<GarsatiaIntent>>(lastIntentListJson, intentType)
        } catch (e: JsonSyntaxException) {
            LogUtils2.logError(
                "LastIntentsSPUtils",
                "[getLastIntentListInScenes] key: last_intent_list_in_scene, error: json syntax error"
            )
        }
        LogUtils2.logLazy("LastIntentsSPUtils") { "[getLastIntentListInScenes]" }
        ListLogger.logList(
            TAG = "LastIntentsSPUtils",
            methodName = "getLastIntentListInScenes",
            listTitle = "result",
            list = intentsList
        )
        return intentsList
    }

    @JvmStatic
    fun getLastIntentList(): MutableList<GarsatiaIntent>? {
        var intentsList: MutableList<GarsatiaIntent>? = null
        val lastIntentListJson: String = DecisionPreferenceUtils.getSharedPreference(
            AppContextHolder.instance.getApplication(),
            "last_intent_list"
        ) as String
        try {
            val type = object : TypeToken<ArrayList<GarsatiaIntent?>?>() {}.type
            intentsList = JsonUtils2.fromJson2<MutableList<GarsatiaIntent>>(lastIntentListJson, type)
        } catch (e: JsonSyntaxException) {
            // Unlike the other two getters, a parse failure here is only logged lazily, not as an
            // error.
            LogUtils2.logLazy("LastIntentsSPUtils") { e.toString() }
        }
        // safeToString keeps an element whose toString throws from breaking this log line.
        LogUtils2.logLazy("LastIntentsSPUtils") { "[getLastIntentList] result: ${safeToString(intentsList)}" }
        return intentsList
    }

    @JvmStatic
    fun getLastSceneIntentList(): MutableList<DiscoverResult2>? {
        val lastSceneListJson: String = DecisionPreferenceUtils.getSharedPreference(
            AppContextHolder.instance.getApplication(),
            "last_scene_intent_list"
        ) as String

        var sceneList: MutableList<DiscoverResult2>? = null
        try {
            // Same pattern as above, with DiscoverResult2 as the element type.
            val type = object : TypeToken<ArrayList<DiscoverResult2?>?>() {}.type
            sceneList = JsonUtils2.fromJson2<MutableList<DiscoverResult2>>(lastSceneListJson, type)
        } catch (e: JsonSyntaxException) {
            LogUtils2.logError(
                "LastIntentsSPUtils",
                "[getLastSceneList] key: last_scene_intent_list, error: json syntax error"
            )
        }
        LogUtils2.logLazy("LastIntentsSPUtils") { "[getLastSceneList]" }
        ListLogger.logList(
            TAG = "LastIntentsSPUtils",
            methodName = "getLastSceneList",
            listTitle = "result",
            list = sceneList
        )
        return sceneList
    }

    @JvmStatic
    fun <T> safeToString(list: List<T>?): String {
        // runCatching catches any Throwable from toString. A null list prints as "null", and a
        // failure is logged and then gives an empty string.
        return runCatching {
            list.toString()
        }.onFailure {
            LogUtils2.logError("LastIntentsSPUtils", "safeToString error ${it.message}")
        }.getOrDefault("")
    }
}
