package com.nearme.instant.xcard

import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.heytap.voiceassistant.sdk.tts.SpeechException
import com.heytap.voiceassistant.sdk.tts.callback.IInitListener
import com.oplus.garsatia.ums.headset.speakController.SpeakController
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.groupcard.defaultservice.activity.EditDefaultCardActivity

/**
 * One adapter serves several unrelated callback interfaces; each override casts target to the type
 * it expects and throws ClassCastException if given a different object. Its quick-app card-destroy
 * kind (on a CardClient member that the client's stand-in can't hold) and the brief fragment's
 * activity-result kind (on TeltaVelFragment, not yet built) are not built.
 */
class ListenerAdapter(val target: Any) :
    IInitListener,
    COUIBottomSheetDialogFragment.OnDismissListener {

    override fun onDismiss() {
        (target as EditDefaultCardActivity).finish()
    }

    /**
     * A null exception means initialisation succeeded; either way the cached holder is notified,
     * and a null holderCache skips notification but still logs.
     */
    override fun onInitFinish(exception: SpeechException?) {
        if (exception == null) {
            (target as SpeakController).holderCache?.onReady()
            LogUtils2.i("SpeakController", "TTS engine initialized successfully")
        } else {
            (target as SpeakController).holderCache?.onError()
            LogUtils2.e("SpeakController", "TTS engine initialization failed: ${exception.message}")
        }
    }
}
