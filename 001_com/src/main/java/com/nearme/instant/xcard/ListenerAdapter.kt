package com.nearme.instant.xcard

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.garsatia.teltavel.main.TeltaVelAction
import com.garsatia.teltavel.main.TeltaVelFragment
import app.log.AppLogger

/**
 * One adapter serves several unrelated callback interfaces; each override casts target to the type
 * it expects and throws ClassCastException if given a different object. Its quick-app card-destroy
 * kind (on a CardClient member that the client's stand-in can't hold), the headset TTS engine's init
 * kind (SpeakController) and the default-card edit screen's dismissal kind (on the vendor UI
 * library's bottom sheet) are not built yet.
 */
class ListenerAdapter(val target: Any) :
    ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        // Level 3 is checked before building the message so the string is formatted only when it
        // will be printed.
        if (AppLogger.printFilter.shouldPrint(3, "TeltaVelFragment", "")) {
            AppLogger.log("TeltaVelFragment", "registerForActivityResult result:$result", false, "", false, 1, false, null)
        }
        (target as TeltaVelFragment).viewModel.submitIntent(TeltaVelAction.UpdateUsernameAction)
    }
}
