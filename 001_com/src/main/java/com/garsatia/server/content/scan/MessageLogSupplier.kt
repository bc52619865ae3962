/*
 * Builds a log line for an Android Message only when invoked: kind 0 shows what and obj, and any
 * other kind shows only what.
 */
package com.garsatia.server.content.scan

import android.os.Message
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.BottomCardManager

class MessageLogSupplier(private val msg: Message, private val kind: Int) : () -> String {
    override fun invoke(): String {
        return when (kind) {
            // A null obj prints as "null" rather than failing.
            0 -> "msg.what = " + msg.what + ", msg.obj = " + msg.obj
            else -> {
                val MESSAGE_NOTIFY = BottomCardManager.MetisNotifyHandler.MESSAGE_NOTIFY
                "handleMessage msg: ${msg.what}"
            }
        }
    }
}
