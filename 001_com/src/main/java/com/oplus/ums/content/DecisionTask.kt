/*
 * Runs one queued decision request on a pool thread: passes the intent and scene JSON map to the
 * decision SDK, then replies through the owning handler with the request's sequence id.
 */
package com.oplus.ums.content

import android.os.Message
import android.os.Messenger
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.garsatia.server.content.servicecore.StaticAndDecisionSdk
import java.util.HashMap

class DecisionTask(val message: Message,
                   val decisionDataMap: HashMap<String, String>,
                   val owner:DecisionService.DecisionMessageHandler,
                   val replyTo: Messenger?,
                   val sequenceId: String?) : ()-> Unit {
    override fun invoke(){
        LogUtils.v("DecisionService", "handleMessage,StaticAndDecisionSdk decision start msg.what=" + message.what)
        StaticAndDecisionSdk.decision(decisionDataMap)
        LogUtils.v("DecisionService", "handleMessage,StaticAndDecisionSdk decision end")
        // Reached only if decision returns normally.
        owner.sendBackMessage(replyTo, sequenceId)
    }
}
