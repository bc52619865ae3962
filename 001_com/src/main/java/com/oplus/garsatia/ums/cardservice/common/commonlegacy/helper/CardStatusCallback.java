package com.oplus.garsatia.ums.cardservice.common.commonlegacy.helper;

import org.jetbrains.annotations.Nullable;

/**
 * 卡片状态回调
 */
public interface CardStatusCallback {

    /**
     * 失败事件
     */
    void onFailure(@Nullable String error);

    /**
     * 成功事件
     */
    void onSuccess(@Nullable String success);

    /**
     * 卡片异常事件
     */
    void onErrorCode(int errorCode);
}
