// Stand-in for the voice assistant TTS SDK's stream message listener, which can't be had: text and binary frames from the stream TTS socket.
package com.heytap.voiceassistant.sdk.tts.closure.network;

import okio.ByteString;

public interface CloudMessageListener {
    void onMessage(String text);

    void onMessage(ByteString bytes);
}
