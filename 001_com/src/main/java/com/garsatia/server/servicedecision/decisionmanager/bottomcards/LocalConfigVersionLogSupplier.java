/*
 * Builds the log line that reports the current version of the local config. The version may be
 * null.
 */
package com.garsatia.server.servicedecision.decisionmanager.bottomcards;


import kotlin.jvm.functions.Function0;

public final class LocalConfigVersionLogSupplier implements Function0<Object> {
    public final int kind;
    public final /* synthetic */ Long $version;

    /**
     * kind is stored, but the message does not depend on it.
     */
    public /* synthetic */ LocalConfigVersionLogSupplier(int classId, Long version) {
        this.kind = classId;
        this.$version = version;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "checkLocalConfig curVersion : " + this.$version;
    }
}
