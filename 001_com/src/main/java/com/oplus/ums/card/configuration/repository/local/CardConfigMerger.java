/*
 * Declares merging RpkLocalCardConfig entries with existing raw card config records. It shares the
 * seedling merge method's name and result type but takes the Rpk config type.
 */
package com.oplus.ums.card.configuration.repository.local;

import com.oplus.ums.card.configuration.data.entity.RpkLocalCardConfig;
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface CardConfigMerger {
    @NotNull
    ArrayList<RawCardConfigPO> mergeCardConfigs(@NotNull ArrayList<RpkLocalCardConfig> arrayList, @NotNull List<RawCardConfigPO> list);
}
