package com.oplus.onet.mmsdk.interfaces.callback;

import com.oplus.onet.mm.model.common.ErrorCode;

/**
 * 用于表示方法有带返回值的回调接口。
 *
 */
public interface ResultCallback<T> extends BaseCallback {
    /**
     * 调用成功
     */
    void onSuccess(T result);

    /**
     * 调用失败
     * @param code 错误码
     */
    void onFailed(ErrorCode code);
}
