/*
 * Logs only the length of the preview data reported for a service, never its content, and passes
 * the service id and data to the running service's asyncULEServiceClear.
 */
package com.oplus.ums.dynamic.manager.impl

import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.dynamic.manager.RunningServiceHelper
import com.garsatia.server.content.servicecore.core.IPreviewCallback

class PreviewCallbackImpl : IPreviewCallback {

    override fun backPreviewData(serviceId: String, previewData: String?) {
        LogUtils2.log(
            10,
            TAG,
            "serviceId = $serviceId, previewDataSize = ${previewData?.length ?: 0}"
        )
        // Nothing is forwarded when no running service is set.
        RunningServiceHelper.getInstance().runningService?.asyncULEServiceClear(
            serviceId,
            previewData
        )
    }

    private companion object {
        const val TAG = "PreviewCallbackImpl"
    }
}
