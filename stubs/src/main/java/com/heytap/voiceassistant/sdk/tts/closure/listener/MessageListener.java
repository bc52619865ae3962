// Stand-in for the voice assistant TTS SDK's socket message listener, which can't be had: text and binary frames from the TTS socket.
package com.heytap.voiceassistant.sdk.tts.closure.listener;

import okio.ByteString;

public interface MessageListener {
    void onBinaryMessage(ByteString bytes);

    void onTextMessage(String text);
}
