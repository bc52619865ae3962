/*
 * Reacts to change notifications from ums by starting a new scene query, with a trace context
 * attached for that change.
 */
package com.garsatia.server.content.decision

import android.database.ContentObserver
import android.net.Uri
import com.garsatia.server.content.utils.UTraceUtils
import app.card.Logger2 as Logger

/**
 * 监听ums数据变化并重新查询场景列表
 */
class UmsContentObserver : ContentObserver(null) {
    /**
     * Builds a trace context from the changed uri plus an SDK version attribute, then hands it to
     * SceneDecisionCenter.query without an entranceType.
     */
    override fun onChange(selfChange: Boolean, uri: Uri?) {
        Logger.info(
            SceneDecisionCenter.TAG,
            "receive change($selfChange) from ums, call SceneDecisionCenter onChange()"
        )
        val uTraceContext = UTraceUtils.createContext(
            "931002",
            UTraceUtils.parseUri(uri)
        )
        UTraceUtils.addAttributes(
            uTraceContext,
            mapOf(
                Pair(
                    "static_sdk_ver",
                    "1.1.46-betaa9370b2-SNAPSHOT"
                )
            )
        )
        SceneDecisionCenter.query(uTraceContext = uTraceContext)
    }
}
