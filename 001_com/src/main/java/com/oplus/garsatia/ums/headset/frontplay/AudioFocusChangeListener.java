/*
 * Reacts to audio focus changes for the front player. All three kinds of loss (ducking, transient
 * and permanent) log their kind and call FrontPlayerController.stopForLossFocus. A gain only logs,
 * and every other code returns without doing anything.
 */
package com.oplus.garsatia.ums.headset.frontplay;

import android.media.AudioManager;

import com.oplus.ums.common.logger.LogUtils2;

public final class AudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
    @Override // android.media.AudioManager.OnAudioFocusChangeListener
    public final void onAudioFocusChange(int focusChange) {
        FrontPlayerController frontPlayerController = FrontPlayerController.INSTANCE;
        // The nested checks test the loss codes from the innermost case outward. A ducking loss is
        // handled like a full loss: it calls stopForLossFocus, and no volume change is made here.
        if (focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            if (focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if (focusChange != AudioManager.AUDIOFOCUS_LOSS) {
                    // Playback is not resumed here on a gain, so regaining focus after a loss only
                    // produces a log line.
                    if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        LogUtils2.LogFacade.info("FrontPlayerController", "onAudioFocusChange AUDIO_FOCUS_GAIN");
                        return;
                    }
                    // Any other code, such as AUDIOFOCUS_GAIN_TRANSIENT, returns without a log
                    // line.
                    return;
                }
                LogUtils2.LogFacade.info("FrontPlayerController", "onAudioFocusChange AUDIO_FOCUS_LOSS");
                FrontPlayerController.stopForLossFocus();
                return;
            }
            LogUtils2.LogFacade.info("FrontPlayerController", "onAudioFocusChange AUDIO_FOCUS_LOSS_TRANSIENT");
            FrontPlayerController.stopForLossFocus();
            return;
        }
        LogUtils2.LogFacade.info("FrontPlayerController", "onAudioFocusChange AUDIO_FOCUS_LOSS_TRANSIENT_CAN_DUCK");
        FrontPlayerController.stopForLossFocus();
    }
}
