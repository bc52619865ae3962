// Stand-in for the voice assistant TTS SDK's engine entry, which can't be had: the TTS engine host is not rebuilt; it holds the life-cycle listeners that the cloud engines report audio frames to, and speaks a text through the platform's TextToSpeech with the parameters set on it.
package com.heytap.voiceassistant.sdk.tts;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import com.heytap.voiceassistant.sdk.tts.callback.IInitListener;
import com.heytap.voiceassistant.sdk.tts.callback.ITtsListener;
import java.util.UUID;

public final class HeytapTtsEngine {
    private static volatile TtsLifeCycleListener sTtsLifeCycleListener;
    private static volatile StreamTtsLifeCycleListener sStreamTtsLifeCycleListener;

    private final TextToSpeech mTts;
    private final Bundle mParams = new Bundle();

    /** Creates the engine; the listener hears once whether it is ready. */
    public HeytapTtsEngine(Context context, IInitListener initListener) {
        mTts = new TextToSpeech(context, status -> initListener.onInitFinish(
                status == TextToSpeech.SUCCESS ? null : new SpeechException(status, "tts init failed: " + status)));
    }

    public HeytapTtsEngine setParameter(String key, String value) {
        mParams.putString(key, value);
        return this;
    }

    /** Speaks the text, flushing what was speaking; the listener hears its begin, completion and end. */
    public int startSpeaking(String text, ITtsListener listener) {
        mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                listener.onSpeakBegin();
            }

            @Override
            public void onDone(String utteranceId) {
                listener.onCompleted(null);
                listener.onEnd();
            }

            @Override
            public void onError(String utteranceId) {
                listener.onCompleted(new SpeechException(TextToSpeech.ERROR, "tts speak failed"));
                listener.onEnd();
            }
        });
        return mTts.speak(text, TextToSpeech.QUEUE_FLUSH, new Bundle(mParams), UUID.randomUUID().toString());
    }

    public void stopSpeaking() {
        mTts.stop();
    }

    public boolean isSpeaking() {
        return mTts.isSpeaking();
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
