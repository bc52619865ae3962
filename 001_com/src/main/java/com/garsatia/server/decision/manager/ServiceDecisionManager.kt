/*
 * Turns a JSON array of decision entries into seedling results and routes exception bundles.
 * decideSeedlingService stops on blank input or when the main switch is off. It then parses
 * entries through DecisionEventParser and stores the first entry's displayMode. Next it drops
 * entries without a serviceId, removes duplicates by serviceId, and maps the rest through
 * SeedlingDecisionAction, which receives an errorMap that is afterwards logged and sent to
 * tracking. dispatchException hands code 1 with a package name to the executor as an
 * ExceptionEvent.
 */
package com.garsatia.server.decision.manager

import android.os.Bundle
import context.AppContextHolder
import com.garsatia.server.card.support.shelf.ShelfUtil
import com.oplus.ums.common.track.TrackUtil
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.common.utils.MainSwitchStatusHelper
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import decision.DecisionManager
import exception.ExceptionEvent
import executor.ExecutorProvider as EventExecutor
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.prefs.SharedPrefs

class ServiceDecisionManager : DecisionManager {

    companion object {

        private const val TAG = "ServiceDecisionManager"

        @Volatile
        private var instance: DecisionManager? = null

        /**
         * 获取决策管理实例
         */
        fun getInstance(): DecisionManager {
            // Uses double-checked locking. The volatile read skips the lock once the instance is
            // set, and the second check inside the lock stops two threads from each creating one.
            return instance ?: synchronized(this) {
                instance ?: ServiceDecisionManager().also { instance = it }
            }
        }
    }

    override fun decideSeedlingService(decisionResult: String?): List<ResultEntity> {
        if (decisionResult.isNullOrBlank()) {
            LogUtils2.e(TAG, "decideSeedlingService, ${"decisionList is null or empty"}")
            return emptyList()
        }
        //首先，查询主开关是否打开
        if (!MainSwitchStatusHelper.getStatus()) {
            LogUtils2.i(
                TAG,
                "decideSeedlingService, decision return! cause of mainSwitchStatus = ${MainSwitchStatusHelper.status}"
            )
            return emptyList()
        }
        val decisionList = try {
            val original = JSONArray(decisionResult)
            buildList<DecisionEvent> {
                for (i in 0 until original.length()) {
                    // Entries for which fromJson returns null are skipped, so one bad entry does
                    // not drop the others.
                    DecisionEvent.DecisionEventParser.fromJson(original.get(i) as JSONObject)?.let {
                        add(it)
                    }
                }
                // Only the first parsed entry's displayMode is stored, and an empty list leaves
                // the stored value unchanged.
                if (isNotEmpty()) {
                    SharedPrefs.putInt(
                        "displayMode",
                        first().displayMode
                    )
                }
            }
        } catch (e: JSONException) {
            LogUtils2.e(TAG, "wrong json data format.")
            // A malformed array yields an empty list, but the code below still runs, so tracking
            // records empty lists.
            emptyList()
        }
        val errorMap = linkedMapOf<String, Int>()
        ShelfUtil.logFormatted("decideSeedlingService, decisions src list size: ", decisionList.size, TAG)
        // toSet relies on DecisionEvent equality and keeps the first entry for each serviceId, in
        // order. For example, serviceIds [a, "", a, b] become [a, b]. Mapped results that are null
        // are dropped.
        val execute = decisionList.asSequence()
            .filter { !it.serviceId.isNullOrEmpty() }
            .toSet()
            .asSequence()
            .map(SeedlingDecisionAction(errorMap, this))
            .filterNotNull()
            .toList()
        LogUtils2.e(TAG, "decideSeedlingService, errorMap: $errorMap")
        TrackUtil.trackEvent(AppContextHolder.getApplication(),
            "intent_to_decision",
            mapOf(
                "intent" to decisionList.map { it.serviceId }.toString(),
                "decision" to execute.map { it.serviceId }.toString(),
                "errorMap" to errorMap.toString()
            ))
        return execute

    }

    override fun dispatchException(bundle: Bundle) {
        // getInt returns 0 when the code is missing, and 0 falls into the else branch.
        val code = bundle.getInt("code")
        ShelfUtil.logFormatted("Receive exception code: ", code, "ExceptionDispatcher")
        when (code) {
            1 -> {
                val pkg = bundle.getString(
                    "package"
                )
                if (pkg.isNullOrEmpty()) {
                    return

                }
                EventExecutor.execute(ExceptionEvent(pkg, code))
            }

            else -> {
                LogUtils2.w("ExceptionDispatcher", "Un recognized code: $code")

            }
        }
    }

}
