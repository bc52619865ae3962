// Stand-in for the account SDK's OAuth result (the vendor's sign-in SDK can't be had).
package com.platform.usercenter.account.oauth.beans;

public class AcOAuthResult {
    public String authCode;
}
