package androidx.window.embedding;

import com.oplus.ums.common.logger.LogUtils2;

/**
 * Arguments are (message prefix, message, tag); the tag is the last parameter.
 */
public final class ErrorLogHelper {
    public static void logError(String prefix, String message, String tag) {
        LogUtils2.LogFacade.error(tag, new StringBuilder(prefix).append(message).toString());
    }
}
