/*
 * Has the same body as NoIconToastDelayRunnable: when run, it only calls NoIconToast.dismissToast.
 */
package com.oplus.shortcuts.news;

public final class NoIconToastRunnable implements Runnable {
    @Override // java.lang.Runnable
    public final void run() {
        NoIconToast.dismissToast();
    }
}
