/*
 * A provider action that asks a ContentProviderClient to clear one named file. It returns the
 * provider's reported outcome and logs it.
 */
package com.calnotec

import android.content.ContentProviderClient
import android.os.Bundle
import com.platform.usercenter.common.util.AcLogUtil

internal class ClearFileAction(
    private val fileName: String,
    private val key: String?,
    private val mustEncrypted: Boolean
) : Function1<ContentProviderClient?, Boolean?> {
    /**
     * A null client gives false with an error log. A missing result Bundle or missing EXTRA_RESULT
     * also gives false.
     */
    override fun invoke(client: ContentProviderClient?): Boolean? {
        var res = false
        if (client == null) {
            AcLogUtil.e(
                "AcRequestHelper",
                LogMessageBuilder.begin("clear file ").append(fileName).append(" failed: provider is null").toString()
            )
        } else {
            val params = Bundle().apply {
                // The key is sent only when it is non-null. mustEncrypted is sent every time.
                if (key != null) {
                    putString("EXTRA_SP_KEY", key)
                }
                putBoolean("EXTRA_SP_MUST_ENCRYPTED", mustEncrypted)
            }
            // The file name goes in as the call's arg under the CLEAR_CACHE method.
            res = client.call("CLEAR_CACHE", fileName, params)?.getBoolean(
                "EXTRA_RESULT"
            ) ?: false
            AcLogUtil.i(
                "AcRequestHelper",
                LogMessageBuilder.begin("clear file ").append(fileName).append(' ').append(res).toString()
            )
        }
        return res
    }
}
