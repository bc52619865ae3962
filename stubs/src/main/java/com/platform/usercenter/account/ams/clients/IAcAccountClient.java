// Stand-in for the account SDK's client (the vendor's sign-in SDK can't be had): sign-in and the
// account's data, each answered through an AcCallback.
package com.platform.usercenter.account.ams.clients;

import android.content.Context;

import com.platform.usercenter.account.ams.apis.AcCallback;

public interface IAcAccountClient {
    void login(Context context, boolean isShowPage, AcCallback callback);

    void getAccountInfo(AcCallback callback);
}
