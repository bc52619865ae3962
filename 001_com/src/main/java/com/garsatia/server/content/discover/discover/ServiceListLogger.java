package com.garsatia.server.content.discover.discover;

import com.oplus.ums.common.logger.LogUtils2;

import java.util.ArrayList;

public final class ServiceListLogger {
    /**
     * Logs prefix directly followed by the list's toString form under the given tag.
     */
    public static void logServiceList(String prefix, ArrayList services, String tag) {
        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        sb.append(services);
        LogUtils2.info(tag, sb.toString());
    }
}
