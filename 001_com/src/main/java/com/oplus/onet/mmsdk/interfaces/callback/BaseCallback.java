package com.oplus.onet.mmsdk.interfaces.callback;

/**
 * 回调接口的基类。
 *
 */
public interface BaseCallback {
}
