package com.oplus.garsatia.ums.cardservice.domain;

import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify;
import com.oplus.pantanal.ums.cardservice.valueobject.UIData;

import io.reactivex.subjects.PublishSubject;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 卡片UI数据提供者接口，定义了加载、清除和更新UI数据的方法。
 */
public interface CardUiProvider {

    /**
     * 加载UI数据
     * @param cardIdentify 卡片标识
     */
    @NotNull
    PublishSubject<UIData> loadUi(@NotNull CardIdentify cardIdentify, @Nullable byte[] cardData);

    /**
     * 清除UI数据
     */
    void clearUi(@NotNull CardIdentify cardIdentify);


    /**
     * 更新UI数据
     */
    void updateUi(@NotNull CardIdentify cardIdentify, int code, @Nullable Map<String, String> event, boolean fromReenter, boolean fromBroadcast);

}
