/*
 * Fills an outgoing Message so the receiver can answer through the client's replyMessenger and
 * find the entry id in arg2.
 */
package com.oplus.shortcuts.player.impl

import android.os.Message

internal class NormalPlayClientSetEntryForegroundClosure(private val client: NormalPlayClient, private val entryId: Int) : (Message) -> Unit {
        override fun invoke(message: Message) {
            message.replyTo = client.replyMessenger
            message.arg2 = entryId
        }
    }
