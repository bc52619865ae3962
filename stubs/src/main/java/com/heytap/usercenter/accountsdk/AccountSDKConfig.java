// Stand-in for the vendor account SDK's configuration, which can't be had: context, environment
// and extension as the app sets them.
package com.heytap.usercenter.accountsdk;

import android.content.Context;

public final class AccountSDKConfig {
    public enum ENV {
        ENV_RELEASE,
        ENV_TEST_1,
        ENV_TEST_3,
        ENV_DEV,
        ENV_PRE,
    }

    public final Context context;
    public final ENV env;
    public final AccountSdkExtension extension;
    public final Boolean isOverseaOp;

    private AccountSDKConfig(Builder builder) {
        this.context = builder.context;
        this.env = builder.env;
        this.extension = builder.extension;
        this.isOverseaOp = builder.isOverseaOp;
    }

    /** A builder that starts from this configuration. */
    public Builder newBuilder() {
        return new Builder().context(context).env(env).extension(extension).setOverseaOp(isOverseaOp);
    }

    public static final class Builder {
        private Context context;
        private ENV env = ENV.ENV_RELEASE;
        private AccountSdkExtension extension;
        private Boolean isOverseaOp;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder env(ENV env) {
            this.env = env;
            return this;
        }

        public Builder extension(AccountSdkExtension extension) {
            this.extension = extension;
            return this;
        }

        public Builder setOverseaOp(Boolean isOverseaOp) {
            this.isOverseaOp = isOverseaOp;
            return this;
        }

        public AccountSDKConfig create() {
            return new AccountSDKConfig(this);
        }
    }
}
