/*
 * Logs only the size of the scanned info list on invoke; for example, three items give
 * "scanPkg:infos=>3".
 */
package com.garsatia.server.content.scan;


import java.util.List;

import kotlin.jvm.functions.Function0;

public final class ScanInfosLog implements Function0 {
    public final List infos;

    public ScanInfosLog(List infos) {
        this.infos = infos;
    }

    @Override
    public final Object invoke() {
        return "scanPkg:infos=>" + infos.size();
    }
}
