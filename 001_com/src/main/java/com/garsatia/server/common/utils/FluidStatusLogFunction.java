/*
 * Builds one of two log lines on invoke, both ending with the stored enabled flag, with the stored
 * mode choosing the prefix.
 */
package com.garsatia.server.common.utils;



import kotlin.jvm.functions.Function0;

public final class FluidStatusLogFunction implements Function0 {
    public FluidStatusLogFunction(boolean enabled, int mode) {
        this.mode = mode;
        this.enabled = enabled;
    }

    @Override
    public final Object invoke() {
        // Only mode 0 gives the fluid-enable text; any other value, including negatives, falls to
        // the default branch.
        switch (this.mode) {
            case 0:
                return "isFluidEnable result: " + this.enabled;
            default:
                return "isNordeViaEntry: " + this.enabled;
        }
    }

    public final boolean enabled;
    public final int mode;
}
