/*
 * Contract for a key-value config store offering a whole-map snapshot, key checks, int and string
 * reads with caller defaults, and an optional ConfigEditor.
 */
package com.oplus.ums.card.middle.serverconfig;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ServerConfigStore {
    @Nullable
    FeatureConfigStore.ConfigEditor getConfigInfo();

    @NotNull
    HashMap<String, String> getAllConfigs();

    boolean hasKey(@NotNull String key);

    /**
     * The default comes before the key here, while readString takes it last.
     */
    int readInt(int defaultValue, @NotNull String key);

    @NotNull
    String readString(@NotNull String key, @NotNull String defValue);
}
