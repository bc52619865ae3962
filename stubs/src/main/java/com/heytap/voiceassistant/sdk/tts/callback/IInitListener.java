// Stand-in for the voice assistant TTS SDK's init listener, which can't be had: the engine's init result, null when it is ready.
package com.heytap.voiceassistant.sdk.tts.callback;

import com.heytap.voiceassistant.sdk.tts.SpeechException;

public interface IInitListener {
    void onInitFinish(SpeechException exception);
}
