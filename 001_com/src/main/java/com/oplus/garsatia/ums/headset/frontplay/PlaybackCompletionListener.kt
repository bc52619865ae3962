/*
 * On MediaPlayer completion, logs, clears FrontPlayerController's resetTaskQueue flag, then
 * invokes the wrapped DeferredAction.
 */
package com.oplus.garsatia.ums.headset.frontplay

import android.media.MediaPlayer
import com.oplus.garsatia.ums.headset.speakController.DeferredAction
import com.oplus.ums.common.logger.LogUtils2

class PlaybackCompletionListener(val action: DeferredAction) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mediaPlayer: MediaPlayer?) {
        LogUtils2.i("FrontPlayerController", "frontPlayer played Completion.")
        FrontPlayerController.resetTaskQueue.set(false)
        action()
    }
}
