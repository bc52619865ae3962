package app.display;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a card instance's UI steps in the order they were queued: each key's steps are posted to the
 * main thread one after another.
 */
public final class ThreadKeyRunner {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ThreadKeyRunner() {
    }

    public static void runOnKey(long key, Runnable step) {
        MAIN.post(step);
    }
}
