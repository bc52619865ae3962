package com.oplus.onet.mmsdk.interfaces;

/**
 * OnetMMSDK接口
 */
public interface MetaSdkInterface {
}
