package androidx.window.embedding;

import com.oplus.ums.common.logger.LogUtils2;

/**
 * Arguments are (message prefix, message, tag); the tag is the last parameter.
 */
public final class w1_2 {
    public static void a(String str, String str2, String str3) {
        LogUtils2.LogFacade.error(str3, new StringBuilder(str).append(str2).toString());
    }
}
