/*
 * java.util.logging Logger that writes straight to Android's Log under the tag "pcc-sdk." plus its
 * name. It keeps its own threshold in minLevel, which setLevel changes and isLoggable reads.
 * Handlers passed to it are discarded, so INFO goes to Log.i and WARNING and above go to Log.w.
 */
package com.oplus.omes.pcc.ssdk.util;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class SdkLogger extends Logger {
    public final String tag;
    /**
     * Starts at ALL, so every level except OFF passes isLoggable until setLevel is called.
     */
    public Level minLevel = Level.ALL;

    @Override // java.util.logging.Logger
    public final void addHandler(Handler handler) {
    }

    public SdkLogger(String name) {
        super(name, null);
        this.tag = "pcc-sdk." + name;
    }

    @Override // java.util.logging.Logger
    public final void setLevel(Level newLevel) {
        this.minLevel = newLevel;
    }

    @Override // java.util.logging.Logger
    public final void log(Level level, String msg, Throwable thrown) {
        if (!isLoggable(level)) {
            return;
        }
        if (msg != null && thrown != null) {
            // The throwable's message is appended to msg with no separator, and its stack trace is
            // not logged.
            log(level, msg + thrown.getMessage());
        } else if (msg == null) {
            log(level, thrown.getMessage());
        } else {
            log(level, msg);
        }
    }

    @Override // java.util.logging.Logger
    public final void log(Level level, String msg) {
        if (!isLoggable(level)) {
            return;
        }
        // Levels below INFO, such as FINE or CONFIG, produce no output even when isLoggable
        // accepts them.
        if (level.intValue() == Level.INFO.intValue()) {
            Log.i(this.tag, msg);
        } else if (level.intValue() >= Level.WARNING.intValue()) {
            Log.w(this.tag, msg);
        }
    }

    @Override // java.util.logging.Logger
    public final void warning(String msg) {
        log(Level.WARNING, msg);
    }

    @Override // java.util.logging.Logger
    public final void info(String msg) {
        log(Level.INFO, msg);
    }

    @Override // java.util.logging.Logger
    public final boolean isLoggable(Level level) {
        // Example: with minLevel WARNING, INFO (800) is rejected and SEVERE (1000) is accepted.
        // OFF is never loggable, whatever minLevel is.
        return level.intValue() >= this.minLevel.intValue() && level.intValue() != Level.OFF.intValue();
    }
}
