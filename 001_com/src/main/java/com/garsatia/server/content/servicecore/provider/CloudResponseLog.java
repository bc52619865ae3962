/*
 * Keeps a Retrofit Response and, on invoke, appends its string form to a cloud-request start
 * message.
 */
package com.garsatia.server.content.servicecore.provider;

import kotlin.jvm.functions.Function0;

import retrofit2.Response;

public final class CloudResponseLog implements Function0 {
    public final Response response;

    public CloudResponseLog(Response response) {
        this.response = response;
    }

    @Override
    public final Object invoke() {
        return "request data from cloud start response = " + response;
    }
}
