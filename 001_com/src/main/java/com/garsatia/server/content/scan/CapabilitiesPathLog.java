/*
 * Builds a scan log message that reports only how many entries the capabilities path map holds,
 * never its contents.
 */
package com.garsatia.server.content.scan;


import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function0;

public final class CapabilitiesPathLog implements Function0 {
    public final Map capabilitiesPath;

    public CapabilitiesPathLog(LinkedHashMap capabilitiesPath) {
        this.capabilitiesPath = capabilitiesPath;
    }

    @Override
    public final Object invoke() {
        // The map is dereferenced only here, so a null map passed to the constructor throws
        // NullPointerException when the message is built.
        return "scanPkg:capabilitiesPath=>" + capabilitiesPath.size();
    }
}
