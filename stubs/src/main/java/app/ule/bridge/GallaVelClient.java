// Stand-in for the ULE card engine's client interface (the callbacks that the engine, a renderer
// loaded from its own library, makes to its host), which can't be had: only the trace callback
// that the card library's trace helpers call is named.
package app.ule.bridge;

import java.util.Map;

public interface GallaVelClient {
    /**
     * Hands one trace event ("start", "error", "end", "addSpanTags", "addTraceTags") of a trace to
     * the host; answers what the host gives back (for "start", the span's context).
     */
    String onUTrace(String event, String traceId, Map<String, Object> params);
}
