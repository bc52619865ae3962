/*
 * Turns the stream engine's callbacks into session state: audio bytes go into the client's single
 * session, and errors are only logged. The three-argument onAudioData hands on to the
 * four-argument one with null extra info. Neither reads isFinished or the Bundle, so the end of a
 * stream leaves no mark on the session through these methods.
 */
package com.heytap.voiceassistant.sdk.tts.closure.stream;

import android.os.Bundle;

import com.heytap.voiceassistant.sdk.tts.closure.cloud.TtsStreamCloudEngine;
import com.heytap.voiceassistant.sdk.tts.closure.session.TtsStreamSession;
import com.heytap.voiceassistant.sdk.tts.monitor.Logger;

/**
 * A streaming TTS client. Its session collects the PCM that the stream engine hands to the
 * session callback.
 */
public class TtsStreamClient {
    /**
     * One session lasts the client's lifetime and is shared by every callback instance.
     */
    public final TtsStreamSession session = new TtsStreamSession();

    public class StreamSessionCallback implements TtsStreamCloudEngine.EngineCallback {
        /**
         * Each callback is bound to the client that created it, since it is an inner class.
         */
        public final TtsStreamClient outer = TtsStreamClient.this;

        public void onError(int code, String message) {
            Logger.error("TtsStreamClient", "stream error " + code + ": " + message);
        }

        public void onAudioData(byte[] data, int offset, boolean isFinished) {
            onAudioData(data, offset, isFinished, null);
        }

        public void onAudioData(byte[] data, int offset, boolean isFinished, Bundle extraInfo) {
            outer.session.appendPcm(data, offset);
        }
    }
}
