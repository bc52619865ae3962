/*
 * A provider action that writes one key/value into a named file through the provider's SAVE
 * method. It returns nothing directly: it reports through the two Ref holders the caller supplies,
 * res for the outcome and msg for a log line.
 */
package com.calnotec

import android.content.ContentProviderClient
import android.os.Bundle
import kotlin.jvm.internal.Ref

internal class SaveFileAction(
    private val res: Ref.BooleanRef,
    private val fileName: String,
    private val msg: Ref.ObjectRef<String>,
    private val key: String,
    private val content: String,
    private val mustEncrypted: Boolean
) : Function1<ContentProviderClient?, Unit> {
    override fun invoke(client: ContentProviderClient?) {
        val params = Bundle().apply {
            putString("EXTRA_SP_KEY", key)
            putString("EXTRA_SP_VALUE", content)
            putBoolean("EXTRA_SP_MUST_ENCRYPTED", mustEncrypted)
        }
        // A null client, a null result Bundle, or a missing EXTRA_RESULT all give false.
        res.element = if (client != null) {
            client.call("SAVE", fileName, params)?.getBoolean(
                "EXTRA_RESULT"
            ) ?: false
        } else {
            false
        }
        // Set after res, so the message always matches the outcome just stored.
        msg.element = if (res.element) {
            LogMessageBuilder.begin("write ").append(fileName).append(" success!").toString()
        } else {
            LogMessageBuilder.begin("write ").append(fileName).append(" error: Call provider error!").toString()
        }
    }
}
