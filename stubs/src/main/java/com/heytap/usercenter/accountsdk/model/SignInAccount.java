// Stand-in for the vendor account SDK's sign-in state, which can't be had: a new instance is a
// signed-out account.
package com.heytap.usercenter.accountsdk.model;

public class SignInAccount {
    public boolean isLogin;
    public String resultCode = "";
    public String token = "";
    public UserInfo userInfo = new UserInfo();

    public static class UserInfo {
        public String userName = "";
        public String avatarUrl = "";
        public String classifyByAge = "";
    }
}
