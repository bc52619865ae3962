/*
 * Callback contract for user-behavior events: master switch changes, data changes delivered as a
 * bundle with a flag, registration, and updated domain lists.
 */
package com.garsatia.server.servicedecision.userbehavior;

import android.os.Bundle;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public interface UserBehaviorListener {
    void onMasterSwitchChanged(boolean switchStatus);

    void onDataChanged(@NotNull Bundle bundle, boolean flag);

    void onRegister();

    void onDomainsUpdated(@NotNull ArrayList arrayList);
}
