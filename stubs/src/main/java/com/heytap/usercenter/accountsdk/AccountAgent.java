// Stand-in for the vendor account SDK, which can't be had (a sign-in service is not rebuilt): no
// account is signed in on this device, so every query answers a signed-out account.
package com.heytap.usercenter.accountsdk;

import android.content.Context;

import com.heytap.usercenter.accountsdk.http.AccountNameTask;
import com.heytap.usercenter.accountsdk.model.AccountEntity;
import com.heytap.usercenter.accountsdk.model.SignInAccount;

public final class AccountAgent {
    private AccountAgent() {
    }

    public static void getSignInAccount(Context context, String appCode, SignInAccountCallback callback) {
        callback.onSuccess(new SignInAccount());
    }

    public static void getSignInAccount(Context context, String appCode,
                                        AccountNameTask.onReqAccountCallback<SignInAccount> callback) {
        callback.onReqStart();
        callback.onReqFinish(new SignInAccount());
    }

    /** Sign-in is refused: the answer is a signed-out account. */
    public static void reqSignInAccount(Context context, String appCode,
                                        AccountNameTask.onReqAccountCallback<SignInAccount> callback) {
        callback.onReqStart();
        callback.onReqFinish(new SignInAccount());
    }

    public static boolean isLogin(Context context, String appCode) {
        return false;
    }

    public static boolean isGuest(Context context) {
        return false;
    }

    public static AccountEntity getAccountEntity(Context context, String appCode) {
        return null;
    }

    public static void register(Context context, AccountAgentInterface agent) {
    }
}
