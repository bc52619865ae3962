/*
 * Declares applying an app local card config's switch to a raw card config record, with a
 * top-priority flag, returning a non-null record.
 */
package com.oplus.ums.card.configuration.repository.local;

import com.oplus.ums.card.configuration.data.entity.AppLocalCardConfig;
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO;

import org.jetbrains.annotations.NotNull;

public interface CardSwitchApplier {
    @NotNull
    RawCardConfigPO applyCardSwitch(@NotNull RawCardConfigPO rawCardConfigPO, @NotNull AppLocalCardConfig appLocalCardConfig, boolean topPriority);
}
