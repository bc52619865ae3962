// Stand-in for the account SDK's entry point (the vendor's sign-in service is not rebuilt): no account
// is signed in, sign-in is refused and no account data is handed out, so the app keeps what it stored.
package com.platform.usercenter.account.ams;

import android.content.Context;

import com.platform.usercenter.account.ams.apis.AcCallback;
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse;
import com.platform.usercenter.account.ams.clients.IAcAccountClient;
import com.platform.usercenter.common.constants.AccountLoginStatus;

public final class AcAccountManager {
    /** Result code of every request: the device has no account service to ask. */
    public static final int CODE_NO_ACCOUNT_SERVICE = -1;

    private AcAccountManager() {
    }

    public static AccountLoginStatus getAccountLoginStatus() {
        return AccountLoginStatus.NOT_LOGIN;
    }

    public static IAcAccountClient getClient(String appId) {
        return new IAcAccountClient() {
            @Override
            public void login(Context context, boolean isShowPage, AcCallback callback) {
                callback.call(noService());
            }

            @Override
            public void getAccountInfo(AcCallback callback) {
                callback.call(noService());
            }
        };
    }

    private static AcApiResponse<Object> noService() {
        return new AcApiResponse<>(CODE_NO_ACCOUNT_SERVICE, "no account service", null);
    }
}
