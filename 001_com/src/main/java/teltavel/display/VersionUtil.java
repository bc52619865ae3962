/*
 * Tells whether the device's OS version number, as OplusBuild reports it, is at least 27; any
 * error while reading it is logged and taken as false.
 */
package teltavel.display;

import android.util.Log;
import com.oplus.os.OplusBuild;

import kotlin.jvm.JvmStatic;

import app.log.AppLogger;


public final class VersionUtil {

    @JvmStatic
    public static final boolean isAtLeastOS13_1() {
        try {
            return OplusBuild.getOplusOSVERSION() >= 27;
        } catch (Throwable throwable) {
            Throwable error = throwable;
            if (error != null) {
                AppLogger logger = AppLogger.INSTANCE;
                // Logged only when the log config allows ERROR output for this tag.
                if (AppLogger.getLogConfig().shouldPrint(Log.ERROR, "VersionUtil", "")) {
                    logger.printLog("VersionUtil", "isAtLeastOS13_1 error = " + error.getMessage(),
                            false, "", false, 1, false, null);
                }
            }
            return false;
        }
    }
}
