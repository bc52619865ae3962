// Stand-in for the vendor account SDK's signed-in account record, which can't be had.
package com.heytap.usercenter.accountsdk.model;

public class AccountEntity {
    public String ssoid;
}
