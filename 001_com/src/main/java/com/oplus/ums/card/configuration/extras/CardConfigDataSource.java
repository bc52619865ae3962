/*
 * Declares a contract for card configs grouped by an integer type. Callers read a map of extras
 * keyed by integer, observe a BehaviorSubject of result-wrapped extra lists, save or delete
 * configs, and trigger a refresh. The interface holds no state, so its implementations fix the
 * call order and threading.
 */
package com.oplus.ums.card.configuration.extras;

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO;
import com.oplus.ums.card.configuration.data.vo.CardConfigExtraVO;
import io.reactivex.subjects.BehaviorSubject;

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

public interface CardConfigDataSource {
    void deleteCardConfigs(int type, @NotNull Collection<CardConfigExtraVO> configs);

    @NotNull
    AbstractMap<Integer, CardConfigExtraVO> getCardConfigExtraMap(@Nullable Integer type);

    void refresh();

    @NotNull
    BehaviorSubject<CardConfigResult2<List<CardConfigExtra>>> observeCardConfigExtras();

    void saveCardConfigs(@NotNull List<CardConfig> configs, boolean replace, @Nullable Integer type);

    /**
     * The callback maps each raw config to an Integer, and the implementation decides how that
     * Integer is used.
     */
    @SuppressLint({"SupportAnnotationUsage"})
    void updateCardConfigs(@NotNull ArrayList<Integer> currentConfigs, @NotNull ArrayList<RawCardConfigPO> newConfigs, int type, @NotNull Function1<RawCardConfigPO, Integer> callback);
}
