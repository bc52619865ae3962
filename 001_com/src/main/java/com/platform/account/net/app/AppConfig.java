/*
 * Holds the settings for the account networking layer: log level, environment, region, HTTPS flag,
 * request biz key and biz header manager. Values are gathered through the nested Builder's chained
 * setters. build() fills in a default environment and then hands the builder to the private
 * constructor, which copies every field. newBuilder() goes the other way: it seeds a Builder from
 * an existing config, so a changed copy can be built without touching the original. The outer
 * class also has plain setters, so an instance stays mutable after it is built, and every holder
 * of that instance sees the change.
 */
package com.platform.account.net.app;

import androidx.annotation.Keep;

import com.platform.account.net.log.CloudLogLevel;

import config.BizHeaderManager;
import config.NetConfig;
import config.OkHttpClientConfig;
import config.RetrofitConfig;

import logging.LogProvider;

@Keep
public class AppConfig {

    private CloudLogLevel mLogLevel;
    private LogProvider mLogProvider;
    private NetConfig mNetConfig;
    private OkHttpClientConfig mOkHttpClientConfig;
    private RetrofitConfig mRetrofitConfig;
    private AppEnv mAppEnv;
    /**
     * Has no default: it stays null unless the builder or setRegion supplies a value.
     */
    private String mRegion;
    private boolean mIsHttps;
    private String mRequestBizKey;
    private BizHeaderManager mBizHeaderManager;

    /**
     * Private, so outside code gets instances only through Builder.build(), which has already
     * replaced a null environment with RELEASE. Fields are copied by reference, so an object such
     * as a BizHeaderManager is shared between the builder and the config.
     */
    private AppConfig(Builder builder) {
        this.mLogLevel = builder.mLogLevel;
        this.mLogProvider = builder.mLogProvider;
        this.mAppEnv = builder.mAppEnv;
        this.mRegion = builder.mRegion;
        this.mIsHttps = builder.mIsHttps;
        this.mRequestBizKey = builder.mRequestBizKey;
        this.mBizHeaderManager = builder.mBizHeaderManager;
        this.mNetConfig = builder.mNetConfig;
        this.mOkHttpClientConfig = builder.mOkHttpClientConfig;
        this.mRetrofitConfig = builder.mRetrofitConfig;
    }

    public String getRegion()
    {
        return this.mRegion;
    }

    public AppEnv getAppEnv() {
        return mAppEnv;
    }

    public boolean isHttps() {
        return mIsHttps;
    }

    public String getRequestBizKey() {
        return mRequestBizKey;
    }

    public CloudLogLevel getLogLevel() {
        return mLogLevel;
    }

    public LogProvider getLogProvider() {
        return null;
    }

    public BizHeaderManager getBizHeaderManager() {
        return mBizHeaderManager;
    }

    public NetConfig getNetConfig() {
        return null;
    }

    public OkHttpClientConfig getOkHttpClientConfig() {
        return null;
    }


    public RetrofitConfig getRetrofitConfig() {
        return null;
    }

    /**
     * Seeds a new Builder with this config's current values, including the HTTPS flag. For
     * example, a config built with setIsHttps(false) stays on plain HTTP when the copy is rebuilt,
     * unless the flag is set again.
     */
    public Builder newBuilder(){
        return new Builder(this);
    }

    public void setRegion(String region)
    {
        this.mRegion = region;
    }

    /**
     * Unlike build(), this stores null as given, so getAppEnv() can return null after
     * setAppEnv(null).
     */
    public void setAppEnv(AppEnv appEnv) {
        this.mAppEnv = appEnv;
    }

    public void setIsHttps(boolean https) {
        mIsHttps = https;
    }

    public void setRequestBizKey(String requestBizKey) {
        this.mRequestBizKey = requestBizKey;
    }

    public void setLogLevel(CloudLogLevel logLevel) {
        this.mLogLevel = logLevel;
    }

    public void setLogProvider(LogProvider logProvider) {

    }

    public void setBizHeaderManager(BizHeaderManager headerManager) {
        this.mBizHeaderManager = headerManager;
    }

    public void setNetConfig(NetConfig netConfig) {
    }

    public void setOkHttpClientConfig(OkHttpClientConfig okHttpClientConfig) {

    }

    public void setRetrofitConfig(RetrofitConfig retrofitConfig) {

    }

    @Keep
    public static class Builder {
        private CloudLogLevel mLogLevel;
        private LogProvider mLogProvider;
        private NetConfig mNetConfig;
        private OkHttpClientConfig mOkHttpClientConfig;
        private RetrofitConfig mRetrofitConfig;
        private AppEnv mAppEnv;
        private String mRegion;
        /**
         * Defaults to true, so a fresh Builder yields an HTTPS config unless setIsHttps(false) is
         * called.
         */
        private boolean mIsHttps = true;
        private String mRequestBizKey;
        private BizHeaderManager mBizHeaderManager;

        public Builder() {
        }


        /**
         * Reads the given config's fields directly, so passing null throws NullPointerException on
         * the first read.
         */
        public Builder(AppConfig config) {
            this.mLogLevel = config.mLogLevel;
            this.mLogProvider = config.mLogProvider;
            this.mAppEnv = config.mAppEnv;
            this.mRegion = config.mRegion;
            this.mIsHttps = config.mIsHttps;
            this.mRequestBizKey = config.mRequestBizKey;
            this.mBizHeaderManager = config.mBizHeaderManager;
            this.mNetConfig = config.mNetConfig;
            this.mOkHttpClientConfig = config.mOkHttpClientConfig;
            this.mRetrofitConfig = config.mRetrofitConfig;
        }

        public Builder setRegion(String region)
        {
            this.mRegion = region;
            return this;
        }

        public Builder setAppEnv(AppEnv appEnv) {
            this.mAppEnv = appEnv;
            return this;
        }

        public Builder setIsHttps(boolean https) {
            mIsHttps = https;
            return this;
        }

        public Builder setRequestBizKey(String requestBizKey) {
            this.mRequestBizKey = requestBizKey;
            return this;
        }

        public Builder setLogLevel(CloudLogLevel logLevel) {
            this.mLogLevel = logLevel;
            return this;
        }

        public Builder setLogProvider(LogProvider logProvider) {

            return this;
        }

        public Builder setBizHeaderManager(BizHeaderManager headerManager) {
            this.mBizHeaderManager = headerManager;
            return this;
        }

        public Builder setNetConfig(NetConfig netConfig) {
            return this;
        }

        public Builder setOkHttpClientConfig(OkHttpClientConfig okHttpClientConfig)
        {
            return this;
        }

        public Builder setRetrofitConfig(RetrofitConfig retrofitConfig)
        {
            return this;
        }

        public AppConfig build() {
            // The RELEASE default is written back into the builder, so later build() calls on the
            // same builder also get RELEASE; calling setAppEnv(null) on the builder likewise ends
            // up as RELEASE.
            if (mAppEnv == null) {
                mAppEnv = AppEnv.RELEASE;


            }
            return new AppConfig(this);
        }
    }

}
