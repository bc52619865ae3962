// Stand-in for the voice assistant TTS SDK's play session, which can't be had: the sample rate and buffer length that the player uses.
package com.heytap.voiceassistant.sdk.tts.closure.session;

public class TtsSession {
    private int mSampleRate = 16000;
    private int mBufLength;

    public void setSampleRateAndBufLength(int sampleRate, int bufLength) {
        if (sampleRate <= 0 || bufLength <= 0) {
            throw new IllegalArgumentException("sampleRate " + sampleRate + ", bufLength " + bufLength);
        }
        mSampleRate = sampleRate;
        mBufLength = bufLength;
    }
}
