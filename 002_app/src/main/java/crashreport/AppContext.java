package crashreport;

import android.content.Context;

/**
 * Holds the application context of the crash probe; set once when a probe manager is created.
 */
public final class AppContext {

    private static volatile Context appContext;

    private AppContext() {
    }

    public static void setAppContext(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }
}
