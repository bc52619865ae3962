/*
 * Declares merging seedling local card configs with existing raw card config records, returning
 * the merged result as an ArrayList of raw records. Both inputs and the result are declared
 * non-null.
 */
package com.oplus.ums.card.configuration.repository.local;

import com.oplus.ums.card.configuration.data.entity.SeedlingLocalCardConfig;
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface CardConfigMergeable {
    @NotNull
    ArrayList<RawCardConfigPO> mergeCardConfigs(@NotNull ArrayList<SeedlingLocalCardConfig> arrayList, @NotNull List<RawCardConfigPO> list);
}
