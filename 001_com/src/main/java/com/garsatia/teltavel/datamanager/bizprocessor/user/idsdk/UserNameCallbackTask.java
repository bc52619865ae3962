/*
 * Runnable that hands a user name and a flag to a callback as one Pair, then writes a debug line
 * saying "getUserName timeout" under the AccountManager tag.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.user.idsdk;

import android.util.Log;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;

import app.log.AppLogger;

public final class UserNameCallbackTask implements Runnable {
    public final Function1 callback;
    public final String userName;
    public final boolean fallbackFlag;

    public UserNameCallbackTask(Function1 callback, String userName, boolean fallbackFlag) {
        this.callback = callback;
        this.userName = userName;
        this.fallbackFlag = fallbackFlag;
    }

    @Override
    public final void run() {
        boolean fallbackFlag = this.fallbackFlag;
        // An empty name forces the flag to true whatever was passed in, so ("", false) reaches the
        // callback as ("", true); a non-empty name keeps the given flag.
        if (this.userName.length() == 0) {
            fallbackFlag = true;
        }
        Pair pair = new Pair(this.userName, fallbackFlag);
        this.callback.invoke(pair);
        AppLogger logger = AppLogger.INSTANCE;
        // The debug line is written after the callback has returned, and only when DEBUG output is
        // enabled for this tag.
        if (AppLogger.printer.shouldPrint(Log.DEBUG, "AccountManager", "")) {
            logger.debug("AccountManager", "getUserName timeout", false, "", false, 1, false, null);
        }
    }
}
