// Stand-in for the account SDK's sign-in answer (the vendor's sign-in SDK can't be had): the tokens
// with their expiry times (ms) and refresh advances (s), and the account fields of the id token.
package com.platform.usercenter.account.ams.ipc;

public class AuthResponse {
    public String idToken;
    public String accessToken;
    public String refreshToken;
    public String pkgSign;
    public String deviceId;
    public String host;
    public long refreshTokenExp;
    public long refreshTokenRfAdv;
    public long accessTokenExp;
    public long accessTokenRfAdv;
    public String id;
    public String idc;
    public String brand;
    public String country;
}
