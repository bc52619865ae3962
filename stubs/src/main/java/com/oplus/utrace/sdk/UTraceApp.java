// Stand-in for the app entry of the utrace client SDK, which can't be had: the trace service it reports
// to is not rebuilt, so init and uninit only mark the app as joined, and setFlag keeps each flag's value.
package com.oplus.utrace.sdk;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UTraceApp {
    private static final Map<Integer, Integer> FLAGS = new ConcurrentHashMap<>();
    private static volatile String businessId;

    private UTraceApp() {
    }

    public static void init(Context context) {
        init(context, context.getPackageName());
    }

    public static void init(Context context, String business) {
        businessId = business;
    }

    public static void init(Context context, String business, boolean enable) {
        init(context, business);
    }

    public static void uninit() {
        businessId = null;
        FLAGS.clear();
    }

    public static void setFlag(int flag, int value) {
        FLAGS.put(flag, value);
    }

    public static void setFlag(int flag, boolean value) {
        setFlag(flag, value ? 1 : 0);
    }
}
