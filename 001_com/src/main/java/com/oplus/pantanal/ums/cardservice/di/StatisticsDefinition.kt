/*
 * Does one of two jobs, chosen by selector. With 0, the argument must be a Koin Module, and the
 * statistics callback is registered on it as a single. Otherwise it must be a JSONObject of
 * tracking data; selected keys from its extras are copied to the top level of that same object,
 * changing it in place, and an entry is logged under the DotManager tag for each check. An
 * argument of the wrong type for the selector fails with ClassCastException.
 */
package com.oplus.pantanal.ums.cardservice.di

import com.oplus.channel.server.api.IChannelStatisticsCallBack
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.content.servicecore.core.DecisionStoreAction
import com.garsatia.server.decision.dot.DotDefaults
import com.garsatia.server.decision.dot.ExtrasInfoLog
import com.garsatia.server.decision.dot.SceneDotEvent
import com.oplus.ums.card.common.thread.LazyCardInit
import com.oplus.ums.common.thread.ServiceInitializer
import org.json.JSONObject
import org.koin.core.module.Module

class StatisticsDefinition(@JvmField val selector: Int) : Function1<Any, Unit> {
    override fun invoke(p1: Any) {
        when (selector) {
            0 -> {
                val module = p1 as Module
                module.single<IChannelStatisticsCallBack>(definition = ChannelStatisticsDefinition())
            }
            else -> {
                val params = p1 as JSONObject
                // Reading DotDefaults only forces its initialization. Extras is then re-parsed
                // from its string form, so it works as a nested object or as a JSON string, and
                // malformed text throws JSONException.
                DotDefaults
                //服务框架埋点
                if (params.has("extras")) {
                    //服务框架传过来的扩展埋点信息
                    val extra = JSONObject(params.optString("extras"))
                    if (extra.has("serviceInstanceId")) {
                        //个性化实例Id
                        params.put("serviceInstanceId", extra.optString("serviceInstanceId"))
                    }
                    if (extra.has("serviceTimeStamp")) {
                        //实例时间戳
                        params.put("serviceTimeStamp", extra.optLong("serviceTimeStamp"))
                    }
                    // Example: extras {"sceneId":5,"serviceLevel":"A"} copies sceneId 5,
                    // serviceLevel A and cardSleeveType 0 (the optInt default), and logs
                    // SceneDotEvent(5, A, 0).
                    if (extra.has("sceneId")) {
                        //场景id
                        val sceneId = extra.optLong("sceneId")
                        //服务级别
                        val serviceLevel = extra.optString("serviceLevel")
                        //卡套类型
                        val cardSleeveType = extra.optInt("cardSleeveType")
                        params.put("sceneId", sceneId)
                        params.put("serviceLevel", serviceLevel)
                        params.put("cardSleeveType", cardSleeveType)

                        LogUtils2.log("DotManager", SceneDotEvent(sceneId, serviceLevel, cardSleeveType))
                    } else {
                        LogUtils2.log("DotManager", ServiceInitializer(4))
                    }

                    // The four feedback fields are copied only when feedback_type exists; a
                    // missing reason, intent_feedback_type or ok takes its opt default.
                    if (extra.has("feedback_type")) {
                        val reason = extra.optString("reason")
                        val feedBackType = extra.optString("feedback_type")
                        val intentFeedBackType = extra.optInt("intent_feedback_type")
                        val ok = extra.optInt("ok")
                        params.put("reason", reason)
                        params.put("feedback_type", feedBackType)
                        params.put("intent_feedback_type", intentFeedBackType)
                        params.put("ok", ok)

                        LogUtils2.log("DotManager", ExtrasInfoLog(intentFeedBackType,ok,
                            feedBackType, reason))
                    } else {
                        LogUtils2.log("DotManager", LazyCardInit(7))
                    }

                } else {
                    // Without extras, params is left unchanged and only this entry is logged.
                    LogUtils2.log("DotManager", DecisionStoreAction(1))
                }
            }
        }
    }
}
