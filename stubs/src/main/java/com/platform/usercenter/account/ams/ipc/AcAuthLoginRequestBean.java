// Stand-in for the account SDK's sign-in request (the vendor's sign-in SDK can't be had).
package com.platform.usercenter.account.ams.ipc;

import com.platform.usercenter.account.ams.bean.AcLoginParam;

public class AcAuthLoginRequestBean {
    public final String appId;
    public final String appKey;
    public final boolean isForeground;
    public final boolean isShowPage;
    public final String scope;
    public final String state;
    public final AcLoginParam loginParam;

    public AcAuthLoginRequestBean(String appId, String appKey, boolean isForeground, boolean isShowPage,
                                  String scope, String state, AcLoginParam loginParam) {
        this.appId = appId;
        this.appKey = appKey;
        this.isForeground = isForeground;
        this.isShowPage = isShowPage;
        this.scope = scope;
        this.state = state;
        this.loginParam = loginParam;
    }
}
