// Stand-in for the vendor account SDK's account request, which can't be had: the callback that a
// request reports its start, its loading and its answer to.
package com.heytap.usercenter.accountsdk.http;

public final class AccountNameTask {
    private AccountNameTask() {
    }

    public interface onReqAccountCallback<T> {
        void onReqStart();

        void onReqLoading();

        void onReqFinish(T data);
    }
}
