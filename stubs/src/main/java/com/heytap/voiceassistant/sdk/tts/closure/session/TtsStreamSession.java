// Stand-in for the voice assistant TTS SDK's stream play session, which can't be had: the stream's audio format, the PCM it has received and whether the final frame came.
package com.heytap.voiceassistant.sdk.tts.closure.session;

import java.io.ByteArrayOutputStream;

public class TtsStreamSession {
    public volatile int sampleRate = 16000;
    public volatile int bytesPerMs = 32;
    public volatile boolean finalReceived;
    private final ByteArrayOutputStream mPcm = new ByteArrayOutputStream();

    public synchronized void appendPcm(byte[] data, int offset) {
        if (data != null && offset < data.length) {
            mPcm.write(data, offset, data.length - offset);
        }
    }
}
