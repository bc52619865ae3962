/*
 * Supplier whose get always returns the fixed text "onResume...", alongside static helpers that
 * build a prefix-int-suffix string and log an error message under a caller-given tag.
 */
package androidx.window.embedding;

import com.oplus.statistics.OplusTrack;
import com.oplus.statistics.util.Supplier;
import com.oplus.ums.common.logger.LogUtils2;

public final class ResumeLogSupplier implements Supplier {
    public static String concatInt(String prefix, int number, String suffix) {
        // For example, "count=", 3 and ";" give "count=3;".
        return new StringBuilder(prefix).append(number).append(suffix).toString();
    }

    public static void logError(String prefix, Throwable e, String tag) {
        // The throwable is appended through its toString, which gives its class name and message
        // but no stack trace.
        LogUtils2.LogFacade.error(tag, new StringBuilder(prefix).append(e).toString());
    }

    public ResumeLogSupplier() {
    }

    @Override
    public Object get() {
        int flag;
        flag = OplusTrack.FLAG_SEND_TO_DCS;
        return "onResume...";
    }
}
