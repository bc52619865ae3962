package com.oplus.ums.common.groupcardpoint.strategy

import android.content.Context
import android.net.Uri
import com.oplus.ums.common.groupcardpoint.permission.PermissionUris
import com.oplus.ums.common.groupcardpoint.permission.Status
import com.oplus.ums.common.utils.ApplicationUtil

class SceneServiceEnhanceStrategy(status: Status) : GroupCardPointStrategy(status) {

    override fun getUri(): Uri = PermissionUris.sceneServiceUri

    override fun getStatusName(): String {
        return "SceneServiceEnhanceStatus"
    }

    override fun refreshStatus(context: Context) {
        // Nothing is saved to preferences here, so readStatus for this status stays at whatever
        // was last saved.
        ApplicationUtil.refresh()
    }
}
