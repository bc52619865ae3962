/*
 * Supplies a fixed error message through the statistics Supplier interface, and separately logs a
 * prefix joined to a message as debug output under the given tag.
 */
package androidx.window.embedding;

import com.oplus.statistics.OplusTrack;
import com.oplus.statistics.util.Supplier;
import com.oplus.ums.common.logger.LogUtils2;

public final class EventIdErrorSupplier implements Supplier {
    public static void logDebug(String prefix, String msg, String tag) {
        LogUtils2.debug(tag, new StringBuilder(prefix).append(msg).toString());
    }

    @Override
    public Object get() {
        int flag = OplusTrack.FLAG_SEND_TO_DCS;
        // The result is always the same constant text, whatever state the caller is in.
        return "EventID format error!";
    }

    public EventIdErrorSupplier() {
    }
}
