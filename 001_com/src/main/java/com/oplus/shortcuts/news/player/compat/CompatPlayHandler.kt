/*
 * Sits in front of a ListPlayHandler and adapts incoming messages. A message counts as version 2
 * when arg2 is positive or arg1 exceeds 10, and is passed on unchanged. Any other message is
 * rebuilt into a fresh Message before delegation, and codes 1000 and 1002 also add or remove the
 * sender's replyTo in NewsBoardCompat.
 */
package com.oplus.shortcuts.news.player.compat

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.player.impl.ListPlayHandler

class CompatPlayHandler(val impl: ListPlayHandler, looper: Looper) : Handler(looper) {
    override fun handleMessage(msg: Message) {
        // Example: arg1=3, arg2=0 gives version 1; arg1=11, or any positive arg2, gives version 2.
        val version = if (msg.arg2 > 0 || msg.arg1 > 10) 2 else 1

        Logger3.debug("CompatPlayHandler", "handleMessage(${msg.what}), version=$version, arg1=${msg.arg1}, arg2=${msg.arg2}")

        // Messages from version 1 clients are translated into a new message before being handled
        val newMsg = if (version == 1) {
            Message.obtain().apply {
                what = when (msg.what) {
                    // For version 1, codes 2000 and 2001 are swapped and all other codes keep
                    // their value.
                    2000 -> 2001
                    2001 -> 2000
                    else -> msg.what
                }
                replyTo = msg.replyTo
                when (msg.what) {
                    1000 -> {
                        NewsBoardCompat.addCallback(msg.replyTo)
                    }
                    1002 -> {
                        NewsBoardCompat.removeCallback(msg.replyTo)
                    }
                    else -> {}
                }
                // Rebuilt messages carry the board play client's playId and arg2 10, so under the
                // rule above they would read as version 2.
                arg1 = NewsBoardCompat.playClient.playId
                arg2 = 10
                data = msg.data
            }
        } else {
            msg
        }

        impl.handleMessage(newMsg)
    }
}
