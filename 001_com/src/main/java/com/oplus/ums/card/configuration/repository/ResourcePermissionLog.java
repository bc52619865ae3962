/*
 * Supplies a fixed entry message for the local resource permission check, and it has no state.
 */
package com.oplus.ums.card.configuration.repository;

import kotlin.jvm.functions.Function0;

public final class ResourcePermissionLog implements Function0<Object> {
    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "checkLocalResourcePermission in";
    }
}
