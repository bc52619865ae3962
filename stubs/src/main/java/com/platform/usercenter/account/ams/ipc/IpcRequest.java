// Stand-in for the account SDK's request to the account service (the vendor's sign-in SDK can't be
// had): its type, parameters, caller information and trace id.
package com.platform.usercenter.account.ams.ipc;

public class IpcRequest {
    public int requestType;
    public String paramsJson;
    public String basicInfo;
    public String traceId;
}
