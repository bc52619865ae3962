// Stand-in for the voice assistant TTS SDK's socket holder, which can't be had: it keeps the HTTP client and the message listeners; the TTS server is not rebuilt, so no socket is opened.
package com.heytap.voiceassistant.sdk.tts.net;

import com.heytap.voiceassistant.sdk.tts.closure.listener.MessageListener;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import okhttp3.OkHttpClient;

public final class WebSocketWrapper {
    private static final WebSocketWrapper INSTANCE = new WebSocketWrapper();
    private final OkHttpClient mOkHttpClient = new OkHttpClient();
    private final Set<MessageListener> mListeners = new CopyOnWriteArraySet<>();

    private WebSocketWrapper() {
    }

    public static WebSocketWrapper getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public void registerMessageListener(MessageListener listener) {
        mListeners.add(listener);
    }

    /** Drops the message listeners; no socket is open to close. */
    public void release() {
        mListeners.clear();
    }
}
