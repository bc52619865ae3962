// Stand-in for the vendor account SDK's configuration, which can't be had: context, environment
// and extension as the app sets them.
package com.heytap.usercenter.accountsdk;

import android.content.Context;

public final class AccountSDKConfig {
    public enum ENV {
        ENV_RELEASE,
    }

    public final Context context;
    public final ENV env;
    public final AccountSdkExtension extension;

    private AccountSDKConfig(Builder builder) {
        this.context = builder.context;
        this.env = builder.env;
        this.extension = builder.extension;
    }

    public static final class Builder {
        private Context context;
        private ENV env = ENV.ENV_RELEASE;
        private AccountSdkExtension extension;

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

        public AccountSDKConfig create() {
            return new AccountSDKConfig(this);
        }
    }
}
