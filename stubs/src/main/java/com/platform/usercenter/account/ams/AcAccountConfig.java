// Stand-in for the account SDK's per-app configuration (the vendor's sign-in SDK can't be had): the
// business app's id and key and how long a request may wait (ms).
package com.platform.usercenter.account.ams;

public class AcAccountConfig {
    public static final long DEFAULT_REQ_TIMEOUT = 10_000L;

    public final String appId;
    public final String appKey;
    public final long timeout;
    public final boolean isOpHeytap;

    public AcAccountConfig(String appId, String appKey, long timeout, boolean isOpHeytap) {
        this.appId = appId;
        this.appKey = appKey;
        this.timeout = timeout;
        this.isOpHeytap = isOpHeytap;
    }
}
