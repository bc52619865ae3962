package com.garsatia.server.content.discover.discover;

import com.oplus.ums.common.logger.LogUtils2;

import java.util.ArrayList;

public final class ServiceListLogger {
    /**
     * Logs str directly followed by the list's toString form under the given tag.
     */
    public static void logServiceList(String str, ArrayList arrayList, String tag) {
        StringBuilder sb2 = new StringBuilder();
        sb2.append(str);
        sb2.append(arrayList);
        LogUtils2.info(tag, sb2.toString());
    }
}
