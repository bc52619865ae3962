package androidx.window.embedding;

import com.oplus.statistics.OplusTrack;
import com.oplus.statistics.util.Supplier;
import com.oplus.ums.common.logger.LogUtils2;

/**
 * Holds shared string and log helpers plus no-op Supplier and listener implementations.
 */
public final class ResumeLogSupplier implements Supplier {
    /**
     * Concatenates prefix, number and suffix, e.g. ("size ", 3, " items") gives "size 3 items".
     */
    public static String concatInt(String s, int i, String s1) {
        return new StringBuilder(s).append(i).append(s1).toString();
    }

    /**
     * Arguments are (message prefix, error, tag); the tag is the last parameter.
     */
    public static void logError(String s, Throwable e, String s1) {
        LogUtils2.LogFacade.error(s1, new StringBuilder(s).append(e).toString());
    }

    public ResumeLogSupplier() {
    }

    /**
     * The flag read has no effect on the result; only the message is returned.
     */
    @Override
    public Object get() {
        int flag;
        flag = OplusTrack.FLAG_SEND_TO_DCS;
        return "onResume...";
    }
}
