/*
 * Describes a capabilities change for one package, giving its name and whether it was an add, for
 * example "deleteOrUpdateCapabilities pkgName = a add= true"; the text is assembled only when
 * invoke runs.
 */
package com.garsatia.server.content.scan;

import kotlin.jvm.functions.Function0;

public final class DeleteOrUpdateCapabilitiesLog implements Function0 {
    public final String pkgName;
    public final boolean add;

    public DeleteOrUpdateCapabilitiesLog(String pkgName, boolean add) {
        this.pkgName = pkgName;
        this.add = add;
    }

    @Override
    public final Object invoke() {
        StringBuilder sb = new StringBuilder("deleteOrUpdateCapabilities pkgName = ");
        sb.append(pkgName);
        sb.append(" add= ");
        sb.append(add);
        return sb.toString();
    }
}
