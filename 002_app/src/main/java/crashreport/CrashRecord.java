package crashreport;

import app.probe.CrashCallback;

/**
 * One probe session: when it started and the callback that is handed the crashes it sees.
 */
public final class CrashRecord {

    private final long startTime;

    private final CrashCallback callback;

    public CrashRecord(long startTime, CrashCallback callback) {
        this.startTime = startTime;
        this.callback = callback;
    }

    /**
     * Hands the crash to the session's callback; a callback that fails counts as not handling it.
     */
    boolean handle(Thread thread, Throwable e) {
        try {
            return callback != null && callback.handleCrash(thread, e);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
