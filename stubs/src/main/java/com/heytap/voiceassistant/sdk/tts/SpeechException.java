// Stand-in for the voice assistant TTS SDK's error type, which can't be had: an error code with its message.
package com.heytap.voiceassistant.sdk.tts;

public class SpeechException extends Exception {
    private final int mErrorCode;

    public SpeechException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
