/*
 * Runnable whose only action is to call NoIconToast.dismissToast, so it can be posted to a
 * handler.
 */
package com.oplus.shortcuts.news;

public final class NoIconToastDelayRunnable implements Runnable {
    @Override // java.lang.Runnable
    public final void run() {
        NoIconToast.dismissToast();
    }
}
