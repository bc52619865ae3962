/*
 * Persists the global setting key_com_coloros_sceneservice as a boolean, with a missing value read
 * as 0. Unlike its sibling strategies it has no runCatching or logging, so an exception from the
 * read reaches the caller, such as the observer's onChange.
 */
package com.oplus.ums.common.groupcardpoint.strategy

import android.content.Context
import android.net.Uri
import com.oplus.ums.common.groupcardpoint.permission.PermissionUris
import com.oplus.ums.common.groupcardpoint.permission.Status
import com.oplus.ums.common.utils.AppSettingUtils

class SceneServiceEnhanceStrategy(status: Status) : GroupCardPointStrategy(status) {

    override fun getUri(): Uri = PermissionUris.sceneServiceUri

    override fun getStatusName(): String {
        return "SceneServiceEnhanceStatus"
    }

    override fun refreshStatus(context: Context) {
        // The observed global setting is saved as the status; only exactly 1 counts as true.
        saveStatus(AppSettingUtils.getGlobalInt(context.contentResolver, "key_com_coloros_sceneservice", 0) == 1)
    }
}
