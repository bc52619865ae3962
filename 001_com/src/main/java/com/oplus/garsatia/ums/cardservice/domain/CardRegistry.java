package com.oplus.garsatia.ums.cardservice.domain;

import com.oplus.garsatia.ums.cardservice.domain.card.Card;
import garsatia.decision.DecisionCardConfig;
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 保存所有卡片配置和实例
 */
public interface CardRegistry {

    /**
     * 新增卡片配置
     */
    void registerConfig(int cardConfigType, @NotNull DecisionCardConfig decisionCardConfig);
    /**
     * 创建卡片
     */
    @NotNull
    Card createCard(@Nullable DecisionCardConfig cardConfig, @NotNull CardIdentify cardIdentify,
                    @Nullable byte[] cardData);
    /**
     * 是否存在该配置
     */
    boolean contains(@Nullable String cacheKey);

    /**
     * 查询卡片
     */
    @Nullable
    Card findCard(@NotNull CardIdentify cardIdentify);

    /**
     * 根据卡片唯一标识得到卡片
     */
    @Nullable
    Card getCard(@NotNull CardIdentify cardIdentify);
}
