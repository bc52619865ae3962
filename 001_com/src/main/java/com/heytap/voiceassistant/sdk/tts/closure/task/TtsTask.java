package com.heytap.voiceassistant.sdk.tts.closure.task;

import com.heytap.voiceassistant.sdk.tts.closure.cloud.CloudTtsEngine;
import com.heytap.voiceassistant.sdk.tts.closure.session.TtsSession;

/**
 * One TTS request. Its session callback receives what the cloud engine decodes: PCM blocks, the
 * end of the stream, or an error code.
 */
public class TtsTask {

    public interface TtsSessionCallback extends CloudTtsEngine.TtsCallback {
        void onError(int code, String message);

        TtsSession getTtsSession();

        void onAudioData(byte[] data, int offset, boolean isFinished);

        void onAudioData(byte[] data, int offset, boolean isFinished, String timeStamp);
    }
}
