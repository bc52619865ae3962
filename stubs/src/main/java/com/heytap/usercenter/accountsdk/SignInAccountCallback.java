// Stand-in for the vendor account SDK's sign-in query callback, which can't be had.
package com.heytap.usercenter.accountsdk;

import com.heytap.usercenter.accountsdk.model.SignInAccount;

public abstract class SignInAccountCallback {
    public abstract void onSuccess(SignInAccount signInAccount);

    public abstract void onError(int code, String message);
}
