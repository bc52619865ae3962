// Stand-in for the vendor account SDK's client, which can't be had: it keeps the configuration it
// is initialised with and connects to no account service.
package com.heytap.usercenter.accountsdk;

public final class AccountAgentClient {
    private static final AccountAgentClient INSTANCE = new AccountAgentClient();

    private AccountSDKConfig config;

    private AccountAgentClient() {
    }

    public static AccountAgentClient get() {
        return INSTANCE;
    }

    public AccountSDKConfig getConfig() {
        return config;
    }

    public void init(AccountSDKConfig config) {
        this.config = config;
    }
}
