package com.oplus.onet.mmsdk.interfaces.callback;

import com.oplus.onet.mm.model.common.ErrorCode;

/**
 * 用于表示方法无返回值的回调接口。
 *
 */
public interface VoidCallback extends BaseCallback {
    /**
     * 无错误返回
     */
    void onSuccess();

    /**
     * 有错误返回
     *
     * @param code 错误码
     */
    void onFailed(ErrorCode code);

}
