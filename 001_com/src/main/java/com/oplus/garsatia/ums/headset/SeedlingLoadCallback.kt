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
        record()
    }

    fun onPreview(view: View) {
        LogUtils2.i("HeadsetService", "startSeedling, OnLoadCallback onPreview ")
    }

    /**
     * The card is recorded on success and on error, so the deletion pass destroys it either way.
     */
    override fun onSuccess(view: View?) {
        LogUtils2.i("HeadsetService", "startSeedling, OnLoadCallback onSuccess: $seedlingCard")
        record()
    }

    /** Records the card once, though a load may answer both with an error (a time out) and a success. */
    private fun record() {
        if (headsetService.seedlingCards.none { it.second === seedlingCard }) {
            headsetService.seedlingCards.add(
                Pair(
                    serviceInfo.serviceInstanceId,
                    seedlingCard
                )
            )
        }
    }
}
