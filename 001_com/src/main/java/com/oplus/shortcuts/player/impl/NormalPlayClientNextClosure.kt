/*
 * Copies the client's "from" and "instId" extras, converted to strings, into the message's data
 * bundle; an absent key is simply skipped.
 */
package com.oplus.shortcuts.player.impl

import android.os.Message

internal class NormalPlayClientNextClosure(private val client: NormalPlayClient) : (Message) -> Unit {
        override fun invoke(message: Message) {
            client.extras["from"]?.let {
                message.data.putString("from", it.toString())
            }
            client.extras["instId"]?.let {
                message.data.putString("instId", it.toString())
            }
        }
    }
