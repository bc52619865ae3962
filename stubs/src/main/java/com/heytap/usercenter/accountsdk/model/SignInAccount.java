// Stand-in for the vendor account SDK's sign-in state, which can't be had: a new instance is a
// signed-out account.
package com.heytap.usercenter.accountsdk.model;

public class SignInAccount {
    public boolean isLogin;
    public String resultCode = "";
    public String resultMsg = "";
    public String token = "";
    public UserInfo userInfo = new UserInfo();

    public static class UserInfo {
        public String userName = "";
        public String avatarUrl = "";
        public String accountName = "";
        public String ssoid = "";
        public String gender = "";
        public String classifyByAge = "";
        public String status = "";
        public String boundPhone = "";
        public String boundEmail = "";
        public String country = "";
        public boolean userNameNeedModify;
        public String registerTime = "";
    }
}
