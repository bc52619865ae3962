/*
 * Keeps the application Context in a public static field; getAppContext returns null until
 * something assigns it.
 */
package app.report;

import android.content.Context;

public class ContextHolder {

    /**
     * 全局应用上下文
     */
    public static Context appContext;

    /**
     * 获取全局应用上下文
     */
    public static Context getAppContext() {
        return appContext;
    }

    public void update(int first, int second) {
        throw null;
    }
}
