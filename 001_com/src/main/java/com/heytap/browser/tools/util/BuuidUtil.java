/*
 * Holds one process-wide long, written under the class lock and returned as decimal text; it reads
 * "0" until first set.
 */
package com.heytap.browser.tools.util;

public class BuuidUtil {
    private static volatile long sBuuid;

    private BuuidUtil() {
    }

    public static String getBuuid() {
        return String.valueOf(sBuuid);
    }

    public static void setBuuid(long buuid) {
        synchronized (BuuidUtil.class) {
            sBuuid = buuid;
        }
    }
}
