// Stand-in for the vendor account SDK, which can't be had (a sign-in service is not rebuilt): no
// account is signed in on this device, so every query answers a signed-out account.
package com.heytap.usercenter.accountsdk;

import android.content.Context;

import com.heytap.usercenter.accountsdk.model.SignInAccount;

public final class AccountAgent {
    private AccountAgent() {
    }

    public static void getSignInAccount(Context context, String appCode, SignInAccountCallback callback) {
        callback.onSuccess(new SignInAccount());
    }
}
