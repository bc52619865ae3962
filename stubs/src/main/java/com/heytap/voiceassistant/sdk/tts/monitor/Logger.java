// Stand-in for the voice assistant TTS SDK's logger, which can't be had: it prints to logcat at or above its level.
package com.heytap.voiceassistant.sdk.tts.monitor;

import android.util.Log;

public final class Logger {
    private static volatile int sLogLevel = Log.INFO;

    private Logger() {
    }

    public static int getLogLevel() {
        return sLogLevel;
    }

    public static void print(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (sLogLevel <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
