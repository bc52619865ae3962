// Stand-in for the account SDK's hidden package names (the vendor's sign-in SDK can't be had): names a
// package that no device here has.
package com.platform.usercenter.basic.provider;

public final class UCCommonXor8Provider {
    private UCCommonXor8Provider() {
    }

    public static String getPkgnameOpHtXor8() {
        return "standin.account.opht";
    }
}
