package com.oplus.garsatia.ums.headset

import android.view.View
import com.oplus.ums.common.logger.LogUtils2
import garsatia.app.OnLoadCallback
import garsatia.app.SeedlingCard
import garsatia.decision.ServiceInfo

class SeedlingLoadCallback(
    private val headsetService: HeadsetService,
    private val seedlingCard: SeedlingCard,
    private val serviceInfo: ServiceInfo
) : OnLoadCallback {
    override fun onError(code: Int, message: String?) {
        LogUtils2.e("HeadsetService", "startSeedling, OnLoadCallback onError, code = $code,msg = $message")
    }

    fun onPreview(view: View) {
        LogUtils2.i("HeadsetService", "startSeedling, OnLoadCallback onPreview ")
    }

    /**
     * Recording the card only on success means a card that fails to load is never destroyed by the
     * deletion pass.
     */
    override fun onSuccess(view: View?) {
        LogUtils2.i("HeadsetService", "startSeedling, OnLoadCallback onSuccess: $seedlingCard")
        headsetService.seedlingCards.add(
            Pair(
                serviceInfo.serviceInstanceId,
                seedlingCard
            )
        )
    }
}
