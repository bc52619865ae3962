// Stand-in for the account SDK's result callback (the vendor's sign-in SDK can't be had): the SDK hands
// each answer, an AcApiResponse, to call().
package com.platform.usercenter.account.ams.apis;

public interface AcCallback<T> {
    void call(T result);
}
