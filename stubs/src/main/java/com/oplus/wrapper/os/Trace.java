// Stand-in for the vendor's os wrapper Trace, which can't be had: it writes through the public
// android.os.Trace sections (the tag only selects tracing on the vendor side). The public sections
// take names of at most 127 characters, so longer names are cut there.
package com.oplus.wrapper.os;

public final class Trace {
    public static final long TRACE_TAG_VIEW = 1L << 3;

    private Trace() {
    }

    public static void traceBegin(long traceTag, String methodName) {
        android.os.Trace.beginSection(sectionName(methodName));
    }

    public static void traceEnd(long traceTag) {
        android.os.Trace.endSection();
    }

    public static void asyncTraceBegin(long traceTag, String methodName, int cookie) {
        android.os.Trace.beginAsyncSection(sectionName(methodName), cookie);
    }

    public static void asyncTraceEnd(long traceTag, String methodName, int cookie) {
        android.os.Trace.endAsyncSection(sectionName(methodName), cookie);
    }

    private static String sectionName(String name) {
        return name.length() > 127 ? name.substring(0, 127) : name;
    }
}
