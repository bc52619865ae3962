/*
 * A configuration policy whose only difference from its parent here is the fixed name it reports.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.policy;

import org.jetbrains.annotations.NotNull;

public final class LauncherConfigurationPolicy extends CardConfigurationPolicy {
    @Override // com.oplus.garsatia.ums.cardservice.valueobject.policy.CardConfigurationPolicy
    @NotNull
    public final String getPolicyName() {
        return "LauncherConfigurationPolicy";
    }
}
