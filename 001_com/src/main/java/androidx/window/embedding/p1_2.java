package androidx.window.embedding;

import com.oplus.statistics.OplusTrack;
import com.oplus.statistics.util.Supplier;
import com.oplus.ums.common.logger.LogUtils2;

import analytics.PlaybackListener;
import listener.ListenerRegistry;
import source.LoadInfo;
import source.MediaInfo;

public final class p1_2 implements Supplier, ListenerRegistry.Callback {
    /**
     * All arguments are ignored; the instance keeps no state.
     */
    public p1_2(PlaybackListener.EventInfo callback, LoadInfo eventId, MediaInfo sequence) {
    }

    public static void a(String prefix, String msg, String tag) {
        // The log message is the prefix followed by msg, under the given tag.
        LogUtils2.debug(tag, new StringBuilder(prefix).append(msg).toString());
    }

    @Override
    public Object get() {
        // Always returns the same message; the flag is read only to initialize OplusTrack.
        String msg = "EventID format error!";
        int flag = OplusTrack.FLAG_SEND_TO_DCS;
        return msg;
    }

    @Override
    public void invoke(Object col) {
        ((PlaybackListener) col).getClass();
    }

    public p1_2() {
    }
}
