/*
 * Reads the assistant guider config flag from the first column of the first row of its provider,
 * counting only 1 as true, and persists it through the base class.
 */
package com.oplus.ums.common.groupcardpoint.strategy

import android.content.Context
import android.net.Uri
import com.oplus.ums.common.groupcardpoint.permission.PermissionUris
import com.oplus.ums.common.groupcardpoint.permission.Status
import com.oplus.ums.common.logger.LogUtils2

class AssistantGuiderConfigStrategy(status: Status) : GroupCardPointStrategy(status) {

    override fun getUri(): Uri = PermissionUris.guiderConfigUri

    override fun getStatusName(): String {
        return "AssistantGuiderConfigStatus"
    }

    override fun refreshStatus(context: Context) {
        var status = false
        context.runCatching {
            // The client and the cursor are both closed by use, even when the query throws.
            contentResolver.acquireUnstableContentProviderClient(PermissionUris.guiderConfigUri)?.use { contentProviderClient ->
                contentProviderClient.query(PermissionUris.guiderConfigUri, null, null, null, null)?.use {
                    if (it.moveToFirst()) {
                        // An empty cursor saves nothing, so the stored value stays as it was while
                        // the log below reports false.
                        status = it.getInt(0) == 1
                        saveStatus(status)
                    }
                }
            }
        }.onFailure {
            LogUtils2.error(getStatusName(), "getAssistantGuiderConfigStatus fail: ", it)
        }
        LogUtils2.info(getStatusName(), "getAssistantGuiderConfigStatus status: $status")
    }
}
