/*
 * Runs as a no-argument function. It asks StaticAndDecisionSdk for the service IDs that match the
 * given actions and sub-domains. It then replies through the caller's Messenger: what 1 with a
 * serviceID string when the result is not blank, otherwise what 2, and sequenceID is echoed when
 * present. Reply failures are logged, not thrown, and the auto-exit alarm is re-armed once the
 * reply attempt ends.
 */
package com.oplus.ums.content

import android.os.Bundle
import android.os.Message
import android.os.Messenger
import com.oplus.ums.common.exit.ExitService
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.content.servicecore.StaticAndDecisionSdk

class SendActionBackTask(
    val subDomainList: ArrayList<String>?,
    val msg: Message,
    val actionList: ArrayList<String>?,
    val decisionService: DecisionService.DecisionMessageHandler,
    val replyMessenger: Messenger?,
    val sequenceId: String?,
) : () -> Unit {
    override fun invoke() {
        LogUtils2.debugPrefixed(
            "DecisionService",
            "handleMessage,StaticAndDecisionSdk query start,subDomainList:${subDomainList},msg.what=${msg.what}",
        )

        // Blocks the invoking thread until the query returns; a null or blank result leads to
        // reply code 2.
        val serviceIdJson: String? =
            StaticAndDecisionSdk.queryServiceByAction(actionList, subDomainList)
        LogUtils2.debugPrefixed("DecisionService", "handleMessage,StaticAndDecisionSdk query end")

        runCatching {
            // pingBinder skips the send when the caller's binder is no longer alive; send can
            // still throw, and runCatching turns that into a warning.
            if (replyMessenger != null && replyMessenger.binder.pingBinder()) {
                val reply = Message.obtain()
                val bundle = Bundle()
                // 1：查询到服务 ID，2：无结果
                if (!serviceIdJson.isNullOrBlank()) {
                    reply.what = 1
                    bundle.putString("serviceID", serviceIdJson)
                } else {
                    reply.what = 2
                }
                sequenceId?.let {
                    bundle.putString("sequenceID", it)
                }
                reply.data = bundle
                replyMessenger.send(reply)
                LogUtils2.infoAtLevel(10, "DecisionService", "sendActionBackMessage, success")
            } else {
                LogUtils2.warnPrefixed(
                    "DecisionService",
                    "sendActionBackMessage, reply is null or pingBinder return false",
                )
            }
        }.onFailure {
            LogUtils2.warnPrefixed("DecisionService", "sendActionBackMessage, exception = $it")
        }
        // Sits outside runCatching, so the alarm is armed whether the reply was sent, skipped or
        // failed.
        ExitService.AutoExitScheduler.initAutoExitAlarm()
    }
}
