// Stand-in for the account SDK's sign-in state (the vendor's sign-in SDK can't be had).
package com.platform.usercenter.common.constants;

public enum AccountLoginStatus {
    LOGIN,
    NOT_LOGIN
}
