// Stand-in for the voice assistant TTS SDK's stream network client, which can't be had: it makes the HTTP client on demand and keeps the message listeners; the TTS server is not rebuilt, so no socket is opened.
package com.heytap.voiceassistant.sdk.tts.closure.network;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import okhttp3.OkHttpClient;

public final class TtsNetworkClient {
    private static final TtsNetworkClient INSTANCE = new TtsNetworkClient();
    private final Set<CloudMessageListener> mListeners = new CopyOnWriteArraySet<>();
    public volatile OkHttpClient okHttpClient;

    private TtsNetworkClient() {
    }

    public static TtsNetworkClient getInstance() {
        return INSTANCE;
    }

    public synchronized void ensureClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
    }

    public void addListener(CloudMessageListener listener) {
        mListeners.add(listener);
    }
}
