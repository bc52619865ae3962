// Stand-in for the account SDK's caller information (the vendor's sign-in SDK can't be had): the
// calling package and the business app that a request is made for.
package com.platform.usercenter.account.ams.ipc;

public class BasicInfoBean {
    public String pkgName;
    public String pkgVersion;
    public String sdkVersion;
    public String bizAppId;
    public String bizAppKey;
    public TraceLogBean traceInfo;
}
