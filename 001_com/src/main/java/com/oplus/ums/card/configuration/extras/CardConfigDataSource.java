package com.oplus.ums.card.configuration.extras;

import android.annotation.SuppressLint;

import com.oplus.ums.card.configuration.CardConfig;
import com.oplus.ums.card.configuration.CardConfigExtra;
import com.oplus.ums.card.configuration.CardConfigResult2;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contract for storing and observing card configs and their extras, split by an integer card type.
 */
public interface CardConfigDataSource {
    void deleteCardConfigs(int type, @NotNull Collection configs);

    @NotNull
    AbstractMap getCardConfigExtraMap(@Nullable Integer type);

    void refresh();

    @NotNull
    io.reactivex.subjects.a_2<CardConfigResult2<List<CardConfigExtra>>> observeCardConfigExtras();

    void saveCardConfigs(@NotNull List<CardConfig> configs, boolean replace, @Nullable Integer type);

    @SuppressLint({"SupportAnnotationUsage"})
    void updateCardConfigs(@NotNull ArrayList currentConfigs, @NotNull ArrayList newConfigs, int type, @NotNull Function1 callback);
}
