// Stand-in for the voice assistant TTS SDK's engine entry, which can't be had: the TTS engine host is not rebuilt; it holds the life-cycle listeners that the cloud engines report audio frames to.
package com.heytap.voiceassistant.sdk.tts;

public final class HeytapTtsEngine {
    private static volatile TtsLifeCycleListener sTtsLifeCycleListener;
    private static volatile StreamTtsLifeCycleListener sStreamTtsLifeCycleListener;

    private HeytapTtsEngine() {
    }

    public interface TtsLifeCycleListener {
        void onFirstAudioFrame(String sessionId, long time, String source);

        void onLastAudioFrame(String sessionId, long time);
    }

    public interface StreamTtsLifeCycleListener {
        void onFirstAudioFrame(String sessionId, long time, String source);

        void onFinalFrame(String sessionId, long time);
    }

    public static TtsLifeCycleListener getTtsLifeCycleListener() {
        return sTtsLifeCycleListener;
    }

    public static StreamTtsLifeCycleListener getsStreamTtsLifeCycleListener() {
        return sStreamTtsLifeCycleListener;
    }
}
