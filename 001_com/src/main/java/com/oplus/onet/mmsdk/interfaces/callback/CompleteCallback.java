package com.oplus.onet.mmsdk.interfaces.callback;

/**
 * 用于表示方法无返回值的回调接口。
 *
 */
public interface CompleteCallback<C> extends BaseCallback {
    /**
     * 无错误返回
     */
    void onComplete();

}
