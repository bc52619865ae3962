// Stand-in for the voice assistant TTS SDK's speech listener, which can't be had: what an utterance reports while it is spoken.
package com.heytap.voiceassistant.sdk.tts.callback;

import android.os.Bundle;
import com.heytap.voiceassistant.sdk.tts.SpeechException;

public interface ITtsListener {
    void onSpeakBegin();

    void onSpeakPaused();

    void onSpeakResumed();

    void onBufferProgress(int percent, int beginPos, int endPos, String info);

    void onSpeakProgress(int percent, int beginPos, int endPos);

    void onCompleted(SpeechException error);

    void onEvent(int eventType, int arg1, int arg2, Bundle bundle);

    void onEnd();
}
