package com.oplus.garsatia.ums.cardservice.domain;

import org.jetbrains.annotations.NotNull;

/**
 * 更新卡片状态
 */
public interface CardStateNotifier {

    /**
     * 通知状态
     */
    void notifyState(@NotNull String packageName, @NotNull String serviceName, boolean isShow);

    /**
     * 更新状态
     */
    void updateState(@NotNull String packageName,@NotNull String serviceName, boolean isDuplicate, boolean isFromBroadcast);

}
