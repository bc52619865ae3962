/*
 * Routes incoming Messages to a handler chosen by msg.arg1, using a map that is filled once during
 * construction. Only type 0, the card subscription service, is registered. Any other type is
 * answered directly with NOT_SUPPORT through the sender's replyTo Messenger.
 */
package com.oplus.pantanal.ums.cardservice.repository.request

import android.os.Message
import activityresult.ErrorLogger
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.repository.request.CardMessageHandler
import com.oplus.pantanal.ums.cardservice.repository.request.data.ResultErrorCode

class CardReqServiceMediator : CardMessageHandler {
    private val services = HashMap<Int, CardMessageHandler>()
    init {
        services[WHAT_CARD_SUBSCRIBE] = CardSubscribeReqService()
    }

    override fun handleMessage(msg: Message) {
        val messageType = msg.arg1
        val handler = services[messageType]
        if (handler != null) {
            handler.handleMessage(msg)
        } else {
            // The incoming Message is reused as the reply, with the code added to its existing
            // data Bundle. If replyTo is null, nothing is sent.
            msg.data.putInt("code", ResultErrorCode.NOT_SUPPORT.code)
            // An exception thrown by send is caught and logged, so it never leaves handleMessage.
            kotlin.runCatching {
                DebugLog.debug(TAG, "dealMessage,ResultErrorCode.NOT_SUPPORT")
                msg.replyTo?.send(msg)
            }.onFailure {
                ErrorLogger.logError("dealMessage send failed, ", it.message, "CardReqServiceMediator")
            }
        }
    }

    companion object {
        private const val TAG = "CardReqServiceMediator"
        private const val WHAT_CARD_SUBSCRIBE = 0
    }
}
