/*
 * Marks a service method with the interceptor classes to skip for its calls; runtime retention
 * lets reflection read the list, which is empty by default.
 */
package com.platform.account.net.netrequest.annotation;

import androidx.annotation.Keep;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import okhttp3.Interceptor;

/**
 * 含义： 跳过指定的拦截器
 * 参数：Class<? extends Interceptor>[] value() default {}，值数组
 * 使用范围：函数
 */
@Keep
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface NoIntercept {

    Class<? extends Interceptor>[] value() default {};
}
