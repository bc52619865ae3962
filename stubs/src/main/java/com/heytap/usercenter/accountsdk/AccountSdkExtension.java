// Stand-in for the vendor account SDK's default extension, which can't be had.
package com.heytap.usercenter.accountsdk;

public class AccountSdkExtension {
}
