// Stand-in for the account SDK's sign-in parameters (the vendor's sign-in SDK can't be had).
package com.platform.usercenter.account.ams.bean;

public class AcLoginParam {
}
