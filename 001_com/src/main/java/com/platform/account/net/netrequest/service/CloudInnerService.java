/*
 * Retrofit interface for the internal config endpoint. It defines one POST that sends a signed
 * DynamicHostRequest and returns the country-to-domain mapping wrapped in CoreResponse. The call
 * is marked NoDynamicHost and lists the log and header interceptors as ones to skip.
 */
package com.platform.account.net.netrequest.service;

import androidx.annotation.Keep;

import com.platform.account.net.netrequest.annotation.NoDynamicHost;
import com.platform.account.net.netrequest.annotation.NoIntercept;
import com.platform.account.net.netrequest.bean.DynamicHostRequest;
import com.platform.account.net.netrequest.bean.DynamicHostResponse;
import com.platform.account.net.netrequest.uc.CoreResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import interceptor.HeaderInterceptor;
import interceptor.LogInterceptor;

@Keep
public interface CloudInnerService {

    /**
     * 获取动态域名
     *
     * @param request 请求
     * @return {@link Call}<{@link CoreResponse}<{@link DynamicHostResponse}>>
     */
    @NoDynamicHost
    @NoIntercept({LogInterceptor.class, HeaderInterceptor.class})
    @POST("/api/config/domain-config")
    Call<CoreResponse<DynamicHostResponse>> getDynamicHostConfig(@Body DynamicHostRequest request);
}
