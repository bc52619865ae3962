// Stand-in for the account SDK's client (the vendor's sign-in SDK can't be had): sign-in, the token
// and the account's data, each answered through an AcCallback.
package com.platform.usercenter.account.ams.clients;

import android.content.Context;

import com.platform.usercenter.account.ams.apis.AcCallback;
import com.platform.usercenter.account.ams.apis.beans.AcAccountToken;
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse;
import com.platform.usercenter.account.ams.bean.AcLoginParam;
import com.platform.usercenter.account.ams.ipc.AcAccountInfo;

public interface IAcAccountClient {
    void login(Context context, boolean isShowPage, AcCallback<AcApiResponse<AcAccountToken>> callback);

    void loginWithParam(Context context, boolean isShowPage, AcLoginParam param, AcCallback<AcApiResponse<AcAccountToken>> callback);

    void getAccountInfo(AcCallback<AcApiResponse<AcAccountInfo>> callback);

    AcApiResponse<AcAccountToken> getAccountToken();

    void getAccountTokenAsync(AcCallback<AcApiResponse<AcAccountToken>> callback);

    void getH5Token(AcCallback<AcApiResponse<AcAccountToken>> callback);

    void getSdkToken(AcCallback<AcApiResponse<AcAccountToken>> callback);

    void refreshToken(AcCallback<AcApiResponse<AcAccountToken>> callback);

    AcApiResponse<String> getId();

    boolean isTokenExist();

    boolean switchEnv(int env, Boolean isOpOverSea);
}
