package crashreport;

import app.probe.ProbeManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The probe's uncaught-exception handler. It takes the process's default handler over when it is
 * first used, hands each crash to the current session of every attached probe manager, and passes
 * the crash on to the handler it replaced unless a session's callback took care of it.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static volatile CrashHandler instance;

    private final Set<ProbeManager> listeners = new CopyOnWriteArraySet<>();

    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler() {
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Adding the same manager again keeps one entry; its latest session is read at crash time.
     */
    public void addListener(ProbeManager listener) {
        listeners.add(listener);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        boolean handled = false;
        for (ProbeManager listener : listeners) {
            CrashRecord session = listener.getSession();
            if (session != null && session.handle(t, e)) {
                handled = true;
            }
        }
        if (!handled && previous != null) {
            previous.uncaughtException(t, e);
        }
    }
}
