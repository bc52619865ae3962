package com.nearme.instant.xcard

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.heytap.voiceassistant.sdk.tts.SpeechException
import com.heytap.voiceassistant.sdk.tts.callback.IInitListener
import com.oplus.garsatia.ums.headset.speakController.SpeakController
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.groupcard.defaultservice.activity.EditDefaultCardActivity
import com.garsatia.teltavel.main.TeltaVelAction
import com.garsatia.teltavel.main.TeltaVelFragment
import app.log.AppLogger

/**
 * One adapter serves several unrelated callback interfaces; each override casts target to the type
 * it expects and throws ClassCastException if given a different object. Its quick-app card-destroy
 * kind (on a CardClient member that the client's stand-in can't hold) is not built.
 */
class ListenerAdapter(val target: Any) :
    IInitListener,
    COUIBottomSheetDialogFragment.OnDismissListener,
    ActivityResultCallback<ActivityResult> {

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

    override fun onActivityResult(result: ActivityResult) {
        // Level 3 is checked before building the message so the string is formatted only when it
        // will be printed.
        if (AppLogger.printFilter.shouldPrint(3, "TeltaVelFragment", "")) {
            AppLogger.log("TeltaVelFragment", "registerForActivityResult result:$result", false, "", false, 1, false, null)
        }
        (target as TeltaVelFragment).viewModel.submitIntent(TeltaVelAction.UpdateUsernameAction)
    }
}
