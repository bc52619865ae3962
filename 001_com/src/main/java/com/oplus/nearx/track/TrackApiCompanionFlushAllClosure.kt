/*
 * Calls flushBatch on the upload manager of every app id known to ContextManager, and does nothing
 * when that list is null.
 */
package com.oplus.nearx.track

import com.oplus.nearx.track.internal.common.content.ContextManager

internal object TrackApiCompanionFlushAllClosure : () -> Unit {

    override fun invoke() {
        ContextManager.getAppIds()?.let {
            for (id in it) {
                ContextManager.getTrackApi(id.toLong()).getUploadManager().flushBatch()
            }
        }
    }
}
