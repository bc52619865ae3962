// Stand-in for the account SDK's entry point (the vendor's sign-in service is not rebuilt): no account
// is signed in, sign-in is refused and no account data is handed out, so the app keeps what it stored.
// No business app is configured, no guest mode is on and trace events go to no uploader.
package com.platform.usercenter.account.ams;

import android.content.Context;

import com.platform.usercenter.account.ams.apis.AcCallback;
import com.platform.usercenter.account.ams.apis.beans.AcAccountToken;
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse;
import com.platform.usercenter.account.ams.bean.AcLoginParam;
import com.platform.usercenter.account.ams.clients.IAcAccountClient;
import com.platform.usercenter.account.ams.ipc.AcAccountInfo;
import com.platform.usercenter.account.ams.ipc.ResponseEnum;
import com.platform.usercenter.common.constants.AccountLoginStatus;

public final class AcAccountManager {
    /** Result code of every request: the device has no account service to ask. */
    public static final int CODE_NO_ACCOUNT_SERVICE = -1;

    private AcAccountManager() {
    }

    public static AccountLoginStatus getAccountLoginStatus() {
        return AccountLoginStatus.NOT_LOGIN;
    }

    public static AcAccountConfig getConfig(String appId) {
        return null;
    }

    public static boolean isGuest() {
        return false;
    }

    public static ITraceUploader getTraceUploader() {
        return null;
    }

    public static IAcAccountClient getClient(String appId) {
        return new IAcAccountClient() {
            @Override
            public void login(Context context, boolean isShowPage, AcCallback<AcApiResponse<AcAccountToken>> callback) {
                callback.call(noService());
            }

            @Override
            public void loginWithParam(Context context, boolean isShowPage, AcLoginParam param,
                                       AcCallback<AcApiResponse<AcAccountToken>> callback) {
                callback.call(noService());
            }

            @Override
            public void getAccountInfo(AcCallback<AcApiResponse<AcAccountInfo>> callback) {
                callback.call(noService());
            }

            @Override
            public AcApiResponse<AcAccountToken> getAccountToken() {
                return notAuth();
            }

            @Override
            public void getAccountTokenAsync(AcCallback<AcApiResponse<AcAccountToken>> callback) {
                callback.call(notAuth());
            }

            @Override
            public void getH5Token(AcCallback<AcApiResponse<AcAccountToken>> callback) {
                callback.call(notAuth());
            }

            @Override
            public void getSdkToken(AcCallback<AcApiResponse<AcAccountToken>> callback) {
                callback.call(notAuth());
            }

            @Override
            public void refreshToken(AcCallback<AcApiResponse<AcAccountToken>> callback) {
                callback.call(notAuth());
            }

            @Override
            public AcApiResponse<String> getId() {
                return notAuth();
            }

            @Override
            public boolean isTokenExist() {
                return false;
            }

            @Override
            public boolean switchEnv(int env, Boolean isOpOverSea) {
                return false;
            }
        };
    }

    private static <T> AcApiResponse<T> noService() {
        return new AcApiResponse<>(CODE_NO_ACCOUNT_SERVICE, "no account service", null);
    }

    private static <T> AcApiResponse<T> notAuth() {
        return new AcApiResponse<>(ResponseEnum.ERROR_NOT_AUTH.code, ResponseEnum.ERROR_NOT_AUTH.remark, null);
    }
}
