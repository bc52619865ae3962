/*
 * Sends physics log messages to ULog debug output, with logPhysics fixing the tag to PhysicsWorld.
 * Both flags start false and are only read back here; logging doesn't check them.
 */
package physics;

import com.oplus.utrace.sdk.ULog;

public class PhysicsLogger {
    public static boolean verboseEnabled = false;
    public static boolean debugEnabled = false;

    public static boolean getVerboseEnabled() {
        return verboseEnabled;
    }

    public static boolean getDebugEnabled() {
        return debugEnabled;
    }

    public static void logPhysics(String message) {
        logWithTag("PhysicsWorld", message);
    }

    public static void logWithTag(String tag, String message) {
        ULog.d(tag, message);
    }
}
