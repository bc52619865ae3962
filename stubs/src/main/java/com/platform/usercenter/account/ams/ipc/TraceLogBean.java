// Stand-in for the account SDK's trace link of a request (the vendor's sign-in SDK can't be had).
package com.platform.usercenter.account.ams.ipc;

public class TraceLogBean {
    public final String logParentId;

    public TraceLogBean(String logParentId) {
        this.logParentId = logParentId;
    }
}
