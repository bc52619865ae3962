// Stand-in for the account SDK's answer (the vendor's sign-in SDK can't be had): a result code, its
// message and the data asked for, null when there is none.
package com.platform.usercenter.account.ams.apis.beans;

public class AcApiResponse<T> {
    public final int code;
    public final String msg;
    public final T data;

    public AcApiResponse(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
