/*
 * Request body for fetching dynamic host configuration; its constructor passes itself to the base
 * class's sign step, and toString prints the bizk, timestamp and sign values.
 */
package com.platform.account.net.netrequest.bean;

import androidx.annotation.Keep;

import request.BaseRequest;

/**
 * 动态域名请求
 *
 */
@Keep
public class DynamicHostRequest extends BaseRequest<DynamicHostRequest> {
    public DynamicHostRequest() {
        super.sign(this);
    }

    @Override
    public String toString() {
        return "DynamicHostRequest{" +
                "bizk='" + getBizk() + '\'' +
                ", timestamp=" + getTimestamp() +
                ", sign='" + getSign() + '\'' +
                '}';
    }
}
