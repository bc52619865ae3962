package com.oplus.garsatia.ums.cardservice.domain;

import garsatia.decision.DecisionCardConfig;
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify;
import com.oplus.pantanal.ums.cardservice.valueobject.UIData;
import com.oplus.pantanal.ums.cardservice.valueobject.cachemanager.CardCacheKey;
import com.oplus.garsatia.ums.cardservice.valueobject.policy.CardCacheMarkTask;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 卡片数据缓存
 */
public interface CardDataStore {

    /**
     * 根据卡片标识和配置查询缓存的UI数据
     */
    @Nullable
    UIData loadUiData(@NotNull CardIdentify cardIdentify, @NotNull DecisionCardConfig config);

    /**
     * 存储卡片UI数据
     */
    void storeUiData(@NotNull String cacheKey, @NotNull CardIdentify cardIdentify, @NotNull UIData uiData);

    /**
     * 删除UI缓存
     */
    void removeUiData(@NotNull CardIdentify cardIdentify);

    /**
     * 清理指定的cacheKey缓存
     */
    void clearCache(@NotNull CardCacheKey cacheKey);

    /**
     * 按策略存储卡片数据
     */
    void storeUiDataWithPolicy(@NotNull String cacheKey, @NotNull CardIdentify cardIdentify,
                                   @NotNull UIData uiData, @Nullable CardCacheMarkTask cacheMarkTask);

}
