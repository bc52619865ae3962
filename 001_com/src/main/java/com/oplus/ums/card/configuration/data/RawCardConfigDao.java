/*
 * Contract for stored raw card configurations. It offers nullable version strings per source,
 * whole-table, per-package and per-priority reads, and a row count. Its replaceAll takes the
 * configs together with a list of DataVersion records.
 */
package com.oplus.ums.card.configuration.data;

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO;

import java.util.ArrayList;

import com.oplus.ums.card.configuration.data.entity.DataVersion;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RawCardConfigDao {

    @Nullable
    String getCardVersion();

    @Nullable
    String getCloudVersion();

    @Nullable
    String getLocalVersion();

    @Nullable
    String getNebulaVersion();

    @Nullable
    String getSeedlingVersion();

    @NotNull
    List<RawCardConfigPO> getAll();

    @NotNull
    List<RawCardConfigPO> getByPackage(@NotNull String packageName);

    /**
     * Returns plain priority values that can be fed one at a time to getByPriority.
     */
    @NotNull
    List<Integer> getPriorities();

    @NotNull
    List<RawCardConfigPO> getByPriority(int priority);

    int count();

    void replaceAll(@NotNull List<RawCardConfigPO> localConfigs,
                    @NotNull ArrayList<DataVersion> seedlingConfigs);

}
