package com.oplus.garsatia.ums.cardservice.domain;

import garsatia.decision.DecisionCardConfig;
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify;
import com.oplus.pantanal.ums.cardservice.valueobject.UIData;
import com.oplus.garsatia.ums.cardservice.valueobject.strategy.UIDataProtoWrapper;

import card.manager.CardAction2;

import java.util.Map;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 卡片统一的代理入口。
 */
public interface CardFacade {

    /**
     * 卡片关联进来了
     */
    @NotNull
    io.reactivex.Observable observeCard(@Nullable DecisionCardConfig cardConfig,
                                                  @NotNull CardIdentify identify, @Nullable byte[] cardData);
    /**
     * 卡片释放了
     */
    void releaseCard(@NotNull CardIdentify identify);

    /**
     * 卡片解除关联
     */
    void detachCard(@NotNull CardIdentify identify);

    /**
     * 运行卡片动作
     */
    void runAction(@NotNull CardIdentify identify, @NotNull CardAction2 action);

    /**
     * 统一事件入口
     */
    @NotNull
    io.reactivex.Observable getEvents();

    /**
     * 添加通道 key 过滤器
     */
    void addChannelKeyFilter(@NotNull Function1<CardIdentify, kotlin.Unit> channelKeyFilter);

    /**
     * Starts following the card configs; cards can be established once they are checked.
     */
    void initData();

    /**
     * 发送卡片分发
     */
    void dispatchUiData(@NotNull String pkg, @NotNull String type, @NotNull UIDataProtoWrapper uiDataWrapper,
                        @NotNull Map<CardIdentify, Function1<UIData, kotlin.Unit>> updaterMap);
}
