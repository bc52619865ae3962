/*
 * Handles incoming card request messages. Each message is first checked by CardReqCheckManager,
 * and valid ones are handed to the lazily created CardReqMessenger handler. A rejected message, or
 * one whose handling throws, gets an error code written into its own data and is sent back to its
 * replyTo. The method always returns true, so the message counts as handled either way.
 */
package com.oplus.pantanal.ums.cardservice.proxy

import android.os.Handler
import android.os.Message
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.proxy.CardReqMessenger
import com.oplus.garsatia.ums.cardservice.repository.request.CardReqCheckManager
import com.oplus.pantanal.ums.cardservice.repository.request.data.ResultErrorCode

class CardReqMessageHandler : Handler.Callback {

    override fun handleMessage(msg: Message): Boolean {
        kotlin.runCatching {
            DebugLog.debug("CardReqServiceProxy", "handlerMsg,mag.what=${msg.what}")
            if (CardReqCheckManager.checkReqValid(msg)) {
                //分发消息到handler线程中
                msg.data.classLoader = CardReqMessenger::class.java.classLoader
                CardReqMessenger.messageHandlerLazy.value.handleMessage(msg)

            } else {
                //反馈权限检验失败
                msg.data.putInt(
                    "code",
                    ResultErrorCode.PERMISSION_DENY.value()
                )
                msg.replyTo?.run {
                    CardReqMessenger.sendSafe(this, msg)
                }
            }
        }.onFailure {
            DebugLog.error("CardReqServiceProxy", "handle error: $it")
            //反馈失败
            msg.data.putInt(
                "code",
                ResultErrorCode.SERVER_EXCEPTION.value()
            )
            msg.replyTo?.run {
                CardReqMessenger.sendSafe(this, msg)
            }
        }
        return true
    }
}
