package com.oplus.garsatia.ums.headset.frontplay;

import android.media.AudioManager;

import com.oplus.ums.common.logger.LogUtils2;

public final class AudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
    @Override // android.media.AudioManager.OnAudioFocusChangeListener
    public final void onAudioFocusChange(int focusChange) {
        FrontPlayerController frontPlayerController = FrontPlayerController.INSTANCE;
        // -3 is a transient loss where ducking is allowed.
        if (focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // -2 is a transient loss.
            if (focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                // -1 is a permanent loss.
                if (focusChange != AudioManager.AUDIOFOCUS_LOSS) {
                    if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        LogUtils2.LogFacade.info("FrontPlayerController", "onAudioFocusChange AUDIO_FOCUS_GAIN");
                        return;
                    }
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
